/*
 * Fills the mDataSync field of an AlarmDownloadService from a DataSync provider. create wraps a
 * provider in a new injector, and injectMembers passes the provider's instance to the static
 * setter.
 */
package com.brinono.ssbs.swegamification.sync.download;

import com.brinono.ssbs.swegamification.sync.DataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmDownloadService_MembersInjector implements MembersInjector<AlarmDownloadService> {

  private final Provider<DataSync> mDataSyncProvider;
  
   public AlarmDownloadService_MembersInjector(Provider<DataSync> mDataSyncProvider) {  
    this.mDataSyncProvider = mDataSyncProvider;
   }

  public static MembersInjector<AlarmDownloadService> create(Provider<DataSync> mDataSyncProvider) {  
    return new AlarmDownloadService_MembersInjector(mDataSyncProvider);
   }

  @Override
  public void injectMembers(AlarmDownloadService instance) {  
    // A fresh get() happens on each call, so each injected service receives whatever the provider
    // returns at that moment.
    injectMDataSync(instance, mDataSyncProvider.get());
  }

  public static void injectMDataSync(AlarmDownloadService instance, DataSync mDataSync) {  
    instance.mDataSync = mDataSync;
   }
}
