/*
 * Produces DataController objects from AppModule by gathering the four inputs that the module
 * method needs. The constructor and create() only store the module and the providers. get()
 * resolves the providers in the order context, prefs, content provider, content state, then passes
 * the values to the static provideDataController. That method delegates to the module and rejects
 * a null result.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.WebViewContentState;
import com.brinono.ssbs.swegamification.db.DbContentProvider;
import com.brinono.ssbs.swegamification.preferences.Prefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AppModule_ProvideDataControllerFactory implements Factory<DataController> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    private final Provider<Prefs> prefsProvider;

    /**
     * Supplies the DbContentProvider argument, not a Context or Prefs.
     */
    private final Provider<DbContentProvider> contentProvider;

    private final Provider<WebViewContentState> contentStateProvider;

    public AppModule_ProvideDataControllerFactory(
            AppModule module,
            Provider<Context> contextProvider,
            Provider<Prefs> prefsProvider,
            Provider<DbContentProvider> contentProvider,
            Provider<WebViewContentState> contentStateProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
        this.contentProvider = contentProvider;
        this.contentStateProvider = contentStateProvider;
    }

    public static AppModule_ProvideDataControllerFactory create(
            AppModule module,
            Provider<Context> contextProvider,
            Provider<Prefs> prefsProvider,
            Provider<DbContentProvider> contentProvider,
            Provider<WebViewContentState> contentStateProvider) {
        return new AppModule_ProvideDataControllerFactory(
                module, contextProvider, prefsProvider, contentProvider, contentStateProvider);
    }

    @Override
    public DataController get() {
        // Every call fetches all four dependencies again, and the module builds a new
        // DataController. Whether the dependencies themselves are shared between calls depends
        // only on the providers passed in.
        return provideDataController(
                module,
                contextProvider.get(),
                prefsProvider.get(),
                contentProvider.get(),
                contentStateProvider.get());
    }

    /**
     * Callable without any provider when the four arguments are already at hand, in the same order
     * that AppModule.provideDataController declares them.
     */
    public static DataController provideDataController(
            AppModule instance,
            Context applicationContext,
            Prefs prefs,
            DbContentProvider dbContentProvider,
            WebViewContentState webViewContentState) {
        return Preconditions.checkNotNull(
                instance.provideDataController(
                        applicationContext, prefs, dbContentProvider, webViewContentState),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
