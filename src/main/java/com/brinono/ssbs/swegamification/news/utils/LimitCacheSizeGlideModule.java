/*
 * Glide module that gives Glide's internal-storage disk cache a configurable size, 50 MB unless
 * setSize was called. Glide reads the static size only in applyOptions, while it is being built,
 * so setSize must run before Glide's first use to take effect.
 */
package com.brinono.ssbs.swegamification.news.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.solroren.swe.swegamification.logging.Log;

public class LimitCacheSizeGlideModule implements GlideModule {
    private static final String TAG = "LimitCacheSizeModule";
    private static final int DEFAULT_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB
                                                          /* in bytes */
    private static int size = DEFAULT_DISK_CACHE_SIZE;

    public static void setSize(int sizeInMB) {
        // Converts megabytes to bytes in int arithmetic. setSize(100) gives 104857600, while 2048
        // or more overflows int.
        size = sizeInMB * 1024 * 1024;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Integer division turns the byte count back into whole megabytes for the log line.
        Log.d(TAG, "Limiting image cache size to = " + (size / (1024 * 1024)) + " MB");
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, size));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {/*do nothing*/}

}
