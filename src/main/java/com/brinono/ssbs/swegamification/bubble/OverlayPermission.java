package com.brinono.ssbs.swegamification.bubble;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the bubble may be drawn over other apps.
 */
public class OverlayPermission {

    /**
     * Before Android M the manifest permission is enough; from M on the user grants it at run time.
     */
    public static boolean hasRuntimePermissionToDrawOverlay(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
