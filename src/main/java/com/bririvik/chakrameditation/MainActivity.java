/*
 * Main screen of the meditation app: a navigation drawer lists seven chakras, and choosing one
 * swaps its fragment into the content container and recolors the toolbar, action bar and status
 * bar. On creation it builds the shared sound player, starts the ad library and requests a start
 * ad, sets up the toolbar and drawer toggle, and opens the drawer. The drawer and sound player are
 * public static fields shared across handlers: every navigation or back press stops sound first,
 * and leaving through back or destruction runs the ad cleanup. The action bar's vote item opens a
 * vote dialog unless VoteChecker reports a vote.
 */
package com.bririvik.chakrameditation;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import app.chakra.AjnaFragment;
import app.chakra.AnahataFragment;
import app.chakra.ManipuraFragment;
import app.chakra.MuladharaFragment;
import app.chakra.SahasraraFragment;
import app.chakra.SvadhishthanaFragment;
import app.chakra.VisuddhaFragment;

import com.gappshot.ads.AdsManager;

import vote.VoteChecker;

import dialogs.AlertDialogVote;

import util.ResourceHelper;
import util.SoundPlayer;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Public static and reassigned in every onCreate; it is null when the layout has no drawer,
     * which the back and navigation handlers check.
     */
    public static DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Public static and replaced in every onCreate; back presses and navigation stop it before
     * doing anything else.
     */
    public static SoundPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before the ad setup so it exists even when the ad calls throw.
        mediaPlayer = new SoundPlayer(MainActivity.this);

        // initAds runs first so AdsManager.init has been called before the start-activity ad
        // is requested. Only a failing ad library is skipped; the rest of the setup still runs.
        try {
            initAds();

            //init show ad on start
            AdsManager.showOnStartActivityAd(MainActivity.this, "YOUR_FB_PLACEMENT_ID");
        }catch (Throwable e){
        }


        // The toolbar is optional in the layout; its title, action bar role and text color are
        // applied only when it is found.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Meditation Chakra");
            setSupportActionBar(toolbar);
        }
        if (toolbar != null)
            toolbar.setTitleTextColor(ResourceHelper.getColor(getApplicationContext(), R.color.white));

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the drawer; it only reacts to slides
        // once it is added as a drawer listener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);


        if (drawerLayout != null)
            drawerLayout.addDrawerListener(toggle);

        // syncState runs after the toggle is built and registered so that its icon matches the
        // drawer's current open state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            // A null tint list keeps each menu icon in its own colors instead of one uniform tint.
            navigationView.setItemIconTintList(null);

            // The single enabled state maps item text to white, so enabled items read white on the
            // drawer.
            int[][] state = new int[][]{
                    new int[]{android.R.attr.state_enabled},
            };

            int[] color = new int[]{Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
                    Color.WHITE, Color.WHITE};

            ColorStateList colorStateList = new ColorStateList(state, color);
            navigationView.setItemTextColor(colorStateList);

            // Item taps go to this activity's onNavigationItemSelected.
            navigationView.setNavigationItemSelectedListener(this);

            //open drawer on startup
            drawerLayout.openDrawer(GravityCompat.START);

        }

    }

    @Override
    public void onBackPressed() {
        // Sound stops on every back press, even one that only closes the drawer.
        mediaPlayer.stop();
        if(drawerLayout != null) {
            // A back press with the drawer open only closes it; the next one runs the ad cleanup
            // and finishes.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                // اعلانات
                AdsManager.facebookStartActivityAdOnDestroy();

                // Finishes directly rather than calling super.onBackPressed.
                finish();
            }
        } else {
            // اعلانات
            AdsManager.facebookStartActivityAdOnDestroy();

            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The vote item shows the dialog only if no vote is recorded, and consumes the click
        // either way.
        if (id == R.id.action_vote) {

            VoteChecker voteChecker = new VoteChecker(MainActivity.this);
            if (!voteChecker.isUserVote()) {
                AlertDialogVote alertDialog = new AlertDialogVote();
                alertDialog.show(getFragmentManager(), "");
            }
            return true;
        } else {
            // Any other item is left to the default handling.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        mediaPlayer.stop();

        // Each branch does the same steps with its own title, color resource and fragment: set the
        // title, recolor the action bar and status bar, set the toolbar background, then replace
        // the container's fragment. An unknown id changes nothing but still closes the drawer and
        // reports the item as handled.
        int id = item.getItemId();
        if (id == R.id.nav_sahasrara) {
            toolbar.setTitle("Sahasrara");
            applyThemeColor(R.color.sahasrara);
            toolbar.setBackgroundColor(ResourceHelper.getColor(MainActivity.this, R.color.sahasrara));
            // replace drops whichever chakra fragment was shown, and the transaction is not added
            // to the back stack, so back never returns to an earlier chakra.
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, new SahasraraFragment()).commit();
        } else if (id == R.id.nav_ajna) {
            toolbar.setTitle("Ajna");
            applyThemeColor(R.color.ajna);
            toolbar.setBackgroundColor(ResourceHelper.getColor(MainActivity.this, R.color.ajna));
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, new AjnaFragment()).commit();
        } else if (id == R.id.nav_visuddha) {
            toolbar.setTitle("Visuddha");
            applyThemeColor(R.color.visuddha);
            toolbar.setBackgroundColor(ResourceHelper.getColor(MainActivity.this, R.color.visuddha));
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, new VisuddhaFragment()).commit();
        } else if (id == R.id.nav_anahata) {
            toolbar.setTitle("Anahata");
            applyThemeColor(R.color.anahata);
            toolbar.setBackgroundColor(ResourceHelper.getColor(MainActivity.this, R.color.anahata));
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, new AnahataFragment()).commit();
        } else if (id == R.id.nav_manipura) {
            toolbar.setTitle("Manipura");
            applyThemeColor(R.color.manipura);
            toolbar.setBackgroundColor(ResourceHelper.getColor(MainActivity.this, R.color.manipura));
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, new ManipuraFragment()).commit();
        } else if (id == R.id.nav_svadhishthana) {
            toolbar.setTitle("Svadhishthana");
            applyThemeColor(R.color.svadhisthana);
            toolbar.setBackgroundColor(ResourceHelper.getColor(MainActivity.this, R.color.svadhisthana));
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, new SvadhishthanaFragment()).commit();
        } else if (id == R.id.nav_muladhara) {
            toolbar.setTitle("Muladhara");
            applyThemeColor(R.color.muladhara);
            toolbar.setBackgroundColor(ResourceHelper.getColor(MainActivity.this, R.color.muladhara));
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, new MuladharaFragment()).commit();
        }

        // The drawer closes after a selection so the chosen screen is visible.
        if (drawerLayout != null)
            drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }


    /**
     * This must run before any other AdsManager call; onCreate calls it in the same try block as
     * the start-ad request, so a throw here also skips that ad.
     */
    private void initAds() {
        /******- Show Ads -*******/
        AdsManager.init(MainActivity.this, null, "YOUR_ADS_APP_ID", "0", "0", "YOUR_APPNEXT_PLACEMENT_ID", null, false);
        /******- Show Ads -*******/
    }//end


    /**
     * From Lollipop on, with an action bar present, sets the action bar background to the given
     * color resource and tints the status bar to match. Below Lollipop, or without an action bar,
     * it does nothing.
     */
    private void applyThemeColor(int res) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MainActivity.this.getSupportActionBar() != null) {
            // getDrawable on a color resource yields a drawable filled with that color.
            MainActivity.this.getSupportActionBar().setBackgroundDrawable(getDrawable(res));
            MainActivity.this.getWindow().setStatusBarColor(getResources().getColor(res));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainActivity.this.getSupportActionBar() != null) {
            int colorCompat = ContextCompat.getColor(getApplicationContext(), res);
            getSupportActionBar().setBackgroundDrawable(ResourceHelper.getDrawable(MainActivity.this, colorCompat));
            getWindow().setStatusBarColor(ResourceHelper.getColor(MainActivity.this, colorCompat));

        }
    }

    @Override
    protected void onDestroy() {
        // If ad cleanup throws, super.onDestroy still runs, as the framework requires, and cleanup
        // is tried once more; a second failure is dropped.
        try {
            /*
             * FACEBOOK INTERSTITIAL ADS
             **/
            AdsManager.facebookStartActivityAdOnDestroy();
            /**
             * END FACEBOOK INTERSTITIAL ADS
             */

            super.onDestroy();
        }catch (Throwable e){
            super.onDestroy();
            try {
                /*
                 * FACEBOOK INTERSTITIAL ADS
                 **/
                AdsManager.facebookStartActivityAdOnDestroy();
                /**
                 * END FACEBOOK INTERSTITIAL ADS
                 */
            }catch (Throwable again){
            }
        }
    }
}
