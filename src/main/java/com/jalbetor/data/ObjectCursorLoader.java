package com.jalbetor.data;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.jalbetor.ui.utils.UIAwareLoader;

/**
 * Loads a {@link ObjectCursor} on a background thread.
 *
 * @param <T> the type of the objects provided by the cursor
 */
public abstract class ObjectCursorLoader<T> extends UIAwareLoader<ObjectCursor<T>> {

    /**
     * This loader is not bound to any activity or fragment.
     */
    public ObjectCursorLoader(Context ctx) {
        super(ctx);
    }

    /**
     * This constructor is only reachable from subclasses; it binds the loader to the given
     * activity.
     */
    protected ObjectCursorLoader(Context context, Activity bindToActivity) {
        super(context, bindToActivity);
    }

    protected ObjectCursorLoader(Context context, Fragment bindToFragment) {
        super(context, bindToFragment);
    }
}
