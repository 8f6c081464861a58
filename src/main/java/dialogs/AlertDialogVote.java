/*
 * Builds the vote prompt as a dialog fragment. Rate first records the vote through VoteChecker,
 * then opens this package's store page with an ACTION_VIEW intent on a market URI.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import vote.VoteChecker;

/**
 * Asks the user to vote for the app. Rating records the vote and opens the app's store page;
 * the other button closes the dialog without voting.
 */
public class AlertDialogVote extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taken once when the dialog is built, so the click listener below can use it without
        // calling getActivity again.
        final Activity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setTitle("Vote")
                .setMessage("Do you like Meditation Chakra? Please rate it in the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new VoteChecker(activity).setUserVote();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Not now", null)
                .create();
    }
}
