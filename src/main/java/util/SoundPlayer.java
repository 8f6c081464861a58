/*
 * Wraps one MediaPlayer that is null whenever no sound is loaded, so null doubles as the stopped
 * state. The volume flag lives apart from the player and is applied to each new player as well as
 * to the current one.
 */
package util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound at a time for the chakra screens. The volume state holds for the sound now
 * playing and for the next one played.
 */
public class SoundPlayer {

    private final Context context;
    private MediaPlayer player;
    private boolean volume = true;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * Plays the raw resource from its start, releasing any sound already there. A resource the
     * platform cannot open leaves the player stopped.
     */
    public void play(int rawId) {
        // Releasing first means at most one native player exists; a new play always starts a new
        // player from position zero.
        stop();
        // MediaPlayer.create returns null when the resource cannot be opened, and the null check
        // below leaves the player stopped.
        player = MediaPlayer.create(context, rawId);
        if (player != null) {
            // Set before start, so a muted state holds from the first sample of the new sound.
            applyVolume();
            player.start();
        }
    }

    public boolean isStopped() {
        return player == null;
    }

    public boolean isPlaying() {
        // A paused player is not null but is not playing, so it reads as neither stopped nor
        // playing.
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * Stops and releases the sound; does nothing when no sound is there.
     */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isVolume() {
        return volume;
    }

    public void volumeOff() {
        volume = false;
        applyVolume();
    }

    public void volumeOn() {
        volume = true;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            // All or nothing: 1 with sound on, 0 when muted, the same level on both channels.
            float level = volume ? 1f : 0f;
            player.setVolume(level, level);
        }
    }
}
