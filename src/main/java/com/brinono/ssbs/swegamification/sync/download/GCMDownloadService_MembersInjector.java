/*
 * Fills the mDataSync field of a GCMDownloadService from a DataSync provider. create wraps a
 * provider in a new injector, and injectMembers passes the provider's instance to the static
 * setter.
 */
package com.brinono.ssbs.swegamification.sync.download;

import com.brinono.ssbs.swegamification.sync.DataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GCMDownloadService_MembersInjector implements MembersInjector<GCMDownloadService> {

  private final Provider<DataSync> mDataSyncProvider;
  
   public GCMDownloadService_MembersInjector(Provider<DataSync> mDataSyncProvider) {  
    this.mDataSyncProvider = mDataSyncProvider;
   }

  public static MembersInjector<GCMDownloadService> create(Provider<DataSync> mDataSyncProvider) {  
    return new GCMDownloadService_MembersInjector(mDataSyncProvider);
   }

  @Override
  public void injectMembers(GCMDownloadService instance) {  
    // The provider is queried on each call, so every injected service gets the value the provider
    // returns at that moment.
    injectMDataSync(instance, mDataSyncProvider.get());
  }

  public static void injectMDataSync(GCMDownloadService instance, DataSync mDataSync) {  
    instance.mDataSync = mDataSync;
   }
}
