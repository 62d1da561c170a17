package com.brinono.ssbs.swegamification.ui;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.sync.SyncStatus;
import com.brinono.ssbs.swegamification.ui.login.LoginFragment;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;
import com.brinono.ssbs.swegamification.utils.AppUtils;
import com.brinono.ssbs.swegamification.utils.NetworkUtils;

import javax.inject.Inject;

/**
 * Decides which screen MainActivity shows, posted as the fragment tag: login while no user is
 * stored, sync while the report is being downloaded, no network while there is no report and no
 * download, otherwise the drawer. It also starts the first download and schedules the periodic one.
 */
public class MainActivityViewModel extends AndroidViewModel {

    @Inject
    AppUtils appUtils;
    @Inject
    Prefs prefs;
    @Inject
    DataSync dataSync;
    @Inject
    DataController dataController;

    private MutableLiveData<String> screen;

    public MainActivityViewModel(Application application) {
        super(application);
        screen = new MutableLiveData<>();
        GMApplication.getInstance().getAppComponent().inject(this);
    }

    public LiveData<String> getScreen() {
        return screen;
    }

    /**
     * With the SalesWorks app installed, user and server are taken from it first.
     */
    public void init() {
        if (appUtils.isSWEInstalled()) {
            dataController.updateSyncInfo();
        }
        if (!TextUtils.isEmpty(prefs.getUserId())) {
            dataSync.scheduleDownloadContent();
        }
        loadContent();
    }

    /**
     * LoginViewModel has stored the user and the server: the first download starts.
     */
    public void onLoginComplete() {
        dataSync.scheduleDownloadContent();
        dataSync.doDownloadAsync();
        updateScreen();
    }

    /**
     * Starts a download when a user is stored but no report is yet, and the device is online.
     */
    public void loadContent() {
        if (!TextUtils.isEmpty(prefs.getUserId()) && !dataController.hasReportContent()
                && NetworkUtils.isConnected(getApplication())) {
            dataSync.doDownloadAsync();
        }
        updateScreen();
    }

    /**
     * The page found no report to show: it is downloaded again when online.
     */
    public void onNoContent() {
        if (NetworkUtils.isConnected(getApplication())) {
            dataSync.doDownloadAsync();
            screen.setValue(SyncFragment.TAG);
        } else {
            screen.setValue(NoNetworkFragment.TAG);
        }
    }

    /**
     * Called on every sync status change too; it only picks the screen and starts nothing, so a
     * failed download is not retried in a loop.
     */
    public void updateScreen() {
        SyncStatus syncStatus = dataSync.getSyncStatus();
        boolean hasReportContent = dataController.hasReportContent();
        if (TextUtils.isEmpty(prefs.getUserId())) {
            screen.setValue(LoginFragment.TAG);
        } else if (syncStatus == SyncStatus.REPORT_DOWNLOAD
                || (!hasReportContent && syncStatus != SyncStatus.IDLE)) {
            screen.setValue(SyncFragment.TAG);
        } else if (!hasReportContent) {
            screen.setValue(NoNetworkFragment.TAG);
        } else {
            screen.setValue(NavigationDrawerFragment.TAG);
        }
    }

    public String getReportVersion() {
        return prefs.getReportVersion();
    }
}
