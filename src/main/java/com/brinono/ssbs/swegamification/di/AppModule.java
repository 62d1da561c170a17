/*
 * Supplies the application-level objects for AppComponent, starting from the Context and Lifecycle
 * handed to the constructor. Every provider here is @Singleton, so within one component each
 * object is created once and the same instance goes to every consumer. Providers with parameters
 * receive them from the graph: the Context comes from provideAppContext and Prefs from
 * providePreferences. As a result, DataController, DataSyncScheduler and DataSync share one Prefs,
 * and DataController and WebViewAssistant share one WebViewContentState.
 */
package com.brinono.ssbs.swegamification.di;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;

import com.brinono.ssbs.swegamification.ApplicationLifecycleHandler;
import com.brinono.ssbs.swegamification.ApplicationLifecycleHandlerImpl;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.WebViewAssistant;
import com.brinono.ssbs.swegamification.WebViewContentState;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.db.DbContentProvider;
import com.brinono.ssbs.swegamification.db.DbContentProviderImpl;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.sync.DataSyncImpl;
import com.brinono.ssbs.swegamification.sync.DataSyncScheduler;
import com.brinono.ssbs.swegamification.sync.DataSyncSchedulerImpl;
import com.brinono.ssbs.swegamification.utils.AppExecutors;
import com.brinono.ssbs.swegamification.utils.AppUtils;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * A module used by the Application component. Provides the
 * application-scoped dependencies.
 **/
@dagger.Module
public class AppModule {

    /**
     * Returned as the Context binding, so every Context parameter in this module and in the graph
     * resolves to this object.
     */
    private Context context;

    /**
     * Read only by provideApplicationLifecycleHandler, which wraps it; it never enters the graph
     * as a binding of its own.
     */
    private Lifecycle appLifecycle;

    /**
     * @param context      Application Context
     * @param appLifecycle Application Lifecycle
     */
    public AppModule(Context context, Lifecycle appLifecycle) {
        this.context = context;
        this.appLifecycle = appLifecycle;
    }

    @Provides
    @Singleton
    public Context provideAppContext() {
        return context;
    }

    @Provides
    @Singleton
    public ApplicationLifecycleHandler provideApplicationLifecycleHandler() {
        // Takes no parameters because the lifecycle comes from the constructor rather than from
        // the graph.
        return new ApplicationLifecycleHandlerImpl(appLifecycle);
    }

    @Provides
    @Singleton
    public AppUtils provideAppUtils(Context applicationContext) {
        return new AppUtils(applicationContext);
    }

    @Provides
    @Singleton
    public Prefs providePreferences(Context applicationContext) {
        return new Prefs(applicationContext);
    }

    @Provides
    @Singleton
    public GMBroadcast provideGMBroadcast(Context applicationContext) {
        return new GMBroadcast(applicationContext);
    }

    @Provides
    @Singleton
    public DbContentProvider provideDbContentProvider(Context applicationContext) {
        return new DbContentProviderImpl(applicationContext);
    }

    @Provides
    @Singleton
    public WebViewContentState provideWebViewContentState() {
        // One shared instance: both provideDataController and provideWebViewAssistant receive this
        // same object, so the two consumers work on one state holder.
        return new WebViewContentState();
    }

    @Provides
    @Singleton
    public DataController provideDataController(Context applicationContext,
                                                Prefs prefs,
                                                DbContentProvider dbContentProvider,
                                                WebViewContentState webViewContentState) {
        // Dagger resolves all four parameters before calling this method, so the first request for
        // DataController also builds Prefs, DbContentProvider and WebViewContentState if they do
        // not exist yet.
        return new DataController(applicationContext,
                prefs,
                dbContentProvider,
                webViewContentState);
    }

    @Provides
    @Singleton
    public DataSyncScheduler provideSyncScheduler(Context applicationContext, Prefs prefs) {
        // Uses the same singleton Prefs that DataController and DataSync receive.
        return new DataSyncSchedulerImpl(applicationContext, prefs);
    }

    @Provides
    @Singleton
    public WebViewAssistant provideWebViewAssistant(Context applicationContext, WebViewContentState webViewContentState) {
        return new WebViewAssistant(applicationContext, webViewContentState);
    }

    @Provides
    @Singleton
    public ReportController provideReportController(final Context applicationContext) {
        return new ReportController(applicationContext);
    }

    /**
     * Requesting DataSync pulls in most of this module: the context, Prefs, GMBroadcast,
     * DataController (and through it DbContentProvider and WebViewContentState), ReportController
     * and the scheduler. AppExecutors has no provider in this module.
     */
    @Provides
    @Singleton
    public DataSync provideDataSync(final Context applicationContext,
                                    Prefs prefs,
                                    AppExecutors executors,
                                    GMBroadcast gmBroadcast,
                                    DataController dataController,
                                    ReportController reportController,
                                    DataSyncScheduler syncScheduler) {
        // DataSyncImpl takes the executors before prefs, unlike this method's parameter list, and
        // takes the scheduler last. Keep the arguments in the constructor's order when changing
        // either side.
        return new DataSyncImpl(applicationContext,
                executors,
                prefs,
                gmBroadcast,
                dataController,
                reportController, syncScheduler);
    }

}
