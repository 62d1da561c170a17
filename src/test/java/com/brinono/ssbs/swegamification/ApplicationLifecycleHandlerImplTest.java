package com.brinono.ssbs.swegamification;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ApplicationLifecycleHandlerImplTest {

    /** Stands for the app process: the registry holds its owner weakly, so the test keeps it. */
    private static class AppProcess implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Test
    public void appInFrontIsStateZero() {
        AppProcess process = new AppProcess();
        ApplicationLifecycleHandlerImpl handler = new ApplicationLifecycleHandlerImpl(process.getLifecycle());
        final List<Integer> states = new ArrayList<>();
        handler.addStateListener(new ApplicationStateListener() {
            @Override
            public void onStateChange(int state) {
                states.add(state);
            }
        });

        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertEquals(0, handler.getApplicationState());
        process.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertEquals(1, handler.getApplicationState());
        assertEquals(Arrays.asList(0, 1), states);
    }
}
