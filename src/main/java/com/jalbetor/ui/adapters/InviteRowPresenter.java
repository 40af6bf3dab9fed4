package com.jalbetor.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * By knowing any {@link android.view.LayoutInflater} this will be able to display a {@link
 * android.view.View} that contains the invite row.
 */
public interface InviteRowPresenter {
    /**
     * Inflates a {@link android.view.View} subclass which will be the central row view for the
     * list.
     *
     * @param inflater The {@link android.view.LayoutInflater} that will be used to inflate this
     * {@link android.view.View}.
     * @param parent   The parent in which this {@link android.view.View} will be inflated within a
     * list view.
     * @return An inflated {@link android.view.View} subclass that will be the central area for the
     * row of the list.
     */
    public View inflateInviteRow(LayoutInflater inflater, ViewGroup parent);

    /**
     * Returns a {@link com.jalbetor.ui.adapters.InviteRowViewHolder} subclass that will contain
     * the relevant pointers to important {@link android.view.View}s in this row.
     *
     * @param row The {@link android.view.View} subclass that will represent this row.
     * @return A subclass of {@link com.jalbetor.ui.adapters.InviteRowViewHolder} whose required
     * fields have been personalized to hold data back from this row.
     */
    public InviteRowViewHolder getViewHolder(View row);

    /**
     * Marks the check mark view as checked or unchecked.
     *
     * @param checkMark The {@link android.widget.ImageView} which is currently used as the check
     * mark in the row view.
     * @param checked   Whether or not this view should behave as a checked view.
     */
    public void setCheckMarkChecked(ImageView checkMark, boolean checked);
}
