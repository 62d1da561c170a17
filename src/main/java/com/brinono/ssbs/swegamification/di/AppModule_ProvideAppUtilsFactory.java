/*
 * Builds AppUtils on demand by taking a Context from its provider and calling
 * AppModule.provideAppUtils.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.utils.AppUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AppModule_ProvideAppUtilsFactory implements Factory<AppUtils> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    public AppModule_ProvideAppUtilsFactory(
            AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideAppUtilsFactory create(
            AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideAppUtilsFactory(module, contextProvider);
    }

    @Override
    public AppUtils get() {
        // Keeps no instance: each call fetches the Context again and runs the module method, which
        // constructs a new AppUtils.
        return provideAppUtils(module, contextProvider.get());
    }

    /**
     * Static entry for callers that already hold a Context. A null from the module method fails
     * here with the message below instead of being returned.
     */
    public static AppUtils provideAppUtils(AppModule instance, Context applicationContext) {
        return Preconditions.checkNotNull(
                instance.provideAppUtils(applicationContext),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
