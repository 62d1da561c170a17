/*
 * Fills the DataController and DataSync fields of an SWLoginReceiver. The providers are stored
 * once, and each injectMembers call asks both for a value and writes it straight into the
 * receiver's package-visible fields. The static helpers can also set those fields one at a time.
 */
package com.brinono.ssbs.swegamification.receivers;

import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.sync.DataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SWLoginReceiver_MembersInjector implements MembersInjector<SWLoginReceiver> {
  private final Provider<DataController> mDataControllerProvider;

  private final Provider<DataSync> mDataSyncProvider;

  public SWLoginReceiver_MembersInjector(Provider<DataController> mDataControllerProvider,
      Provider<DataSync> mDataSyncProvider) {
    this.mDataControllerProvider = mDataControllerProvider;
    this.mDataSyncProvider = mDataSyncProvider;
  }

  public static MembersInjector<SWLoginReceiver> create(
      Provider<DataController> mDataControllerProvider, Provider<DataSync> mDataSyncProvider) {
    return new SWLoginReceiver_MembersInjector(mDataControllerProvider, mDataSyncProvider);
  }

  @Override
  public void injectMembers(SWLoginReceiver instance) {
    // get is called on each provider every time, so the providers' scoping decides whether
    // receivers share instances.
    injectMDataController(instance, mDataControllerProvider.get());
    injectMDataSync(instance, mDataSyncProvider.get());
  }

  public static void injectMDataController(SWLoginReceiver instance, DataController mDataController) {
    instance.mDataController = mDataController;
  }

  public static void injectMDataSync(SWLoginReceiver instance, DataSync mDataSync) {
    instance.mDataSync = mDataSync;
  }
}
