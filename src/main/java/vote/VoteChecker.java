/*
 * Reads and sets one boolean in the default shared preferences; it reads false until set, and no
 * code here clears it.
 */
package vote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Tells whether this user has voted for the app; the answer is kept in the app's shared
 * preferences, so it holds across starts.
 */
public class VoteChecker {

    private static final String KEY_USER_VOTE = "user_vote";

    private final SharedPreferences preferences;

    public VoteChecker(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isUserVote() {
        return preferences.getBoolean(KEY_USER_VOTE, false);
    }

    public void setUserVote() {
        // apply writes to disk in the background but updates the in-memory value at once, so a new
        // VoteChecker reads true straight away.
        preferences.edit().putBoolean(KEY_USER_VOTE, true).apply();
    }
}
