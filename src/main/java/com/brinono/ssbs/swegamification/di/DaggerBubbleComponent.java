/*
 * Builds a child graph that produces a BubbleController and injects GamificationService, drawing
 * every shared dependency from an existing AppComponent. initialize wraps each AppComponent getter
 * in a small adapter Provider, feeds those adapters plus the BubbleModule into
 * BubbleModule_ProvideBubbleControllerFactory, and caches the result with DoubleCheck, so one
 * BubbleController is built per component on its first request. Because the AppComponent getters
 * return its cached singletons, the controller and the rest of the app share the same AppUtils,
 * DataSync and other objects.
 */
package com.brinono.ssbs.swegamification.di;

import com.brinono.ssbs.swegamification.ApplicationLifecycleHandler;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.GamificationService;
import com.brinono.ssbs.swegamification.GamificationService_MembersInjector;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.bubble.BubbleController;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.utils.AppUtils;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerBubbleComponent implements BubbleComponent {
  /**
   * Kept so injectGamificationService can fetch Prefs directly; the other bindings reach the
   * AppComponent only through the adapters.
   */
  private final AppComponent appComponent;

  private Provider<AppUtils> getAppUtilsProvider;

  private Provider<ApplicationLifecycleHandler> getApplicationLifecycleHandlerProvider;

  private Provider<GMBroadcast> getGmBroadcastProvider;

  private Provider<DataController> getDataControllerProvider;

  private Provider<DataSync> getDataSyncProvider;

  private Provider<ReportController> getReportControllerProvider;

  private Provider<BubbleController> provideBubbleControllerProvider;

  /**
   * Receives a module that Builder.build has already defaulted and an AppComponent it has already
   * checked.
   */
  private DaggerBubbleComponent(BubbleModule bubbleModuleParam, AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    initialize(bubbleModuleParam, appComponentParam);
  }

  /**
   * Entry point; appComponent must be set before build, bubbleModule may be left out.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * The six adapters must be assigned before the factory is created, since the factory stores
   * whatever references it receives.
   */
  private void initialize(final BubbleModule bubbleModuleParam, 
      final AppComponent appComponentParam) {
    this.getAppUtilsProvider = new AppComponentAppUtilsProvider(appComponentParam);
    this.getApplicationLifecycleHandlerProvider 
        = new AppComponentApplicationLifecycleHandlerProvider(appComponentParam);
    this.getGmBroadcastProvider = new AppComponentGmBroadcastProvider(appComponentParam);
    this.getDataControllerProvider = new AppComponentDataControllerProvider(appComponentParam);
    this.getDataSyncProvider = new AppComponentDataSyncProvider(appComponentParam);
    this.getReportControllerProvider = new AppComponentReportControllerProvider(appComponentParam);
    // Only the BubbleController binding is cached here; the adapters are unscoped, but each one
    // asks the AppComponent, whose own cache keeps the instances shared.
    this.provideBubbleControllerProvider =
        DoubleCheck.provider(
            BubbleModule_ProvideBubbleControllerFactory.create(
                bubbleModuleParam,
                getAppUtilsProvider,
                getApplicationLifecycleHandlerProvider,
                getGmBroadcastProvider,
                getDataControllerProvider,
                getDataSyncProvider,
                getReportControllerProvider));
  }

  @Override
  public void inject(GamificationService target) {
    injectGamificationService(target);
  }

  /**
   * Prefs is read from the AppComponent on each injection and checked for null there, while
   * BubbleController comes from the cached provider, so every injected service gets the same
   * controller.
   */
  private GamificationService injectGamificationService(GamificationService instance) {
    GamificationService_MembersInjector.injectPrefs(instance, 
        Preconditions.checkNotNull(
        appComponent.getPrefs(), 
        "Cannot return null from a non-@Nullable component method"));
    GamificationService_MembersInjector.injectBubbleController(instance, 
        provideBubbleControllerProvider.get());
    return instance;
  }

  @Override
  public void inject(GMApplication target) {}

  public static final class Builder {
    private BubbleModule bubbleModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * Null is rejected immediately with a NullPointerException.
     */
    public Builder bubbleModule(BubbleModule bubbleModule) {
      this.bubbleModule = Preconditions.checkNotNull(bubbleModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * BubbleModule is optional and defaults to a fresh instance, while AppComponent is required;
     * leaving it unset throws IllegalStateException.
     */
    public BubbleComponent build() {
      if (bubbleModule == null) {
        this.bubbleModule = new BubbleModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerBubbleComponent(bubbleModule, appComponent);
    }
  }

  /**
   * Adapts AppComponent.getAppUtils to the Provider interface the factory expects; the five
   * classes below do the same for the other getters.
   */
  private static class AppComponentAppUtilsProvider implements Provider<AppUtils> {
    private final AppComponent appComponent;

    AppComponentAppUtilsProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    /**
     * Calls through on every get() with no caching of its own, and turns a null from the component
     * into a NullPointerException.
     */
    @Override
    public AppUtils get() {
      return Preconditions.checkNotNull(
          appComponent.getAppUtils(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentApplicationLifecycleHandlerProvider 
      implements Provider<ApplicationLifecycleHandler> {
    private final AppComponent appComponent;

    AppComponentApplicationLifecycleHandlerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApplicationLifecycleHandler get() {
      return Preconditions.checkNotNull(
          appComponent.getApplicationLifecycleHandler(), 
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentGmBroadcastProvider implements Provider<GMBroadcast> {
    private final AppComponent appComponent;

    AppComponentGmBroadcastProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public GMBroadcast get() {
      return Preconditions.checkNotNull(
          appComponent.getGmBroadcast(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentDataControllerProvider implements Provider<DataController> {
    private final AppComponent appComponent;

    AppComponentDataControllerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public DataController get() {
      return Preconditions.checkNotNull(
          appComponent.getDataController(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentDataSyncProvider implements Provider<DataSync> {
    private final AppComponent appComponent;

    AppComponentDataSyncProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public DataSync get() {
      return Preconditions.checkNotNull(
          appComponent.getDataSync(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentReportControllerProvider implements Provider<ReportController> {
    private final AppComponent appComponent;

    AppComponentReportControllerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ReportController get() {
      return Preconditions.checkNotNull(
          appComponent.getReportController(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
