/*
 * Fills the five injected fields of WebPageFragment from one Provider each. injectMembers asks
 * every Provider for a value and assigns it straight to the matching field, and the static inject
 * methods let a single field be set alone. Direct assignment needs those fields to be non-private
 * and in this package, which is why they carry no private modifier in WebPageFragment.
 */
package com.brinono.ssbs.swegamification.ui.content;

import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.WebViewAssistant;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.preferences.Prefs;
import com.brinono.ssbs.swegamification.sync.DataSync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebPageFragment_MembersInjector implements MembersInjector<WebPageFragment> {
  private final Provider<DataSync> mDataSyncProvider;

  private final Provider<DataController> mDataControllerProvider;

  private final Provider<WebViewAssistant> mWebViewAssistantProvider;

  private final Provider<GMBroadcast> mGmBroadcastProvider;

  private final Provider<Prefs> prefsProvider;

  public WebPageFragment_MembersInjector(Provider<DataSync> mDataSyncProvider,
      Provider<DataController> mDataControllerProvider,
      Provider<WebViewAssistant> mWebViewAssistantProvider,
      Provider<GMBroadcast> mGmBroadcastProvider, Provider<Prefs> prefsProvider) {
    this.mDataSyncProvider = mDataSyncProvider;
    this.mDataControllerProvider = mDataControllerProvider;
    this.mWebViewAssistantProvider = mWebViewAssistantProvider;
    this.mGmBroadcastProvider = mGmBroadcastProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Static factory that builds the same injector as the constructor, taking the Providers in the
   * same order.
   */
  public static MembersInjector<WebPageFragment> create(Provider<DataSync> mDataSyncProvider,
      Provider<DataController> mDataControllerProvider,
      Provider<WebViewAssistant> mWebViewAssistantProvider,
      Provider<GMBroadcast> mGmBroadcastProvider, Provider<Prefs> prefsProvider) {
    return new WebPageFragment_MembersInjector(mDataSyncProvider, mDataControllerProvider, mWebViewAssistantProvider, mGmBroadcastProvider, prefsProvider);
  }

  @Override
  public void injectMembers(WebPageFragment instance) {
    injectMDataSync(instance, mDataSyncProvider.get());
    injectMDataController(instance, mDataControllerProvider.get());
    injectMWebViewAssistant(instance, mWebViewAssistantProvider.get());
    injectMGmBroadcast(instance, mGmBroadcastProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  /**
   * Assigns the field directly with no null check, so a null from the Provider is stored as is.
   */
  public static void injectMDataSync(WebPageFragment instance, DataSync mDataSync) {
    instance.mDataSync = mDataSync;
  }

  public static void injectMDataController(WebPageFragment instance,
      DataController mDataController) {
    instance.mDataController = mDataController;
  }

  public static void injectMWebViewAssistant(WebPageFragment instance,
      WebViewAssistant mWebViewAssistant) {
    instance.mWebViewAssistant = mWebViewAssistant;
  }

  public static void injectMGmBroadcast(WebPageFragment instance, GMBroadcast mGmBroadcast) {
    instance.mGmBroadcast = mGmBroadcast;
  }

  public static void injectPrefs(WebPageFragment instance, Prefs prefs) {
    instance.prefs = prefs;
  }
}
