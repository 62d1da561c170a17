/*
 * Fills the four injected fields of a MainActivityViewModel under Dagger's MembersInjector
 * contract. Each Provider is kept from construction. Every injectMembers call asks each Provider
 * for a value and hands it to the matching static setter, which writes straight into the view
 * model's field. The static setters can also be called on their own to set a single dependency by
 * hand.
 */
package com.brinono.ssbs.swegamification.ui;

import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.utils.AppUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivityViewModel_MembersInjector implements MembersInjector<MainActivityViewModel> {
  private final Provider<AppUtils> appUtilsProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<DataSync> dataSyncProvider;

  private final Provider<DataController> dataControllerProvider;

  /**
   * Providers are stored as given and read only when injectMembers runs, so a Provider's scoping
   * decides whether repeated injections share one instance.
   */
  public MainActivityViewModel_MembersInjector(Provider<AppUtils> appUtilsProvider,
      Provider<Prefs> prefsProvider, Provider<DataSync> dataSyncProvider,
      Provider<DataController> dataControllerProvider) {
    this.appUtilsProvider = appUtilsProvider;
    this.prefsProvider = prefsProvider;
    this.dataSyncProvider = dataSyncProvider;
    this.dataControllerProvider = dataControllerProvider;
  }

  public static MembersInjector<MainActivityViewModel> create(
      Provider<AppUtils> appUtilsProvider,
      Provider<Prefs> prefsProvider,
      Provider<DataSync> dataSyncProvider,
      Provider<DataController> dataControllerProvider) {
    return new MainActivityViewModel_MembersInjector(
        appUtilsProvider, prefsProvider, dataSyncProvider, dataControllerProvider);
  }

  @Override
  public void injectMembers(MainActivityViewModel instance) {
    // Fields are set in the order AppUtils, Prefs, DataSync, DataController; a Provider that
    // throws leaves every later field unset.
    injectAppUtils(instance, appUtilsProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectDataSync(instance, dataSyncProvider.get());
    injectDataController(instance, dataControllerProvider.get());
  }

  public static void injectAppUtils(MainActivityViewModel instance, AppUtils appUtils) {
    instance.appUtils = appUtils;
  }

  public static void injectPrefs(MainActivityViewModel instance, Prefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectDataSync(MainActivityViewModel instance, DataSync dataSync) {
    instance.dataSync = dataSync;
  }

  public static void injectDataController(MainActivityViewModel instance,
      DataController dataController) {
    instance.dataController = dataController;
  }
}
