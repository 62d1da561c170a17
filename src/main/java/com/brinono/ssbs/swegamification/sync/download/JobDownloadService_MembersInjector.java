/*
 * Fills the mDataSync field of a JobDownloadService from a DataSync provider. create wraps a
 * provider in a new injector, and injectMembers passes the provider's instance to the static
 * setter.
 */
package com.brinono.ssbs.swegamification.sync.download;

import com.brinono.ssbs.swegamification.sync.DataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JobDownloadService_MembersInjector implements MembersInjector<JobDownloadService> {

  private final Provider<DataSync> mDataSyncProvider;
  
   public JobDownloadService_MembersInjector(Provider<DataSync> mDataSyncProvider) {  
    this.mDataSyncProvider = mDataSyncProvider;
   }

  public static MembersInjector<JobDownloadService> create(Provider<DataSync> mDataSyncProvider) {  
    return new JobDownloadService_MembersInjector(mDataSyncProvider);
   }

  @Override
  public void injectMembers(JobDownloadService instance) {  
    // The provider is queried on each call, so every injected job service gets the value the
    // provider returns at that moment.
    injectMDataSync(instance, mDataSyncProvider.get());
  }

  public static void injectMDataSync(JobDownloadService instance, DataSync mDataSync) {  
    instance.mDataSync = mDataSync;
   }
}
