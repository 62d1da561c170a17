/*
 * Hands out ApplicationLifecycleHandler objects by calling
 * AppModule.provideApplicationLifecycleHandler. That method needs no graph inputs because the
 * lifecycle is stored in the module.
 */
package com.brinono.ssbs.swegamification.di;

import com.brinono.ssbs.swegamification.ApplicationLifecycleHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unused")
public final class AppModule_ProvideApplicationLifecycleHandlerFactory
        implements Factory<ApplicationLifecycleHandler> {

    private final AppModule module;

    public AppModule_ProvideApplicationLifecycleHandlerFactory(AppModule module) {
        this.module = module;
    }

    public static AppModule_ProvideApplicationLifecycleHandlerFactory create(
            AppModule module) {
        return new AppModule_ProvideApplicationLifecycleHandlerFactory(module);
    }

    @Override
    public ApplicationLifecycleHandler get() {
        // Caches nothing, so each call wraps the module's lifecycle in a new handler.
        return provideApplicationLifecycleHandler(module);
    }

    /**
     * Rejects a null result from the module with the message below.
     */
    public static ApplicationLifecycleHandler provideApplicationLifecycleHandler(
            AppModule instance) {
        return Preconditions.checkNotNull(
                instance.provideApplicationLifecycleHandler(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
