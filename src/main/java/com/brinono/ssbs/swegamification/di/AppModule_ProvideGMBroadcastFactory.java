/*
 * Supplies GMBroadcast objects by feeding a Context from its provider into
 * AppModule.provideGMBroadcast.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AppModule_ProvideGMBroadcastFactory implements Factory<GMBroadcast> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    public AppModule_ProvideGMBroadcastFactory(
            AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideGMBroadcastFactory create(
            AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideGMBroadcastFactory(module, contextProvider);
    }

    @Override
    public GMBroadcast get() {
        // Fetches the Context anew on each call, so each call also builds a new GMBroadcast.
        return provideGMBroadcast(module, contextProvider.get());
    }

    /**
     * Static path for callers that already hold a Context. A null result from the module is turned
     * into a failure carrying the message below.
     */
    public static GMBroadcast provideGMBroadcast(AppModule instance, Context applicationContext) {
        return Preconditions.checkNotNull(
                instance.provideGMBroadcast(applicationContext),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
