/*
 * Supplies ReportController objects by passing a Context from its provider to
 * AppModule.provideReportController.
 */
package com.brinono.ssbs.swegamification.di;

import android.content.Context;

import com.brinono.ssbs.swegamification.report.ReportController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AppModule_ProvideReportControllerFactory
        implements Factory<ReportController> {

    private final AppModule module;

    private final Provider<Context> contextProvider;

    public AppModule_ProvideReportControllerFactory(
            AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideReportControllerFactory create(
            AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideReportControllerFactory(module, contextProvider);
    }

    @Override
    public ReportController get() {
        // Each call builds a separate ReportController. Any sharing between consumers has to come
        // from whatever wraps this factory, not from this class.
        return provideReportController(module, contextProvider.get());
    }

    /**
     * Static form for callers that already hold a Context. A null returned by the module is
     * rejected with the message below.
     */
    public static ReportController provideReportController(
            AppModule instance, Context applicationContext) {
        return Preconditions.checkNotNull(
                instance.provideReportController(applicationContext),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
