package com.jalbetor.io.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads data of type T in the background, keeps the last result and delivers it again when the
 * loader restarts. A subclass frees what a result holds (e.g. a cursor) in onReleaseResources.
 */
public abstract class GenericAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T mData;

    public GenericAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            if (data != null) {
                onReleaseResources(data);
            }
            return;
        }
        T oldData = mData;
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (oldData != null && oldData != data) {
            onReleaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        if (data != null) {
            onReleaseResources(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mData != null) {
            onReleaseResources(mData);
            mData = null;
        }
    }

    /**
     * Frees the resources of a result that is no longer delivered.
     */
    protected void onReleaseResources(T data) {
    }
}
