/*
 * Supplies BubbleController instances to Dagger by forwarding to
 * BubbleModule.provideBubbleController. The factory holds the module plus one Provider per
 * dependency; get() pulls a value from each provider and passes all six, together with the module,
 * to the static provideBubbleController, which rejects a null result. It keeps no instance of its
 * own, so each get() call asks the module again; DaggerBubbleComponent wraps it in DoubleCheck so
 * that this happens once per component.
 */
package com.brinono.ssbs.swegamification.di;

import com.brinono.ssbs.swegamification.ApplicationLifecycleHandler;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.bubble.BubbleController;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.utils.AppUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BubbleModule_ProvideBubbleControllerFactory
    implements Factory<BubbleController> {
  /**
   * Module whose provideBubbleController method does the actual construction; the constructor only
   * stores it.
   */
  private final BubbleModule module;

  private final Provider<AppUtils> appUtilsProvider;

  private final Provider<ApplicationLifecycleHandler> applicationLifecycleHandlerProvider;

  private final Provider<GMBroadcast> broadcastManagerProvider;

  private final Provider<DataController> dataControllerProvider;

  private final Provider<DataSync> dataSyncProvider;

  private final Provider<ReportController> reportControllerProvider;

  public BubbleModule_ProvideBubbleControllerFactory(
      BubbleModule module,
      Provider<AppUtils> appUtilsProvider,
      Provider<ApplicationLifecycleHandler> applicationLifecycleHandlerProvider,
      Provider<GMBroadcast> broadcastManagerProvider,
      Provider<DataController> dataControllerProvider,
      Provider<DataSync> dataSyncProvider,
      Provider<ReportController> reportControllerProvider) {
    this.module = module;
    this.appUtilsProvider = appUtilsProvider;
    this.applicationLifecycleHandlerProvider = applicationLifecycleHandlerProvider;
    this.broadcastManagerProvider = broadcastManagerProvider;
    this.dataControllerProvider = dataControllerProvider;
    this.dataSyncProvider = dataSyncProvider;
    this.reportControllerProvider = reportControllerProvider;
  }

  @Override
  public BubbleController get() {
    // Each provider is resolved on every call, in argument order; a provider that throws aborts
    // the call before the module is reached.
    return provideBubbleController(
        module,
        appUtilsProvider.get(),
        applicationLifecycleHandlerProvider.get(),
        broadcastManagerProvider.get(),
        dataControllerProvider.get(),
        dataSyncProvider.get(),
        reportControllerProvider.get());
  }

  /**
   * Static entry point the component uses to build the factory; it only stores the arguments, so
   * no dependency is resolved at this point.
   */
  public static BubbleModule_ProvideBubbleControllerFactory create(
      BubbleModule module,
      Provider<AppUtils> appUtilsProvider,
      Provider<ApplicationLifecycleHandler> applicationLifecycleHandlerProvider,
      Provider<GMBroadcast> broadcastManagerProvider,
      Provider<DataController> dataControllerProvider,
      Provider<DataSync> dataSyncProvider,
      Provider<ReportController> reportControllerProvider) {
    return new BubbleModule_ProvideBubbleControllerFactory(
        module,
        appUtilsProvider,
        applicationLifecycleHandlerProvider,
        broadcastManagerProvider,
        dataControllerProvider,
        dataSyncProvider,
        reportControllerProvider);
  }

  /**
   * Usable without a factory instance by callers that already hold the dependencies; a null from
   * the module becomes a NullPointerException with the message below instead of reaching an
   * injected field.
   */
  public static BubbleController provideBubbleController(
      BubbleModule instance,
      AppUtils appUtils,
      ApplicationLifecycleHandler lifecycleHandler,
      GMBroadcast broadcastManager,
      DataController dataController,
      DataSync dataSync,
      ReportController reportController) {
    return Preconditions.checkNotNull(
        instance.provideBubbleController(
            appUtils,
            lifecycleHandler,
            broadcastManager,
            dataController,
            dataSync,
            reportController),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
