/*
 * Turns a Context provider into Prefs instances by way of AppModule.providePreferences.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.preferences.Prefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AppModule_ProvidePreferencesFactory implements Factory<Prefs> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    public AppModule_ProvidePreferencesFactory(
            AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvidePreferencesFactory create(
            AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvidePreferencesFactory(module, contextProvider);
    }

    @Override
    public Prefs get() {
        // Holds no instance between calls: each get() asks for the Context again, and the module
        // constructs a new Prefs around it.
        return providePreferences(module, contextProvider.get());
    }

    /**
     * Lets callers with a Context in hand skip the provider. A null from the module fails with the
     * message below.
     */
    public static Prefs providePreferences(AppModule instance, Context applicationContext) {
        return Preconditions.checkNotNull(
                instance.providePreferences(applicationContext),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
