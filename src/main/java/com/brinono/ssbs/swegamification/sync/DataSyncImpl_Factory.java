/*
 * Builds DataSyncImpl instances for Dagger. The seven providers are stored when the factory is
 * made, and get() asks each of them for a value at call time and passes those values to the
 * DataSyncImpl constructor. The static create() only wraps providers into a factory, while
 * newInstance() skips providers and takes ready values.
 */
package com.brinono.ssbs.swegamification.sync;

import android.content.Context;

import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.utils.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataSyncImpl_Factory implements Factory<DataSyncImpl> {
  /**
   * Providers are kept instead of their values, so every get() call resolves its dependencies
   * anew; whether that yields the same objects depends on each provider's own scope.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<GMBroadcast> gmBroadcastProvider;

  private final Provider<DataController> dataControllerProvider;

  private final Provider<ReportController> reportControllerProvider;

  /**
   * Supplies the last constructor argument, which DataSyncImpl stores as dataSyncScheduler.
   */
  private final Provider<DataSyncScheduler> syncSchedulerProvider;

  public DataSyncImpl_Factory(
      Provider<Context> contextProvider,
      Provider<AppExecutors> appExecutorsProvider,
      Provider<Prefs> prefsProvider,
      Provider<GMBroadcast> gmBroadcastProvider,
      Provider<DataController> dataControllerProvider,
      Provider<ReportController> reportControllerProvider,
      Provider<DataSyncScheduler> syncSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.appExecutorsProvider = appExecutorsProvider;
    this.prefsProvider = prefsProvider;
    this.gmBroadcastProvider = gmBroadcastProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.reportControllerProvider = reportControllerProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
  }

  @Override
  public DataSyncImpl get() {
    // The argument order must match the DataSyncImpl constructor: context, executors, prefs,
    // broadcast, data controller, report controller, scheduler. Each call returns a new
    // DataSyncImpl, so its sync status and re-sync flag are not shared between calls.
    return new DataSyncImpl(
        contextProvider.get(),
        appExecutorsProvider.get(),
        prefsProvider.get(),
        gmBroadcastProvider.get(),
        dataControllerProvider.get(),
        reportControllerProvider.get(),
        syncSchedulerProvider.get());
  }

  /**
   * Only stores the providers; none of them is called until get().
   */
  public static DataSyncImpl_Factory create(
      Provider<Context> contextProvider,
      Provider<AppExecutors> appExecutorsProvider,
      Provider<Prefs> prefsProvider,
      Provider<GMBroadcast> gmBroadcastProvider,
      Provider<DataController> dataControllerProvider,
      Provider<ReportController> reportControllerProvider,
      Provider<DataSyncScheduler> syncSchedulerProvider) {
    return new DataSyncImpl_Factory(
        contextProvider,
        appExecutorsProvider,
        prefsProvider,
        gmBroadcastProvider,
        dataControllerProvider,
        reportControllerProvider,
        syncSchedulerProvider);
  }
  /** Proxies {@link DataSyncImpl#DataSyncImpl} */
  public static DataSyncImpl newInstance(
      Context context,
      AppExecutors appExecutors,
      Prefs prefs,
      GMBroadcast gmBroadcast,
      DataController dataController,
      ReportController reportController,
      DataSyncScheduler dataSyncScheduler) {
    // Takes dependencies that are already built, for callers that hold instances rather than
    // providers.
    return new DataSyncImpl(
        context, appExecutors, prefs, gmBroadcast, dataController, reportController, dataSyncScheduler);
  }
}
