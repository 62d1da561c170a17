package com.brinono.ssbs.swegamification.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A value together with the state of the work that produces it: loading, success or error (see
 * Status). An error carries its message for the user.
 */
public class Resource<T> {

    @Status
    public final int status;

    @Nullable
    public final String message;

    @Nullable
    public final T data;

    private Resource(@Status int status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    @NonNull
    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
