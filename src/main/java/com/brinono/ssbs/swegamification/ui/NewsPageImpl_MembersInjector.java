/*
 * Sets the two injected fields of NewsPageImpl for Dagger. Providers are kept from construction,
 * and each injectMembers call fetches one value from each Provider. Static setters write those
 * values straight into the fields and can also be used on their own. NewsPageImpl asks for
 * injection in its constructor, so both fields are ready before any page callback.
 */
package com.brinono.ssbs.swegamification.ui;

import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.report.ReportController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsPageImpl_MembersInjector implements MembersInjector<NewsPageImpl> {
  private final Provider<Prefs> mPrefsProvider;

  private final Provider<ReportController> mReportControllerProvider;

  public NewsPageImpl_MembersInjector(
      Provider<Prefs> mPrefsProvider, Provider<ReportController> mReportControllerProvider) {
    this.mPrefsProvider = mPrefsProvider;
    this.mReportControllerProvider = mReportControllerProvider;
  }

  public static MembersInjector<NewsPageImpl> create(
      Provider<Prefs> mPrefsProvider, Provider<ReportController> mReportControllerProvider) {
    return new NewsPageImpl_MembersInjector(mPrefsProvider, mReportControllerProvider);
  }

  @Override
  public void injectMembers(NewsPageImpl instance) {
    // Prefs is set before ReportController, so a failing Provider for Prefs leaves both fields
    // unset.
    injectMPrefs(instance, mPrefsProvider.get());
    injectMReportController(instance, mReportControllerProvider.get());
  }

  public static void injectMPrefs(NewsPageImpl instance, Prefs mPrefs) {
    instance.mPrefs = mPrefs;
  }

  public static void injectMReportController(
      NewsPageImpl instance, ReportController mReportController) {
    instance.mReportController = mReportController;
  }
}
