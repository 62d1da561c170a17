package com.brinono.ssbs.swegamification.di;

import com.brinono.ssbs.swegamification.GMApplication;
import com.brinono.ssbs.swegamification.GamificationService;

import dagger.Component;

/**
 * Component in the {@link BubbleScope}, depending on {@link AppComponent}
 * for the application-scoped dependencies.
 **/
@BubbleScope
@Component(
        dependencies = AppComponent.class,
        modules = {BubbleModule.class}
)
public interface BubbleComponent {

    // Field injection for objects the platform creates. AppComponent must be supplied when
    // building this component, or the bubble bindings cannot be resolved.
    void inject(final GMApplication gmApplication);

    void inject(final GamificationService gamificationService);
}
