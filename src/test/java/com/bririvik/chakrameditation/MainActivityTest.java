/*
 * Robolectric tests of MainActivity's drawer, toolbar, chakra screens, sound controls, vote flow
 * and back handling. Each test starts a resumed activity after registering the raw sounds with the
 * media player shadow. A create listener keeps the last shadow player, so the data source, volume
 * and state of the newest sound can be checked. Helpers pick menu items, tap views and run the
 * drawer's slide to its end, always idling the main looper so posted work is done before the
 * asserts.
 */
package com.bririvik.chakrameditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.gappshot.ads.AdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.chakra.AjnaFragment;
import app.chakra.AnahataFragment;
import app.chakra.ManipuraFragment;
import app.chakra.MuladharaFragment;
import app.chakra.SahasraraFragment;
import app.chakra.SvadhishthanaFragment;
import app.chakra.VisuddhaFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    /**
     * Replaced each time a MediaPlayer is created, so after a new play it points at that player's
     * shadow.
     */
    private ShadowMediaPlayer lastPlayer;

    @Before
    public void setUp() {
        // The host's part: Robolectric is told the media of the raw sounds.
        for (int raw : new int[]{R.raw.aum, R.raw.om, R.raw.ham, R.raw.yam, R.raw.ram, R.raw.vam, R.raw.lam}) {
            // Each raw sound is given a 1000 ms duration and no preparation delay; a data source
            // without registered media info cannot be loaded by the shadow.
            ShadowMediaPlayer.addMediaInfo(source(raw), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                lastPlayer = shadow;
            }
        });
        // setup runs create, start and resume, so the views exist and the drawer state is set
        // before any test step.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static DataSource source(int raw) {
        // Must match the URI the shadow records when MediaPlayer.create loads a raw resource of
        // this package.
        return DataSource.toDataSource("android.resource://com.bririvik.chakrameditation/" + raw);
    }

    private void pick(int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Dispatches to the navigation listener as a tap would; the idle below runs posted work
        // such as the fragment change.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the drawer's slide, which a real device moves on at each frame it draws. */
    private static boolean drawerOpenAfterSlide() {
        // Moves the clock a full second, well past the slide's length; computeScroll then lets the
        // drawer reach its end position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity.drawerLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    private int icon(int id) {
        // Compares the resource id the drawable was loaded from, so icons are checked by resource
        // rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTitledToolbarAndOpenDrawer() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(MainActivity.drawerLayout);
        assertEquals("Meditation Chakra", toolbar.getTitle());
        // The drawer starts open when the activity is first shown.
        assertTrue(MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(7, nav.getMenu().size());
        assertEquals(Color.WHITE, nav.getItemTextColor().getDefaultColor());
        // The activity initialises ads with these ids and requests the start ad at launch.
        assertEquals("YOUR_ADS_APP_ID", AdsManager.appId);
        assertEquals("YOUR_FB_PLACEMENT_ID", AdsManager.startAdPlacement);
    }

    @Test
    public void pickingChakraStopsSoundAndShowsItsScreen() {
        int[] items = {R.id.nav_sahasrara, R.id.nav_ajna, R.id.nav_visuddha, R.id.nav_anahata,
                R.id.nav_manipura, R.id.nav_svadhishthana, R.id.nav_muladhara};
        String[] titles = {"Sahasrara", "Ajna", "Visuddha", "Anahata", "Manipura", "Svadhishthana", "Muladhara"};
        int[] colors = {R.color.sahasrara, R.color.ajna, R.color.visuddha, R.color.anahata,
                R.color.manipura, R.color.svadhisthana, R.color.muladhara};
        Class<?>[] fragments = {SahasraraFragment.class, AjnaFragment.class, VisuddhaFragment.class,
                AnahataFragment.class, ManipuraFragment.class, SvadhishthanaFragment.class, MuladharaFragment.class};
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < items.length; i++) {
            // A sound is started before each pick so the test shows that choosing a chakra stops
            // it.
            MainActivity.mediaPlayer.play(R.raw.aum);
            pick(items[i]);
            int color = ContextCompat.getColor(activity, colors[i]);
            assertTrue(MainActivity.mediaPlayer.isStopped());
            assertEquals(titles[i], toolbar.getTitle());
            assertEquals(color, ((ColorDrawable) toolbar.getBackground()).getColor());
            // The status bar takes the same chakra color as the toolbar.
            assertEquals(color, activity.getWindow().getStatusBarColor());
            assertEquals(fragments[i], activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentContainer).getClass());
        }
        // After the last pick, the drawer has slid shut.
        assertFalse(drawerOpenAfterSlide());
    }

    @Test
    public void chakraImageOpensClosedDrawer() {
        pick(R.id.nav_ajna);
        assertFalse(drawerOpenAfterSlide());
        tap(R.id.imageViewAjna);
        assertTrue(drawerOpenAfterSlide());
    }

    @Test
    public void playPauseResumeStopAndVolume() {
        pick(R.id.nav_ajna);
        tap(R.id.imageViewPlayPause);
        // The Ajna screen plays the om sound.
        assertEquals(source(R.raw.om), lastPlayer.getDataSource());
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        tap(R.id.imageViewPlayPause);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        // The icon shows the state: ic_pause while paused, ic_play while playing or stopped.
        assertEquals(R.mipmap.ic_pause, icon(R.id.imageViewPlayPause));

        tap(R.id.imageViewPlayPause);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.ic_play, icon(R.id.imageViewPlayPause));

        tap(R.id.imageViewSoundOnOff);
        assertEquals(R.mipmap.ic_no_sound, icon(R.id.imageViewSoundOnOff));
        // Muting sets the live player's volume to 0; turning sound back on restores 1.
        assertEquals(0f, lastPlayer.getLeftVolume(), 0f);
        tap(R.id.imageViewSoundOnOff);
        assertEquals(R.mipmap.ic_sound_on, icon(R.id.imageViewSoundOnOff));
        assertEquals(1f, lastPlayer.getLeftVolume(), 0f);

        // Kept so the release of this player can still be checked after stop drops it.
        ShadowMediaPlayer first = lastPlayer;
        tap(R.id.imageViewPlayPause);
        tap(R.id.imageViewStop);
        assertTrue(MainActivity.mediaPlayer.isStopped());
        // END is the shadow's state after release, so stop frees the player instead of only
        // halting it.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(R.mipmap.ic_play, icon(R.id.imageViewPlayPause));

        // A sound the platform cannot open leaves the player stopped.
        MainActivity.mediaPlayer.play(R.mipmap.ic_play);
        assertTrue(MainActivity.mediaPlayer.isStopped());

        tap(R.id.imageViewPlayPause);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // The new player starts at position 0, and volume 1 carries over from the earlier sound-on
        // tap.
        assertEquals(0, lastPlayer.getCurrentPositionRaw());
        assertEquals(1f, lastPlayer.getLeftVolume(), 0f);
    }

    @Test
    public void voteOpensStorePageOnceVoted() {
        shadowOf(activity).clickMenuItem(R.id.action_vote);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Not now records no vote, so the next menu tap must show the prompt again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.action_vote);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store URI carries this app's package name.
        assertEquals("market://details?id=com.bririvik.chakrameditation", intent.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_vote);
        shadowOf(Looper.getMainLooper()).idle();
        // Once voted, the menu action shows no new dialog, so the latest one is still the earlier
        // dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backStopsSoundClosesDrawerThenFinishes() {
        MainActivity.mediaPlayer.play(R.raw.aum);
        // The first back press stops the sound and closes the drawer, which starts open, but keeps
        // the activity.
        activity.onBackPressed();
        assertTrue(MainActivity.mediaPlayer.isStopped());
        assertFalse(activity.isFinishing());
        assertFalse(drawerOpenAfterSlide());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Finishing runs the ad clean-up, which clears the start ad placement.
        assertNull(AdsManager.startAdPlacement);
    }
}
