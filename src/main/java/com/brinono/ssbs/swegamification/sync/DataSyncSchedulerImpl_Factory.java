/*
 * Dagger factory for DataSyncSchedulerImpl. get pulls a Context and Prefs from the providers on
 * each call and returns a new instance every time. create only wraps the providers, and
 * newInstance takes the dependencies directly without any provider.
 */
package com.brinono.ssbs.swegamification.sync;

import android.content.Context;

import com.brinono.ssbs.swegamification.preferences.Prefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataSyncSchedulerImpl_Factory implements Factory<DataSyncSchedulerImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<Prefs> prefsProvider;

  public DataSyncSchedulerImpl_Factory(
      Provider<Context> contextProvider, Provider<Prefs> prefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DataSyncSchedulerImpl get() {
    return new DataSyncSchedulerImpl(contextProvider.get(), prefsProvider.get());
  }

  public static DataSyncSchedulerImpl_Factory create(
      Provider<Context> contextProvider, Provider<Prefs> prefsProvider) {
    return new DataSyncSchedulerImpl_Factory(contextProvider, prefsProvider);
  }

  public static DataSyncSchedulerImpl newInstance(Context context, Prefs prefs) {
    return new DataSyncSchedulerImpl(context, prefs);
  }
}
