/*
 * Assigns the service's two @Inject fields for Dagger from providers. injectMembers calls get() on
 * each provider every time it runs, so the scope of each binding decides whether instances are
 * shared. The static setters write the package-private fields directly, which only works because
 * this class is in the same package as GamificationService. Prefs is assigned before
 * BubbleController.
 */
package com.brinono.ssbs.swegamification;

import com.brinono.ssbs.swegamification.bubble.BubbleController;
import com.brinono.ssbs.swegamification.preferences.Prefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GamificationService_MembersInjector implements MembersInjector<GamificationService> {
  private final Provider<Prefs> prefsProvider;

  private final Provider<BubbleController> bubbleControllerProvider;

  public GamificationService_MembersInjector(
      Provider<Prefs> prefsProvider, Provider<BubbleController> bubbleControllerProvider) {
    this.prefsProvider = prefsProvider;
    this.bubbleControllerProvider = bubbleControllerProvider;
  }

  public static MembersInjector<GamificationService> create(
      Provider<Prefs> prefsProvider, Provider<BubbleController> bubbleControllerProvider) {
    return new GamificationService_MembersInjector(prefsProvider, bubbleControllerProvider);
  }

  @Override
  public void injectMembers(GamificationService instance) {
    injectPrefs(instance, prefsProvider.get());
    injectBubbleController(instance, bubbleControllerProvider.get());
  }

  public static void injectPrefs(GamificationService instance, Prefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectBubbleController(
      GamificationService instance, BubbleController bubbleController) {
    instance.bubbleController = bubbleController;
  }
}
