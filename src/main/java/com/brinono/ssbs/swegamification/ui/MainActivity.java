/*
 * Switches one container between the login, sync, no-network and drawer fragments, using the tag
 * that MainActivityViewModel posts into its screen LiveData. showScreen compares that tag with the
 * fragment already in the container. It replaces the fragment only when the tag differs or when a
 * drawer was built for an older report version. Two local broadcasts (close, sync status) and the
 * system connectivity broadcast drive the view model. They are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.brinono.ssbs.swegamification.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.solroren.swe.swegamification.logging.Log;
import com.brinono.ssbs.swegamification.GamificationService;
import com.brinono.ssbs.swegamification.R;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.ui.content.WebPageFragmentListener;
import com.brinono.ssbs.swegamification.ui.login.LoginFragment;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;

/**
 * The app's entry screen. It shows in one container the screen MainActivityViewModel picks
 * (login, sync, no network or the drawer), follows the sync status and the network, closes when
 * the bubble asks, starts the bubble service and asks to leave battery optimisation.
 */
public class MainActivity extends AppCompatActivity implements WebPageFragmentListener {

    private static final String TAG = "MainActivity";
    /**
     * The same code is given to the power-saving dialog and checked in onActivityResult to spot
     * the return from that request.
     */
    private static final int REQ_CODE_POWER_SAVING = 1002;

    /**
     * ViewModelProviders keeps this instance across configuration changes, so the last posted
     * screen tag survives a rotation.
     */
    private MainActivityViewModel viewModel;

    /**
     * Report version the shown drawer was built with; a new report needs a new drawer.
     */
    private String drawerReportVersion;

    /**
     * Finishes the activity when the close broadcast arrives through LocalBroadcastManager.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sync status change only re-picks the screen.
            viewModel.updateScreen();
        }
    };

    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity change calls loadContent. When a user is stored, no report exists
            // yet and the device is online, that starts a download.
            viewModel.loadContent();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        viewModel = ViewModelProviders.of(this).get(MainActivityViewModel.class);
        // The observer follows this activity's lifecycle. It gets the latest tag once the activity
        // is started, and again after the activity is recreated.
        viewModel.getScreen().observe(this, this::showScreen);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // The close and sync broadcasts go through the app-local manager. Connectivity comes from
        // the system, so it needs Context.registerReceiver.
        broadcastManager.registerReceiver(closeReceiver, new IntentFilter(GMBroadcast.CLOSE_MAIN_ACTIVITY));
        broadcastManager.registerReceiver(syncStatusReceiver, new IntentFilter(GMBroadcast.SYNC_STATUS_CHANGE));
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // init runs on every onCreate, including recreations, so the download schedule and the
        // first screen are set up each time.
        viewModel.init();
        startBubbleService();
        showPowerSavingConfiguration();
    }

    @Override
    protected void onDestroy() {
        // Each receiver must be unregistered with the same manager it was registered with.
        // Context.unregisterReceiver throws if the receiver is not registered.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(closeReceiver);
        broadcastManager.unregisterReceiver(syncStatusReceiver);
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    /**
     * Keeps the current fragment when it already shows the tag. A drawer with that tag is
     * refreshed in place only if it was built for the current report version; otherwise it is
     * rebuilt. For example, a drawer built for report v1 and shown again while v1 is stored gets
     * refreshContent. If v2 is stored, a new drawer replaces it.
     */
    private void showScreen(String tag) {
        Log.d(TAG, "showScreen " + tag);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment current = fragmentManager.findFragmentById(R.id.main_container);
        // The fragment's tag is the one passed to replace below, so it names the screen that is
        // showing.
        if (current != null && tag.equals(current.getTag())) {
            if (!(current instanceof NavigationDrawerFragment)) {
                return;
            }
            // TextUtils.equals treats two nulls as equal. It also covers the case after
            // recreation, when drawerReportVersion starts out null again because it is kept only
            // in memory.
            if (TextUtils.equals(drawerReportVersion, viewModel.getReportVersion())) {
                ((NavigationDrawerFragment) current).refreshContent();
                return;
            }
        }
        Fragment fragment;
        if (LoginFragment.TAG.equals(tag)) {
            fragment = new LoginFragment();
        } else if (SyncFragment.TAG.equals(tag)) {
            fragment = new SyncFragment();
        } else if (NoNetworkFragment.TAG.equals(tag)) {
            fragment = new NoNetworkFragment();
        } else {
            // A new drawer each time: it reads the report's pages only once.
            drawerReportVersion = viewModel.getReportVersion();
            fragment = new NavigationDrawerFragment();
        }
        // replace drops whatever the container holds. The tag given here is what later tag
        // comparisons read.
        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment, tag)
                .commit();
    }

    private void startBubbleService() {
        Intent intent = new Intent(this, GamificationService.class);
        // From Android O a background app cannot use startService this way. startForegroundService
        // requires the service to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void showPowerSavingConfiguration() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup stops a second dialog being stacked on top of one that is already
        // showing, for example after recreation or a repeated result.
        if (PowerSavingConfigurationFragment.applicationBatteryIsOptimized()
                && fragmentManager.findFragmentByTag(PowerSavingConfigurationFragment.TAG_FRAGMENT) == null) {
            PowerSavingConfigurationFragment.getInstance(REQ_CODE_POWER_SAVING)
                    .show(fragmentManager, PowerSavingConfigurationFragment.TAG_FRAGMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_POWER_SAVING) {
            // Asked again until the app leaves battery optimisation; cancel closes the app.
            showPowerSavingConfiguration();
        }
    }

    /**
     * Back steps through the login modes before it leaves the app.
     */
    @Override
    public void onBackPressed() {
        Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        // The first back-stack entry is the login's starting mode. With two entries back pops to
        // one, and with one entry the activity handles back normally.
        if (loginFragment != null && loginFragment.getChildFragmentManager().getBackStackEntryCount() > 1) {
            loginFragment.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showNoContentAvailable() {
        // Callback from a content page that found no report. The view model either downloads again
        // or shows the no-network screen.
        viewModel.onNoContent();
    }
}
