/*
 * Provides a null-tolerant emptiness check: null and zero-length character sequences both count as
 * empty.
 */
package com.solroren.swe.swegamification.gametransportmodule;

import android.support.annotation.Nullable;

@SuppressWarnings("ConstantConditions")
public class TextUtils {

    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }
}
