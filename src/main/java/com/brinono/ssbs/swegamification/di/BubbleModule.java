/*
 * Adds a BubbleController to BubbleComponent, assembled from six application-level objects that
 * the component obtains through AppComponent's getters.
 */
package com.brinono.ssbs.swegamification.di;

import com.brinono.ssbs.swegamification.ApplicationLifecycleHandler;
import com.brinono.ssbs.swegamification.DataController;
import com.brinono.ssbs.swegamification.broadcast.GMBroadcast;
import com.brinono.ssbs.swegamification.bubble.BubbleController;
import com.brinono.ssbs.swegamification.bubble.BubbleControllerImpl;
import com.brinono.ssbs.swegamification.report.ReportController;
import com.brinono.ssbs.swegamification.sync.DataSync;
import com.brinono.ssbs.swegamification.utils.AppUtils;

import dagger.Provides;

@dagger.Module
public class BubbleModule {

    @BubbleScope
    @Provides
    public BubbleController provideBubbleController(AppUtils appUtils,
                                                    ApplicationLifecycleHandler applicationLifecycleHandler,
                                                    GMBroadcast gmBroadcast,
                                                    DataController dataController,
                                                    DataSync dataSync,
                                                    ReportController reportController) {
        return new BubbleControllerImpl(appUtils,
                dataController, dataSync, reportController, gmBroadcast,
                applicationLifecycleHandler
        );
    }
}
