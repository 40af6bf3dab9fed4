package com.jalbetor.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that is bound to UI ({@link Activity} or
 * {@link Fragment}).
 *
 * This loader prevents delivering result to already
 * destroyed UI.
 *
 * @param <T> type of data returned by loader
 */
public abstract class UIAwareLoader<T> extends AsyncTaskLoader<T> {

    private Activity boundActivity;
    private Fragment boundFragment;
    private Fragment boundFragmentLegacy;

    /**
     * Constructor without UI.
     */
    protected UIAwareLoader(Context context) {
        super(context);
    }

    /**
     * Constructor with Activity.
     */
    protected UIAwareLoader(Context context, Activity bindToActivity) {
        super(context);
        this.boundActivity = bindToActivity;
    }

    /**
     * Constructor with android.support.v4.app.Fragment.
     */
    protected UIAwareLoader(Context context, Fragment bindToFragment) {
        super(context);
        this.boundFragment = bindToFragment;
    }

    private boolean isBoundToUI() {
        return boundActivity != null || boundFragment != null;
    }

    private boolean isValidActivity() {
        return boundActivity != null && !boundActivity.isFinishing();
    }

    private boolean isValidFragment() {
        return boundFragment != null
                && !boundFragment.isRemoving() && !boundFragment.isDetached();
    }

    @Override
    public void deliverResult(T data) {
        // Unbound loaders always deliver. Bound ones deliver only while the activity is not
        // finishing or the fragment is neither being removed nor detached.
        boolean deliver = !isBoundToUI() || (isValidActivity() || isValidFragment());
        if (deliver) {
            super.deliverResult(data);
        } else {
            // Instead of delivering, the load is stopped and cancelled, so callbacks never reach a
            // torn-down screen.
            stopLoading();
            cancelLoad();
        }
    }

}
