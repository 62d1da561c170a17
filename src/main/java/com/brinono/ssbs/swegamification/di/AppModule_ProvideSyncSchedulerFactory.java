/*
 * Produces DataSyncScheduler objects through AppModule.provideSyncScheduler, which builds a
 * DataSyncSchedulerImpl from a Context and Prefs. Both values are taken from providers given at
 * construction.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.sync.DataSyncScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AppModule_ProvideSyncSchedulerFactory
        implements Factory<DataSyncScheduler> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    private final Provider<Prefs> prefsProvider;

    public AppModule_ProvideSyncSchedulerFactory(
            AppModule module,
            Provider<Context> contextProvider,
            Provider<Prefs> prefsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
    }

    public static AppModule_ProvideSyncSchedulerFactory create(
            AppModule module,
            Provider<Context> contextProvider,
            Provider<Prefs> prefsProvider) {
        return new AppModule_ProvideSyncSchedulerFactory(module, contextProvider, prefsProvider);
    }

    @Override
    public DataSyncScheduler get() {
        // Pulls the context and then prefs on each call, so every result is a new scheduler built
        // from whatever those providers return at that moment.
        return provideSyncScheduler(module, contextProvider.get(), prefsProvider.get());
    }

    /**
     * Keeps the module's parameter order of context then prefs. A null from the module fails with
     * the message below rather than reaching the caller.
     */
    public static DataSyncScheduler provideSyncScheduler(
            AppModule instance, Context applicationContext, Prefs prefs) {
        return Preconditions.checkNotNull(
                instance.provideSyncScheduler(applicationContext, prefs),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
