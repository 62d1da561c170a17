/*
 * Builds the application-wide object graph from an AppModule and hands it out through getters and
 * member injection. initialize wires one provider per binding, each wrapped in DoubleCheck, so
 * every binding is created lazily on first use and then shared by all getters and inject calls of
 * this component. Dependencies flow outward from the Context provider: Prefs, DbContentProvider
 * and WebViewContentState feed DataController, which, with the broadcast, report and scheduler
 * providers, feeds DataSync. The inject methods set fields on objects created elsewhere, and the
 * getters are what DaggerBubbleComponent reads to reach these same instances.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.ApplicationLifecycleHandler;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.WebViewAssistant;
import com.brinono.ssbs.swegamification.WebViewContentState;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.db.DbContentProvider;
import com.brinono.ssbs.swegamification.develop_utils.DevelopActivity;
import com.brinono.ssbs.swegamification.develop_utils.DevelopActivity_MembersInjector;
import com.brinono.ssbs.swegamification.javascript.JSDBConnection;
import com.brinono.ssbs.swegamification.javascript.JSDBConnection_MembersInjector;
import com.brinono.ssbs.swegamification.javascript.JSSyncConnection;
import com.brinono.ssbs.swegamification.javascript.JSSyncConnection_MembersInjector;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.receivers.NetworkStateReceiver;
import com.brinono.ssbs.swegamification.receivers.NetworkStateReceiver_MembersInjector;
import com.brinono.ssbs.swegamification.receivers.SWLoginReceiver;
import com.brinono.ssbs.swegamification.receivers.SWLoginReceiver_MembersInjector;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.sync.DataSyncScheduler;
import com.brinono.ssbs.swegamification.sync.download.AlarmDownloadService;
import com.brinono.ssbs.swegamification.sync.download.AlarmDownloadService_MembersInjector;
import com.brinono.ssbs.swegamification.sync.download.GCMDownloadService;
import com.brinono.ssbs.swegamification.sync.download.GCMDownloadService_MembersInjector;
import com.brinono.ssbs.swegamification.sync.download.JobDownloadService;
import com.brinono.ssbs.swegamification.sync.download.JobDownloadService_MembersInjector;
import com.brinono.ssbs.swegamification.sync.upload.GCMUploadService;
import com.brinono.ssbs.swegamification.sync.upload.GCMUploadService_MembersInjector;
import com.brinono.ssbs.swegamification.sync.upload.JobUploadService;
import com.brinono.ssbs.swegamification.sync.upload.JobUploadService_MembersInjector;
import com.brinono.ssbs.swegamification.ui.MainActivityViewModel;
import com.brinono.ssbs.swegamification.ui.MainActivityViewModel_MembersInjector;
import com.brinono.ssbs.swegamification.ui.NewsPageImpl;
import com.brinono.ssbs.swegamification.ui.NewsPageImpl_MembersInjector;
import com.brinono.ssbs.swegamification.ui.content.WebPageFragment;
import com.brinono.ssbs.swegamification.ui.content.WebPageFragment_MembersInjector;
import com.brinono.ssbs.swegamification.ui.login.LoginViewModel;
import com.brinono.ssbs.swegamification.ui.login.LoginViewModel_MembersInjector;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment;
import com.brinono.ssbs.swegamification.ui.pager.NavigationDrawerFragment_MembersInjector;
import com.brinono.ssbs.swegamification.utils.AppExecutors;
import com.brinono.ssbs.swegamification.utils.AppExecutors_Factory;
import com.brinono.ssbs.swegamification.utils.AppUtils;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each field below is assigned once in initialize and holds a DoubleCheck provider, so repeated
   * get() calls on it return one instance for the component's lifetime.
   */
  private Provider<Context> provideAppContextProvider;

  private Provider<AppUtils> provideAppUtilsProvider;

  private Provider<GMBroadcast> provideGMBroadcastProvider;

  private Provider<Prefs> providePreferencesProvider;

  private Provider<DbContentProvider> provideDbContentProvider;

  private Provider<WebViewContentState> provideWebViewContentStateProvider;

  private Provider<DataController> provideDataControllerProvider;

  private Provider<ReportController> provideReportControllerProvider;

  private Provider<DataSyncScheduler> provideSyncSchedulerProvider;

  private Provider<DataSync> provideDataSyncProvider;

  private Provider<ApplicationLifecycleHandler> provideApplicationLifecycleHandlerProvider;

  private Provider<WebViewAssistant> provideWebViewAssistantProvider;

  /**
   * Private so instances come only from Builder.build, which has already checked that the module
   * is non-null.
   */
  private DaggerAppComponent(AppModule appModuleParam) {

    initialize(appModuleParam);
  }

  /**
   * The only way to obtain this component; AppModule must be supplied before build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters: every provider is created before any factory that takes it, because
   * factories keep the reference they are given and a provider assigned later would be captured as
   * null. Nothing is built here; objects appear only when a get() call reaches them.
   */
  private void initialize(final AppModule appModuleParam) {
    // The Context is the root dependency; most bindings below take this provider.
    this.provideAppContextProvider =
        DoubleCheck.provider(AppModule_ProvideAppContextFactory.create(appModuleParam));
    this.provideAppUtilsProvider =
        DoubleCheck.provider(
            AppModule_ProvideAppUtilsFactory.create(appModuleParam, provideAppContextProvider));
    this.provideGMBroadcastProvider =
        DoubleCheck.provider(
            AppModule_ProvideGMBroadcastFactory.create(appModuleParam, provideAppContextProvider));
    this.providePreferencesProvider =
        DoubleCheck.provider(
            AppModule_ProvidePreferencesFactory.create(appModuleParam, provideAppContextProvider));
    this.provideDbContentProvider =
        DoubleCheck.provider(
            AppModule_ProvideDbContentProviderFactory.create(
                appModuleParam, provideAppContextProvider));
    // Created once and passed to both DataController and WebViewAssistant, so the two share one
    // WebViewContentState.
    this.provideWebViewContentStateProvider =
        DoubleCheck.provider(AppModule_ProvideWebViewContentStateFactory.create(appModuleParam));
    // DataController needs four providers; all four are already assigned above, and DataController
    // is in turn passed to DataSync below.
    this.provideDataControllerProvider =
        DoubleCheck.provider(
            AppModule_ProvideDataControllerFactory.create(
                appModuleParam,
                provideAppContextProvider,
                providePreferencesProvider,
                provideDbContentProvider,
                provideWebViewContentStateProvider));
    this.provideReportControllerProvider =
        DoubleCheck.provider(
            AppModule_ProvideReportControllerFactory.create(
                appModuleParam, provideAppContextProvider));
    // The sync scheduler is consumed only by DataSync; no getter exposes it.
    this.provideSyncSchedulerProvider =
        DoubleCheck.provider(
            AppModule_ProvideSyncSchedulerFactory.create(
                appModuleParam, provideAppContextProvider, providePreferencesProvider));
    // AppExecutors_Factory is the only dependency here not wrapped in DoubleCheck, so its
    // executors are not shared with other bindings; LoginViewModel gets its own AppExecutors
    // separately.
    this.provideDataSyncProvider =
        DoubleCheck.provider(
            AppModule_ProvideDataSyncFactory.create(
                appModuleParam,
                provideAppContextProvider,
                providePreferencesProvider,
                AppExecutors_Factory.create(),
                provideGMBroadcastProvider,
                provideDataControllerProvider,
                provideReportControllerProvider,
                provideSyncSchedulerProvider));
    // Depends on nothing but the module, so it does not require the Context binding.
    this.provideApplicationLifecycleHandlerProvider =
        DoubleCheck.provider(
            AppModule_ProvideApplicationLifecycleHandlerFactory.create(appModuleParam));
    // Shares the Context and WebViewContentState providers with DataController; nothing in this
    // component depends on it except the inject methods.
    this.provideWebViewAssistantProvider =
        DoubleCheck.provider(
            AppModule_ProvideWebViewAssistantFactory.create(
                appModuleParam, provideAppContextProvider, provideWebViewContentStateProvider));
  }

  /**
   * Getters return the cached singletons; the first call to any of them is where that binding is
   * constructed, e.g. the first getDataSync call is where the DataSync object comes into
   * existence.
   */
  @Override
  public AppUtils getAppUtils() {
    return provideAppUtilsProvider.get();
  }

  @Override
  public GMBroadcast getGmBroadcast() {
    return provideGMBroadcastProvider.get();
  }

  @Override
  public DataController getDataController() {
    return provideDataControllerProvider.get();
  }

  @Override
  public ReportController getReportController() {
    return provideReportControllerProvider.get();
  }

  @Override
  public DataSync getDataSync() {
    return provideDataSyncProvider.get();
  }

  @Override
  public Prefs getPrefs() {
    return providePreferencesProvider.get();
  }

  @Override
  public ApplicationLifecycleHandler getApplicationLifecycleHandler() {
    return provideApplicationLifecycleHandlerProvider.get();
  }

  /**
   * Each inject overload forwards to a private helper that sets the target's fields; the target
   * must already exist, and injecting the same object twice just sets the same singletons again.
   */
  @Override
  public void inject(NetworkStateReceiver target) {
    injectNetworkStateReceiver(target);
  }

  @Override
  public void inject(SWLoginReceiver target) {
    injectSWLoginReceiver(target);
  }

  @Override
  public void inject(MainActivityViewModel target) {
    injectMainActivityViewModel(target);
  }

  @Override
  public void inject(LoginViewModel target) {
    injectLoginViewModel(target);
  }

  @Override
  public void inject(WebPageFragment target) {
    injectWebPageFragment(target);
  }

  @Override
  public void inject(GCMDownloadService target) {
    injectGCMDownloadService(target);
  }

  @Override
  public void inject(JobDownloadService target) {
    injectJobDownloadService(target);
  }

  @Override
  public void inject(GCMUploadService target) {
    injectGCMUploadService(target);
  }

  @Override
  public void inject(JobUploadService target) {
    injectJobUploadService(target);
  }

  @Override
  public void inject(AlarmDownloadService target) {
    injectAlarmDownloadService(target);
  }

  @Override
  public void inject(JSSyncConnection jsSyncConnection) {
    injectJSSyncConnection(jsSyncConnection);
  }

  @Override
  public void inject(JSDBConnection jsdbConnection) {
    injectJSDBConnection(jsdbConnection);
  }

  @Override
  public void inject(NewsPageImpl newsPageImpl) {
    injectNewsPageImpl(newsPageImpl);
  }

  @Override
  public void inject(DevelopActivity target) {
    injectDevelopActivity(target);
  }

  @Override
  public void inject(NavigationDrawerFragment target) {
    injectNavigationDrawerFragment(target);
  }

  /**
   * DataController is set before DataSync; since DataSync is built from the same cached
   * DataController provider, both fields end up referring to one shared graph.
   */
  private NetworkStateReceiver injectNetworkStateReceiver(NetworkStateReceiver instance) {
    NetworkStateReceiver_MembersInjector.injectMDataController(
        instance, provideDataControllerProvider.get());
    NetworkStateReceiver_MembersInjector.injectMDataSync(instance, provideDataSyncProvider.get());
    return instance;
  }

  /**
   * Same two bindings as NetworkStateReceiver, so both receivers hold the same DataController and
   * DataSync objects.
   */
  private SWLoginReceiver injectSWLoginReceiver(SWLoginReceiver instance) {
    SWLoginReceiver_MembersInjector.injectMDataController(
        instance, provideDataControllerProvider.get());
    SWLoginReceiver_MembersInjector.injectMDataSync(instance, provideDataSyncProvider.get());
    return instance;
  }

  /**
   * Four singletons are injected; each helper returns its argument only for chaining, and the
   * public inject methods ignore that value.
   */
  private MainActivityViewModel injectMainActivityViewModel(MainActivityViewModel instance) {
    MainActivityViewModel_MembersInjector.injectAppUtils(instance, provideAppUtilsProvider.get());
    MainActivityViewModel_MembersInjector.injectPrefs(instance, providePreferencesProvider.get());
    MainActivityViewModel_MembersInjector.injectDataSync(instance, provideDataSyncProvider.get());
    MainActivityViewModel_MembersInjector.injectDataController(
        instance, provideDataControllerProvider.get());
    return instance;
  }

  private LoginViewModel injectLoginViewModel(LoginViewModel instance) {
    LoginViewModel_MembersInjector.injectPrefs(instance, providePreferencesProvider.get());
    // A new AppExecutors is made for each LoginViewModel rather than taken from a cached provider,
    // so two view models never share one.
    LoginViewModel_MembersInjector.injectAppExecutors(instance, new AppExecutors());
    return instance;
  }

  /**
   * WebPageFragment receives five bindings, the widest set here; this call creates
   * WebViewAssistant if no earlier injection did.
   */
  private WebPageFragment injectWebPageFragment(WebPageFragment instance) {
    WebPageFragment_MembersInjector.injectMDataSync(instance, provideDataSyncProvider.get());
    WebPageFragment_MembersInjector.injectMDataController(
        instance, provideDataControllerProvider.get());
    WebPageFragment_MembersInjector.injectMWebViewAssistant(
        instance, provideWebViewAssistantProvider.get());
    WebPageFragment_MembersInjector.injectMGmBroadcast(instance, provideGMBroadcastProvider.get());
    WebPageFragment_MembersInjector.injectPrefs(instance, providePreferencesProvider.get());
    return instance;
  }

  /**
   * GCMDownloadService, JobDownloadService, GCMUploadService, JobUploadService and
   * AlarmDownloadService each need only DataSync, so they all share the one instance held by
   * provideDataSyncProvider.
   */
  private GCMDownloadService injectGCMDownloadService(GCMDownloadService instance) {
    GCMDownloadService_MembersInjector.injectMDataSync(instance, provideDataSyncProvider.get());
    return instance;
  }

  private JobDownloadService injectJobDownloadService(JobDownloadService instance) {
    JobDownloadService_MembersInjector.injectMDataSync(instance, provideDataSyncProvider.get());
    return instance;
  }

  private GCMUploadService injectGCMUploadService(GCMUploadService instance) {
    GCMUploadService_MembersInjector.injectMDataSync(instance, provideDataSyncProvider.get());
    return instance;
  }

  private JobUploadService injectJobUploadService(JobUploadService instance) {
    JobUploadService_MembersInjector.injectMDataSync(instance, provideDataSyncProvider.get());
    return instance;
  }

  private AlarmDownloadService injectAlarmDownloadService(AlarmDownloadService instance) {
    AlarmDownloadService_MembersInjector.injectMDataSync(instance, provideDataSyncProvider.get());
    return instance;
  }

  private JSSyncConnection injectJSSyncConnection(JSSyncConnection instance) {
    JSSyncConnection_MembersInjector.injectMDataSync(instance, provideDataSyncProvider.get());
    JSSyncConnection_MembersInjector.injectMPrefs(instance, providePreferencesProvider.get());
    return instance;
  }

  /**
   * JSDBConnection receives the DbContentProvider directly rather than going through
   * DataController.
   */
  private JSDBConnection injectJSDBConnection(JSDBConnection instance) {
    JSDBConnection_MembersInjector.injectMContentProvider(
        instance, provideDbContentProvider.get());
    return instance;
  }

  /**
   * NewsPageImpl gets Prefs and ReportController, the latter being the same instance DataSync is
   * built with.
   */
  private NewsPageImpl injectNewsPageImpl(NewsPageImpl instance) {
    NewsPageImpl_MembersInjector.injectMPrefs(instance, providePreferencesProvider.get());
    NewsPageImpl_MembersInjector.injectMReportController(
        instance, provideReportControllerProvider.get());
    return instance;
  }

  /**
   * DevelopActivity and NavigationDrawerFragment both receive GMBroadcast and WebViewAssistant, so
   * they see the same instances as WebPageFragment.
   */
  private DevelopActivity injectDevelopActivity(DevelopActivity instance) {
    DevelopActivity_MembersInjector.injectMGmBroadcast(instance, provideGMBroadcastProvider.get());
    DevelopActivity_MembersInjector.injectMWebViewAssistant(
        instance, provideWebViewAssistantProvider.get());
    return instance;
  }

  private NavigationDrawerFragment injectNavigationDrawerFragment(
      NavigationDrawerFragment instance) {
    NavigationDrawerFragment_MembersInjector.injectWebViewAssistant(
        instance, provideWebViewAssistantProvider.get());
    NavigationDrawerFragment_MembersInjector.injectAppBroadcast(
        instance, provideGMBroadcastProvider.get());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * A null module is rejected here with a NullPointerException rather than at build time.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Throws IllegalStateException if appModule was never set, so a component can't exist without
     * its module.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
