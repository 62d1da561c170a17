/*
 * Assigns LoginViewModel's injected fields from providers: injectMembers asks each provider for a
 * value and sets prefs and then appExecutors directly, which is why those fields are
 * package-private. The static inject methods let a caller set one field without going through a
 * provider.
 */
package com.brinono.ssbs.swegamification.ui.login;

import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.utils.AppExecutors;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginViewModel_MembersInjector
    implements MembersInjector<LoginViewModel> {

  private final Provider<Prefs> prefsProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  public LoginViewModel_MembersInjector(Provider<Prefs> prefsProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    this.prefsProvider = prefsProvider;
    this.appExecutorsProvider = appExecutorsProvider;
  }

  public static MembersInjector<LoginViewModel> create(Provider<Prefs> prefsProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    return new LoginViewModel_MembersInjector(prefsProvider, appExecutorsProvider);
  }

  /**
   * Each call fetches values from the providers again; whether they return shared instances
   * depends on how those providers are scoped.
   */
  @Override
  public void injectMembers(LoginViewModel instance) {
    injectPrefs(instance, prefsProvider.get());
    injectAppExecutors(instance, appExecutorsProvider.get());
  }

  public static void injectPrefs(LoginViewModel instance, Prefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectAppExecutors(LoginViewModel instance, AppExecutors appExecutors) {
    instance.appExecutors = appExecutors;
  }
}
