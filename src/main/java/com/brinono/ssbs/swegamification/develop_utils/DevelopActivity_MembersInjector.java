/*
 * Sets DevelopActivity's two injected fields from their Providers. injectMembers fetches a value
 * from each provider on every call, and the static inject methods set one field directly. It
 * writes the package-private fields, so it has to share the activity's package.
 */
package com.brinono.ssbs.swegamification.develop_utils;

import com.brinono.ssbs.swegamification.WebViewAssistant;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DevelopActivity_MembersInjector implements MembersInjector<DevelopActivity> {
  private final Provider<GMBroadcast> mGmBroadcastProvider;
  private final Provider<WebViewAssistant> mWebViewAssistantProvider;

  public DevelopActivity_MembersInjector(
      Provider<GMBroadcast> mGmBroadcastProvider,
      Provider<WebViewAssistant> mWebViewAssistantProvider) {  
    this.mGmBroadcastProvider = mGmBroadcastProvider;
    this.mWebViewAssistantProvider = mWebViewAssistantProvider;
  }

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs.
   */
  public static MembersInjector<DevelopActivity> create(
      Provider<GMBroadcast> mGmBroadcastProvider,
      Provider<WebViewAssistant> mWebViewAssistantProvider) {  
    return new DevelopActivity_MembersInjector(mGmBroadcastProvider, mWebViewAssistantProvider);
  }

  /**
   * Sets the broadcast field first and the web view assistant second, calling each provider's get
   * at injection time.
   */
  @Override
  public void injectMembers(DevelopActivity instance) {  
    injectMGmBroadcast(instance, mGmBroadcastProvider.get());
    injectMWebViewAssistant(instance, mWebViewAssistantProvider.get());
  }

  public static void injectMGmBroadcast(
      DevelopActivity instance, GMBroadcast mGmBroadcast) {  
    instance.mGmBroadcast = mGmBroadcast;
  }

  public static void injectMWebViewAssistant(
      DevelopActivity instance, WebViewAssistant mWebViewAssistant) {  
    instance.mWebViewAssistant = mWebViewAssistant;
  }
}
