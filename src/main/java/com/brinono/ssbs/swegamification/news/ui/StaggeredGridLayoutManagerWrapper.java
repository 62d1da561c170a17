package com.brinono.ssbs.swegamification.news.ui;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * StaggeredGridLayoutManager for grids inside rebound list rows: predictive item animations are
 * off, as in LinearLayoutManagerWrapper.
 */
public class StaggeredGridLayoutManagerWrapper extends StaggeredGridLayoutManager {

    public StaggeredGridLayoutManagerWrapper(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
