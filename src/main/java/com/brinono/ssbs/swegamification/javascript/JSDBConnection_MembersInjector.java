/*
 * Fills the package-visible mContentProvider field of JSDBConnection from a Provider.
 * injectMembers fetches one DbContentProvider per call and assigns it through the static helper,
 * which can also be called directly with an instance already in hand. create only wraps the
 * Provider, so nothing is fetched until injection happens.
 */
package com.brinono.ssbs.swegamification.javascript;

import com.brinono.ssbs.swegamification.db.DbContentProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class JSDBConnection_MembersInjector implements MembersInjector<JSDBConnection> {
  private final Provider<DbContentProvider> mContentProvider;

  public JSDBConnection_MembersInjector(Provider<DbContentProvider> mContentProviderProvider) {
    this.mContentProvider = mContentProviderProvider;
  }

  public static MembersInjector<JSDBConnection> create(
      Provider<DbContentProvider> mContentProviderProvider) {
    return new JSDBConnection_MembersInjector(mContentProviderProvider);
  }

  @Override
  public void injectMembers(JSDBConnection instance) {
    injectMContentProvider(instance, mContentProvider.get());
  }

  public static void injectMContentProvider(
      JSDBConnection instance, DbContentProvider mContentProvider) {
    instance.mContentProvider = mContentProvider;
  }
}
