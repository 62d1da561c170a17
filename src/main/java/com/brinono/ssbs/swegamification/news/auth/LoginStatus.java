/*
 * Integer login states with a source-only IntDef, letting lint check that ints marked @Status take
 * only these four values; nothing is kept at runtime.
 */
package com.brinono.ssbs.swegamification.news.auth;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoginStatus {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_ERROR = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_IDLE, STATUS_IN_PROGRESS, STATUS_SUCCESS, STATUS_ERROR})
    public @interface Status {
    }
}
