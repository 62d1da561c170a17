/*
 * Supplies WebViewContentState objects by calling AppModule.provideWebViewContentState, which
 * takes no inputs.
 */
package com.brinono.ssbs.swegamification.di;

import com.brinono.ssbs.swegamification.WebViewContentState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unused")
public final class AppModule_ProvideWebViewContentStateFactory
        implements Factory<WebViewContentState> {

    private final AppModule module;

    public AppModule_ProvideWebViewContentStateFactory(AppModule module) {
        this.module = module;
    }

    public static AppModule_ProvideWebViewContentStateFactory create(AppModule module) {
        return new AppModule_ProvideWebViewContentStateFactory(module);
    }

    @Override
    public WebViewContentState get() {
        // Each call creates a new WebViewContentState. Sharing one instance between its consumers
        // relies on the caching around this factory.
        return provideWebViewContentState(module);
    }

    /**
     * Fails with the message below if the module returns null.
     */
    public static WebViewContentState provideWebViewContentState(AppModule instance) {
        return Preconditions.checkNotNull(
                instance.provideWebViewContentState(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
