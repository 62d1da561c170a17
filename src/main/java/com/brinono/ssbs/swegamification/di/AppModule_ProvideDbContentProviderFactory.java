/*
 * Supplies DbContentProvider instances by passing a Context from its provider to
 * AppModule.provideDbContentProvider. That method returns a DbContentProviderImpl typed as the
 * interface.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.db.DbContentProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AppModule_ProvideDbContentProviderFactory
        implements Factory<DbContentProvider> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    public AppModule_ProvideDbContentProviderFactory(
            AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideDbContentProviderFactory create(
            AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideDbContentProviderFactory(module, contextProvider);
    }

    @Override
    public DbContentProvider get() {
        // No caching here: every call yields a fresh DbContentProviderImpl from the module, built
        // with the Context fetched in this call.
        return provideDbContentProvider(module, contextProvider.get());
    }

    /**
     * Fails with the message below if the module method returns null.
     */
    public static DbContentProvider provideDbContentProvider(
            AppModule instance, Context applicationContext) {
        return Preconditions.checkNotNull(
                instance.provideDbContentProvider(applicationContext),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
