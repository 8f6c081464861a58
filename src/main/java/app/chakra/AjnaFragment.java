/*
 * Builds one meditation screen and turns taps on its images into calls on the activity's static
 * drawer and audio player. onCreateView inflates the layout, looks up four images and gives each
 * its own click listener. Those listeners run later, on taps, and read the static objects at that
 * moment. The player is one static instance, so stopping, pausing or muting here changes the same
 * state every sibling screen reads.
 */
package app.chakra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bririvik.chakrameditation.MainActivity;
import com.bririvik.chakrameditation.R;

/**
 * Wires the image buttons of fragment_ajna to the static MainActivity.drawerLayout and
 * MainActivity.mediaPlayer. Sibling fragments differ only in layout, ids and the raw resource
 * passed to play.
 */
public class AjnaFragment extends Fragment {

    /**
     * Fields rather than locals so the anonymous listeners can swap these images after
     * onCreateView has returned.
     */
    private ImageView soundIcon, playPauseIcon;

    public AjnaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ajna, container, false);
        ImageView imageViewAjna = view.findViewById(R.id.imageViewAjna);
        imageViewAjna.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With the check, a tap while the drawer is already open does nothing.
                if (!MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START)){
                    MainActivity.drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        playPauseIcon = view.findViewById(R.id.imageViewPlayPause);
        playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases in this order: stopped starts the clip through play, playing pauses,
                // and any other state resumes. For example, isStopped false and isPlaying true
                // takes the pause branch.
                if (!MainActivity.mediaPlayer.isStopped()){
                    if (MainActivity.mediaPlayer.isPlaying()){
                        playPauseIcon.setImageResource(R.mipmap.ic_pause);
                        MainActivity.mediaPlayer.pause();
                    }
                    else {
                        playPauseIcon.setImageResource(R.mipmap.ic_play);
                        MainActivity.mediaPlayer.resume();
                    }
                }
                else {
                    // The icon is left as it is on this path; only the pause, resume and stop
                    // handlers set it.
                    MainActivity.mediaPlayer.play(R.raw.om);

                }
            }
        });
        ImageView imageViewStop = view.findViewById(R.id.imageViewStop);
        imageViewStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before stop, whatever the player's state, even if nothing was playing.
                playPauseIcon.setImageResource(R.mipmap.ic_play);
                MainActivity.mediaPlayer.stop();
            }
        });
        soundIcon = view.findViewById(R.id.imageViewSoundOnOff);
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon is set only here, never from isVolume when the view is built, so a new
                // view shows the layout's icon until the first tap.
                if (MainActivity.mediaPlayer.isVolume()){
                    soundIcon.setImageResource(R.mipmap.ic_no_sound);
                    MainActivity.mediaPlayer.volumeOff();
                }
                else {
                    soundIcon.setImageResource(R.mipmap.ic_sound_on);
                    MainActivity.mediaPlayer.volumeOn();
                }
            }
        });

        // A later onCreateView call builds a new view and overwrites both icon fields, which these
        // listeners read.
        return view;
    }
}
