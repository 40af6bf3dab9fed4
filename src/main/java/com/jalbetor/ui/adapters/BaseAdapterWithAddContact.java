package com.jalbetor.ui.adapters;

import android.widget.BaseAdapter;

/**
 * Base for adapters whose rows carry an add-contact icon. The listener may be null, so check it
 * before calling.
 */
public abstract class BaseAdapterWithAddContact extends BaseAdapter {

    protected OnAddContactClickListener onAddContactClickListener;

    /**
     * Get the listener "OnAddContactClickListener"
     *
     * @return the current listener
     */
    public OnAddContactClickListener getOnAddContactClickListener() {
        return onAddContactClickListener;
    }

    /**
     * Set the Listener "OnAddContactClickListener"
     *
     * @param onAddContactClickListener
     */
    public void setOnAddContactClickListener(OnAddContactClickListener onAddContactClickListener) {
        this.onAddContactClickListener = onAddContactClickListener;
    }

    /**
     * Receives the row's contact id, name and phone number when its add-contact icon is tapped.
     */
    public interface OnAddContactClickListener {
        /**
         * Called when the user click in the add contact icon.
         */
        void onAddContactClick(long id, String name, String phoneNumber);
    }

}
