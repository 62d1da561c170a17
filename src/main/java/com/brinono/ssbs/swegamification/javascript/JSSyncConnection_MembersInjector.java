/*
 * Fills JSSyncConnection's two package-visible fields from Dagger Providers. create builds the
 * injector from the two providers, and injectMembers asks each provider for a value at the moment
 * of injection and assigns it through the static setters. Those setters can also be called
 * directly to set one field alone.
 */
package com.brinono.ssbs.swegamification.javascript;

import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.sync.DataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JSSyncConnection_MembersInjector implements MembersInjector<JSSyncConnection> {
  private final Provider<DataSync> mDataSyncProvider;

  private final Provider<Prefs> mPrefsProvider;

  public JSSyncConnection_MembersInjector(Provider<DataSync> mDataSyncProvider, Provider<Prefs> mPrefsProvider) {
    this.mDataSyncProvider = mDataSyncProvider;
    this.mPrefsProvider = mPrefsProvider;
  }

  public static MembersInjector<JSSyncConnection> create(Provider<DataSync> mDataSyncProvider, Provider<Prefs> mPrefsProvider) {
    return new JSSyncConnection_MembersInjector(mDataSyncProvider, mPrefsProvider);
  }

  @Override
  public void injectMembers(JSSyncConnection instance) {
    // get() is called on every injection, so whether instances share a DataSync or Prefs depends
    // on the provider's scope, not on this class.
    injectMDataSync(instance, mDataSyncProvider.get());
    injectMPrefs(instance, mPrefsProvider.get());
  }

  /**
   * Plain field assignment; it works only because the target field is not private.
   */
  public static void injectMDataSync(JSSyncConnection instance, DataSync mDataSync) {
    instance.mDataSync = mDataSync;
  }

  public static void injectMPrefs(JSSyncConnection instance, Prefs mPrefs) {
    instance.mPrefs = mPrefs;
  }
}
