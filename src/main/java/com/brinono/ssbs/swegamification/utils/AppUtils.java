package com.brinono.ssbs.swegamification.utils;

import android.content.Context;

import com.brinono.ssbs.swegamification.db.DbContentProvider;

/**
 * Facts about the device's apps.
 */
public class AppUtils {

    private final Context mContext;

    public AppUtils(Context context) {
        mContext = context;
    }

    /**
     * SalesWorks counts as installed when a package on the device serves its gamification data
     * provider.
     */
    public boolean isSWEInstalled() {
        return mContext.getPackageManager()
                .resolveContentProvider(DbContentProvider.PROVIDER_GAMIFICATION_URL, 0) != null;
    }
}
