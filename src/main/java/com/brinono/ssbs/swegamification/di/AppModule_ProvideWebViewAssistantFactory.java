/*
 * Produces WebViewAssistant objects through AppModule.provideWebViewAssistant, which needs a
 * Context and a WebViewContentState. Both inputs come from providers passed in at construction.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.WebViewAssistant;
import com.brinono.ssbs.swegamification.WebViewContentState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AppModule_ProvideWebViewAssistantFactory
        implements Factory<WebViewAssistant> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    /**
     * The same kind of source that the DataController factory uses for its content state. The
     * assistant and the controller share one state object only if the providers handed to both
     * factories return the same instance.
     */
    private final Provider<WebViewContentState> contentStateProvider;

    public AppModule_ProvideWebViewAssistantFactory(
            AppModule module,
            Provider<Context> contextProvider,
            Provider<WebViewContentState> contentStateProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.contentStateProvider = contentStateProvider;
    }

    public static AppModule_ProvideWebViewAssistantFactory create(
            AppModule module,
            Provider<Context> contextProvider,
            Provider<WebViewContentState> contentStateProvider) {
        return new AppModule_ProvideWebViewAssistantFactory(
                module, contextProvider, contentStateProvider);
    }

    @Override
    public WebViewAssistant get() {
        // Asks for the context and then the content state on each call, and the module builds a
        // new WebViewAssistant from them.
        return provideWebViewAssistant(
                module, contextProvider.get(), contentStateProvider.get());
    }

    /**
     * Directly callable with ready values. A null result from the module is rejected with the
     * message below.
     */
    public static WebViewAssistant provideWebViewAssistant(
            AppModule instance,
            Context applicationContext,
            WebViewContentState webViewContentState) {
        return Preconditions.checkNotNull(
                instance.provideWebViewAssistant(applicationContext, webViewContentState),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
