/*
 * Sets NavigationDrawerFragment's two injected fields from providers. injectMembers asks each
 * provider for a value on every call and assigns it straight to the field. The static inject
 * methods set a given value without any provider. They write the fields directly, so those fields
 * must be visible from this package.
 */
package com.brinono.ssbs.swegamification.ui.pager;

import com.brinono.ssbs.swegamification.WebViewAssistant;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  private final Provider<WebViewAssistant> webViewAssistantProvider;

  private final Provider<GMBroadcast> appBroadcastProvider;

  public NavigationDrawerFragment_MembersInjector(Provider<WebViewAssistant> webViewAssistantProvider, Provider<GMBroadcast> appBroadcastProvider) {  
    this.webViewAssistantProvider = webViewAssistantProvider;
    this.appBroadcastProvider = appBroadcastProvider;
  }

  public static MembersInjector<NavigationDrawerFragment> create(Provider<WebViewAssistant> webViewAssistantProvider, Provider<GMBroadcast> appBroadcastProvider) {  
      return new NavigationDrawerFragment_MembersInjector(webViewAssistantProvider, appBroadcastProvider);
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {  
    // get() is called on each injection, so the provider decides whether different fragments
    // receive the same instance.
    injectWebViewAssistant(instance, webViewAssistantProvider.get());
    injectAppBroadcast(instance, appBroadcastProvider.get());
  }

  public static void injectWebViewAssistant(NavigationDrawerFragment instance, WebViewAssistant webViewAssistant) {
    instance.webViewAssistant = webViewAssistant;
  }

  public static void injectAppBroadcast(NavigationDrawerFragment instance, GMBroadcast appBroadcast) {
    instance.appBroadcast = appBroadcast;
  }
}
