/*
 * Fills the mDataSync field of a JobUploadService from a DataSync provider. create wraps a
 * provider in a new injector, and injectMembers passes the provider's instance to the static
 * setter.
 */
package com.brinono.ssbs.swegamification.sync.upload;

import com.brinono.ssbs.swegamification.sync.DataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JobUploadService_MembersInjector implements MembersInjector<JobUploadService> {

  private final Provider<DataSync> mDataSyncProvider;
  
   public JobUploadService_MembersInjector(Provider<DataSync> mDataSyncProvider) {  
    this.mDataSyncProvider = mDataSyncProvider;
   }

  public static MembersInjector<JobUploadService> create(Provider<DataSync> mDataSyncProvider) {  
    return new JobUploadService_MembersInjector(mDataSyncProvider);
   }

  @Override
  public void injectMembers(JobUploadService instance) {  
    // The provider is queried on each call, so every injected job service gets the value the
    // provider returns then.
    injectMDataSync(instance, mDataSyncProvider.get());
  }

  public static void injectMDataSync(JobUploadService instance, DataSync mDataSync) {  
    instance.mDataSync = mDataSync;
   }
}
