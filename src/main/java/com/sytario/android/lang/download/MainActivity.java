/*
 * Runs the main screen: a toolbar, a navigation drawer and a container that holds a
 * PostListFragment chosen by post type. onCreate sets up the drawer, image loader and ad SDK,
 * loads the home list on a fresh start, sends an analytics screen view, runs the rate prompt and
 * then starts push registration, in that order. Drawer picks replace the list only when its post
 * type changes, and may then show an interstitial ad. A result with request code 1 whose
 * TaskResult code is 1 opens that post in PostActivity.
 */
package com.sytario.android.lang.download;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.rate.RateManager;

import com.sytario.android.lang.ebbc.data.Post;
import com.sytario.android.lang.ebbc.gcm.RegistrationIntentService;
import com.sytario.android.lang.ebbc.system.LangApplication;
import com.sytario.android.lang.ebbc.utils.LogUtils;
import com.sytario.android.lang.ebbc.utils.PlayStoreIntents;
import com.sytario.android.lang.ebbc.utils.RandomUtils;
import com.sytario.android.lang.ebbc.utils.ResultListener;
import com.sytario.android.lang.ebbc.utils.TaskResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * Serves as the drawer's item listener and also receives results through onResult.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        ResultListener {

    static final String logTag = LogUtils.tagFor(MainActivity.class);

    private LangApplication app;
    private Tracker mTracker;
    /**
     * Created in onCreate. Both places that show an ad check it for null first.
     */
    private StartAppAd interstitialAd;

    /**
     * Registered with LocalBroadcastManager in startRegistration, and only for the
     * REGISTRATION_COMPLETE action.
     */
    private BroadcastReceiver receiver;

    private void openPost(Post post) {

        LogUtils.debug(logTag, "click on post ", post.toString());

        // The post reaches PostActivity as its JSON string under the key arg_json, so PostActivity
        // has to read that same key.
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("arg_json", post.getJson());
        startActivity(intent);

        // Random ads
        int rand = RandomUtils.randomInt(1, 10);
        // Only draws of 1 or 2 show an ad. loadAd runs right after showAd so the next interstitial
        // is prepared for a later call.
        if (rand <= 2 && this.interstitialAd != null) {
            this.interstitialAd.showAd();
            this.interstitialAd.loadAd();
        }
    }

    private void startRegistration() {

        // The receiver is registered before the service starts, so a completion broadcast that
        // arrives quickly is still caught.
        receiver = new TokenReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(RegistrationIntentService.REGISTRATION_COMPLETE));

        // Check for Play Services APK
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            LogUtils.debug(logTag, "register service");
            // This only runs when checkPlayServices returned true. Otherwise the receiver stays
            // registered, but no registration service is started.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

    }

    private void showRateDialog() {

        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The inflated view is passed to RateManager.setView, which stores it in RateOptions for
        // RateDialog.create to use.
        View popupView = layoutInflater.inflate(R.layout.custom_dialog, (ViewGroup)findViewById(R.id.layout_root));

        // Both chains use the same singleton, and the view must be set before showIfNeeded builds
        // the dialog. Only the second counts the launch.
        RateManager.getInstance(this)
                .setView(popupView);

        //  Configurar cuantas aperturas y tiempo hasta llegar a mostrar
        RateManager.getInstance(this)
                .setDaysUntilPrompt(0) // dias
                .setLaunchesUntilPrompt(3) // veces abierta
                .setRemindIntervalDays(2)
                .setCancelable(true)
                .setForceShow(false)
                .setCallback(new ProgressLogListener(this))
                .onLaunch();

        // showIfNeeded reads the static singleton, so getInstance has to run before it, as it does
        // above. With days 0, launches 3 and interval 2, the dialog shows once showing is enabled,
        // the stored launch count reaches 3, and at least 2 days have passed since the stored
        // remind time. Because onLaunch increments the count before this check, a count that
        // starts at zero first passes on the third run.
        RateManager.showIfNeeded(this);
    }

    private void sendScreenView() {

        // If the package lookup fails, pkgVer stays empty and the screen name is just
        // MainActivity.
        String pkgVer = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // Appending the int versionCode to a String turns it into text. For example,
            // versionCode 12 gives the screen name MainActivity12.
            pkgVer += packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String viewName= "MainActivity" + pkgVer;


        // Analytics
        LogUtils.debug(logTag, "Setting screen name: " + viewName);
        // mTracker is assigned in onCreate before sendScreenView is called. Calling this any
        // earlier would dereference null.
        mTracker.setScreenName(viewName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Checks that Google Play Services is available, showing the resolution
     * dialog when the user can fix the problem.
     *
     * @return true if the services are available
     */
    private boolean checkPlayServices() {
        // Request code attached to the Play Services error dialog.
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

        boolean result = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        // There are three outcomes. SUCCESS returns true. A user-resolvable error shows the
        // resolution dialog and returns false. Any other error only logs and returns false. In
        // both failure cases, registration is skipped for this onCreate even if the user later
        // fixes the problem.
        if (resultCode != ConnectionResult.SUCCESS) {

            if (apiAvailability.isUserResolvableError(resultCode)) {

                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {

                LogUtils.info(logTag, "This device is not supported.");

            }
        } else {

            result = true;
        }
        return result;
    }

    //region IMPLEMENTS

    @Override
    public void onResult(int requestCode, Object result) {

        // Only request code 1 is handled. The payload is cast to Post without a type check, so a
        // TaskResult with code 1 has to carry a Post.
        switch (requestCode) {
            case 1:
                if (result instanceof TaskResult) {

                    TaskResult taskResult = (TaskResult) result;
                    if (taskResult.getCode() == 1) {
                        Post post = (Post) taskResult.getPayload();
                        openPost(post);
                    }
                }
                break;

            default:
                // Other request codes are ignored
                break;
        }
    }

    //endregion

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is already closed does it fall
        // through to the default behaviour, which finishes the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Start Startapp
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        // Configuración base aplicación
        app = (LangApplication) getApplication();
        // Has to be assigned before sendScreenView is called further down.
        mTracker = app.getTracker(); // Analytics tracker

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer icon to the drawer. syncState sets the icon to
        // match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Init image loader
        ImageLoaderConfiguration config =
                ImageLoaderConfiguration.createDefault(getApplicationContext());
        // The shared ImageLoader is initialised before the first PostListFragment transaction is
        // committed below.
        ImageLoader.getInstance().init(config);

        // Carga mas reciente en home
        if (savedInstanceState == null) {
            // This runs only on a fresh start. After recreation, the FragmentManager restores the
            // existing fragment, so replacing it again would throw away that list. Post type 0
            // here matches the nav_home case.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PostListFragment.newInstance(1, 0))
                    .commit();
        }

        // Start app : preparacion ads
        this.interstitialAd = new StartAppAd(this);


        // Analytics & info
        sendScreenView();

        // Muestra ventana para que puntue la app
        showRateDialog();

        // Start Google Cloud Message
        startRegistration();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        int id = item.getItemId();
        // -100 matches no case below. So when the container holds anything other than a
        // PostListFragment, every list item performs a replace.
        int postType = -100;

        // Filter fragment Actual
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof PostListFragment) {
            PostListFragment plf = (PostListFragment) fragment;
            postType = plf.getPostType();
        }

        // Each list item maps to a post type: home 0, favorite -1, download -2, speak 1, news 2,
        // six 3, pro 4, drama 5, report 6, lingo 7, vocab 8, grammar 9. The fragment is replaced
        // only when the current type differs, so selecting the list already shown keeps its state.
        // Items with no case fall through to the ad and drawer steps unchanged.
        switch (id) {

            case R.id.nav_home:

                if (postType != 0) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 0))
                            .commit();
                }
                break;
            case R.id.nav_favorite:

                if (postType != -1) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, -1))
                            .commit();

                }
                break;

            case R.id.nav_download:

                if (postType != -2) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, -2))
                            .commit();
                }
                break;

            case R.id.nav_six:

                if (postType != 3) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 3))
                            .commit();
                }
                break;

            case R.id.nav_speak:

                if (postType != 1) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 1))
                            .commit();
                }
                break;

            case R.id.nav_news:

                if (postType != 2) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 2))
                            .commit();
                }
                break;

            case R.id.nav_drama:

                if (postType != 5) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 5))
                            .commit();
                }
                break;

            case R.id.nav_report:

                if (postType != 6) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 6))
                            .commit();
                }
                break;

            case R.id.nav_lingo:

                if (postType != 7) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 7))
                            .commit();
                }
                break;
            case R.id.nav_pro:

                if (postType != 4) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 4))
                            .commit();
                }
                break;

            case R.id.nav_vocab:

                if (postType != 8) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 8))
                            .commit();
                }
                break;
            case R.id.nav_grammar:

                if (postType != 9) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, PostListFragment.newInstance(1, 9))
                            .commit();
                }
                break;

            // The rate and more-apps items launch Play Store intents from PlayStoreIntents and
            // leave the current fragment in place.
            case R.id.nav_rate:
                startActivity(PlayStoreIntents.buildRateIntent(this));
                break;
            case R.id.nav_more_apps:
                startActivity(PlayStoreIntents.buildPublisherIntent(this,
                        "ExamplePublisher"));
                break;


        }

        // Random ads
        int rand = RandomUtils.randomInt(1, 10);
        // This runs after every drawer pick, including rate and more apps. Draws of 1 to 3 show an
        // interstitial, one more value than the 1 to 2 used when opening a post.
        if (rand <= 3 && this.interstitialAd != null) {
            this.interstitialAd.showAd();
            this.interstitialAd.loadAd();
        }

        // The drawer closes whatever was picked. Returning true tells NavigationView to show the
        // item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as false, but every path assigns it. action_dicts yields true, and any other item
        // takes the superclass result.
        boolean res = false;

        switch (item.getItemId()) {

            case R.id.action_dicts:
                FragmentManager fm = getSupportFragmentManager();
                // Opens the dictionaries dialog with null and false arguments. The tag
                // dialog_fragment_dicts identifies it in the FragmentManager.
                DictsDialogFragment.newInstance(null, false)
                        .show(fm, "dialog_fragment_dicts");

                res = true;
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }


}
