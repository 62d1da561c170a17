package com.brinono.ssbs.swegamification.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/**
 * Executors for work that must stay off the main thread. Network work of one instance runs on
 * one thread, so its requests run one after another.
 */
public class AppExecutors {

    private final Executor mNetworkIO;

    @Inject
    public AppExecutors() {
        mNetworkIO = Executors.newSingleThreadExecutor();
    }

    public Executor networkIO() {
        return mNetworkIO;
    }
}
