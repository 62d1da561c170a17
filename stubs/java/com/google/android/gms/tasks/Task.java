// Stand-in for Play services Tasks (com.google.android.gms.tasks): the result of an asynchronous
// call. Listeners always run later on the main looper, also when added after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;
    private final List<Runnable> mWaiting = new ArrayList<>();

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (mException == null) {
                    listener.onSuccess(mResult);
                }
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (mException != null) {
                    listener.onFailure(mException);
                }
            }
        });
    }

    public synchronized boolean isComplete() {
        return mComplete;
    }

    /**
     * Stand-in only: how the other stand-ins finish a task with a result.
     */
    public void setResult(TResult result) {
        complete(result, null);
    }

    /**
     * Stand-in only: how the other stand-ins finish a task with a failure.
     */
    public void setException(Exception e) {
        complete(null, e);
    }

    private synchronized void complete(TResult result, Exception e) {
        mComplete = true;
        mResult = result;
        mException = e;
        for (Runnable runnable : mWaiting) {
            post(runnable);
        }
        mWaiting.clear();
    }

    private synchronized Task<TResult> whenComplete(Runnable runnable) {
        if (mComplete) {
            post(runnable);
        } else {
            mWaiting.add(runnable);
        }
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
