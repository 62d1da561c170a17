/*
 * Declares the application-wide Dagger graph built from AppModule; the @Singleton scope makes each
 * @Singleton binding in that module exist once per component instance. The getter methods expose
 * selected bindings to callers and to components that depend on this one. The inject methods fill
 * the @Inject members of objects that are built outside the graph.
 */
package com.brinono.ssbs.swegamification.di;

import com.brinono.ssbs.swegamification.ApplicationLifecycleHandler;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.develop_utils.DevelopActivity;
import com.brinono.ssbs.swegamification.javascript.JSDBConnection;
import com.brinono.ssbs.swegamification.javascript.JSSyncConnection;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.receivers.NetworkStateReceiver;
import com.brinono.ssbs.swegamification.receivers.SWLoginReceiver;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.sync.download.AlarmDownloadService;
import com.brinono.ssbs.swegamification.sync.download.GCMDownloadService;
import com.brinono.ssbs.swegamification.sync.download.JobDownloadService;
import com.brinono.ssbs.swegamification.sync.upload.GCMUploadService;
import com.brinono.ssbs.swegamification.sync.upload.JobUploadService;
import com.brinono.ssbs.swegamification.ui.MainActivityViewModel;
import com.brinono.ssbs.swegamification.ui.NewsPageImpl;
import com.brinono.ssbs.swegamification.ui.content.WebPageFragment;
import com.brinono.ssbs.swegamification.ui.login.LoginViewModel;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;
import com.brinono.ssbs.swegamification.utils.AppUtils;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Represents an application-scoped component.
 **/
@Singleton
@Component(
        modules = AppModule.class
)
public interface AppComponent {

    /**
     * A component that depends on this one sees only the bindings exposed by getters like these.
     * BubbleModule.provideBubbleController needs AppUtils, ApplicationLifecycleHandler,
     * GMBroadcast, DataController, DataSync and ReportController, so removing any of those getters
     * breaks BubbleComponent.
     */
    AppUtils getAppUtils();

    ApplicationLifecycleHandler getApplicationLifecycleHandler();

    DataController getDataController();

    Prefs getPrefs();

    GMBroadcast getGmBroadcast();

    ReportController getReportController();

    DataSync getDataSync();

    void inject(JobDownloadService target);

    void inject(NetworkStateReceiver target);

    void inject(SWLoginReceiver target);

    void inject(GCMDownloadService target);

    void inject(JobUploadService target);

    void inject(GCMUploadService target);

    void inject(AlarmDownloadService target);

    void inject(NewsPageImpl target);

    void inject(WebPageFragment target);

    void inject(JSSyncConnection target);

    void inject(JSDBConnection target);

    void inject(LoginViewModel target);

    void inject(NavigationDrawerFragment target);

    void inject(MainActivityViewModel target);

    void inject(DevelopActivity target);
}
