/*
 * Fills the mDataSync field of a GCMUploadService from a DataSync provider. create wraps a
 * provider in a new injector, and injectMembers passes the provider's instance to the static
 * setter.
 */
package com.brinono.ssbs.swegamification.sync.upload;

import com.brinono.ssbs.swegamification.sync.DataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GCMUploadService_MembersInjector implements MembersInjector<GCMUploadService> {

  private final Provider<DataSync> mDataSyncProvider;
  
   public GCMUploadService_MembersInjector(Provider<DataSync> mDataSyncProvider) {  
    this.mDataSyncProvider = mDataSyncProvider;
   }

  public static MembersInjector<GCMUploadService> create(Provider<DataSync> mDataSyncProvider) {  
    return new GCMUploadService_MembersInjector(mDataSyncProvider);
   }

  @Override
  public void injectMembers(GCMUploadService instance) {  
    // The provider is queried on each call, so every injected service gets the value the provider
    // returns then.
    injectMDataSync(instance, mDataSyncProvider.get());
  }

  public static void injectMDataSync(GCMUploadService instance, DataSync mDataSync) {  
    instance.mDataSync = mDataSync;
   }
}
