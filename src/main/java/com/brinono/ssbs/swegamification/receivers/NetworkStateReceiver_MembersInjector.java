/*
 * Sets the two injected fields of a NetworkStateReceiver from providers held since construction.
 * Each injectMembers call pulls one value from each provider, so every injection gets whatever the
 * providers hand out at that moment. The static helpers assign a single field directly and rely on
 * the fields being package-visible.
 */
package com.brinono.ssbs.swegamification.receivers;

import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.sync.DataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetworkStateReceiver_MembersInjector implements MembersInjector<NetworkStateReceiver> {
  private final Provider<DataController> mDataControllerProvider;

  private final Provider<DataSync> mDataSyncProvider;

  public NetworkStateReceiver_MembersInjector(Provider<DataController> mDataControllerProvider,
      Provider<DataSync> mDataSyncProvider) {
    this.mDataControllerProvider = mDataControllerProvider;
    this.mDataSyncProvider = mDataSyncProvider;
  }

  public static MembersInjector<NetworkStateReceiver> create(
      Provider<DataController> mDataControllerProvider,
      Provider<DataSync> mDataSyncProvider) {
    return new NetworkStateReceiver_MembersInjector(mDataControllerProvider, mDataSyncProvider);
  }

  @Override
  public void injectMembers(NetworkStateReceiver instance) {
    // The controller is assigned before the sync object, and both are set before injectMembers
    // returns.
    injectMDataController(instance, mDataControllerProvider.get());
    injectMDataSync(instance, mDataSyncProvider.get());
  }

  public static void injectMDataController(NetworkStateReceiver instance, DataController mDataController) {
    instance.mDataController = mDataController;
  }

  public static void injectMDataSync(NetworkStateReceiver instance, DataSync mDataSync) {
    instance.mDataSync = mDataSync;
  }
}
