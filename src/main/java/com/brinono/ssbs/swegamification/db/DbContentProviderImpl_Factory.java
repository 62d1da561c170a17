/*
 * Supplies DbContentProviderImpl instances to Dagger. Each get call reads the Context from the
 * injected Provider and builds a new instance, so no instance is shared between calls.
 */
package com.brinono.ssbs.swegamification.db;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DbContentProviderImpl_Factory implements Factory<DbContentProviderImpl> {
  private final Provider<Context> contextProvider;

  public DbContentProviderImpl_Factory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public DbContentProviderImpl get() {  
    return new DbContentProviderImpl(contextProvider.get());
  }

  /**
   * create only stores the Provider; the Context is not resolved until get is called. newInstance
   * builds directly from a Context without a Provider.
   */
  public static DbContentProviderImpl_Factory create(Provider<Context> contextProvider) {  
    return new DbContentProviderImpl_Factory(contextProvider);
  }

  /** Proxies {@link DbContentProviderImpl#DbContentProviderImpl(Context)}. */
  public static DbContentProviderImpl newInstance(Context context) {  
    return new DbContentProviderImpl(context);
  }
}
