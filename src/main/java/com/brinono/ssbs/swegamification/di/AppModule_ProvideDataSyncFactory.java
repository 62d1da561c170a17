/*
 * Creates DataSync objects through AppModule.provideDataSync, drawing its seven inputs from
 * providers supplied at construction. get() asks each provider in turn, and the static
 * provideDataSync forwards the values to the module, which builds a DataSyncImpl, then refuses a
 * null result. Each dependency is pulled on every call. A provider that creates fresh objects
 * therefore makes one request also build a new DataController, ReportController or scheduler.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.sync.DataSyncScheduler;
import com.brinono.ssbs.swegamification.utils.AppExecutors;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AppModule_ProvideDataSyncFactory implements Factory<DataSync> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    private final Provider<Prefs> prefsProvider;

    /**
     * Third in the constructor and create() parameter lists, after prefs. The module later passes
     * executors to DataSyncImpl ahead of prefs, but only the order used in get() has to match
     * here.
     */
    private final Provider<AppExecutors> appExecutorsProvider;

    private final Provider<GMBroadcast> gmBroadcastProvider;

    private final Provider<DataController> dataControllerProvider;

    private final Provider<ReportController> reportControllerProvider;

    /**
     * Feeds the scheduler that the module passes last to DataSyncImpl.
     */
    private final Provider<DataSyncScheduler> syncSchedulerProvider;

    public AppModule_ProvideDataSyncFactory(
            AppModule module,
            Provider<Context> contextProvider,
            Provider<Prefs> prefsProvider,
            Provider<AppExecutors> appExecutorsProvider,
            Provider<GMBroadcast> gmBroadcastProvider,
            Provider<DataController> dataControllerProvider,
            Provider<ReportController> reportControllerProvider,
            Provider<DataSyncScheduler> syncSchedulerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
        this.appExecutorsProvider = appExecutorsProvider;
        this.gmBroadcastProvider = gmBroadcastProvider;
        this.dataControllerProvider = dataControllerProvider;
        this.reportControllerProvider = reportControllerProvider;
        this.syncSchedulerProvider = syncSchedulerProvider;
    }

    public static AppModule_ProvideDataSyncFactory create(
            AppModule module,
            Provider<Context> contextProvider,
            Provider<Prefs> prefsProvider,
            Provider<AppExecutors> appExecutorsProvider,
            Provider<GMBroadcast> gmBroadcastProvider,
            Provider<DataController> dataControllerProvider,
            Provider<ReportController> reportControllerProvider,
            Provider<DataSyncScheduler> syncSchedulerProvider) {
        return new AppModule_ProvideDataSyncFactory(
                module,
                contextProvider,
                prefsProvider,
                appExecutorsProvider,
                gmBroadcastProvider,
                dataControllerProvider,
                reportControllerProvider,
                syncSchedulerProvider);
    }

    @Override
    public DataSync get() {
        // Providers are queried in parameter order: context, prefs, executors, broadcaster, data
        // controller, report controller, scheduler. If any provider throws, the call stops before
        // the module method runs.
        return provideDataSync(
                module,
                contextProvider.get(),
                prefsProvider.get(),
                appExecutorsProvider.get(),
                gmBroadcastProvider.get(),
                dataControllerProvider.get(),
                reportControllerProvider.get(),
                syncSchedulerProvider.get());
    }

    /**
     * Mirrors the parameter order of AppModule.provideDataSync exactly, so it can be called
     * directly with ready values. The null check turns a null DataSync into a failure that carries
     * the message below.
     */
    public static DataSync provideDataSync(
            AppModule instance,
            Context applicationContext,
            Prefs prefs,
            AppExecutors executors,
            GMBroadcast gmBroadcast,
            DataController dataController,
            ReportController reportController,
            DataSyncScheduler syncScheduler) {
        return Preconditions.checkNotNull(
                instance.provideDataSync(
                        applicationContext,
                        prefs,
                        executors,
                        gmBroadcast,
                        dataController,
                        reportController,
                        syncScheduler),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
