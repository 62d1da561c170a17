/*
 * Adapts the module's Context method to a Dagger Factory: get and the static provideAppContext
 * both call the module each time and reject a null result.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Wraps the module's Context method. It does no caching, so single-instance behaviour comes from
 * the surrounding scoped provider.
 */
@SuppressWarnings("unused")
public final class AppModule_ProvideAppContextFactory implements Factory<Context> {

    private final AppModule module;

    public AppModule_ProvideAppContextFactory(AppModule module) {
        this.module = module;
    }

    public static AppModule_ProvideAppContextFactory create(AppModule module) {
        return new AppModule_ProvideAppContextFactory(module);
    }

    @Override
    public Context get() {
        return provideAppContext(module);
    }

    public static Context provideAppContext(AppModule instance) {
        // checkNotNull throws a NullPointerException with this message when the module returns
        // null, so callers never receive a null Context.
        return Preconditions.checkNotNull(
                instance.provideAppContext(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
