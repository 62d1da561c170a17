/*
 * Allowed values for a load status int, checked through the IntDef annotation.
 */
package com.brinono.ssbs.swegamification.ui;

import android.support.annotation.IntDef;

@IntDef({Status.LOADING, Status.ERROR, Status.SUCCESS})
public @interface Status {
    int LOADING = 1;
    int ERROR = 2;
    int SUCCESS = 3;
}
