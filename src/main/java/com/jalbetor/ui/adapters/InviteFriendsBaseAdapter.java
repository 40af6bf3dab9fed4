package com.jalbetor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This base adapter generalizes the processing of sectioned contact lists,
 * where we can mark certain items as being 'selected' and we can do logic based
 * on these 'selections'.
 *
 * This class adopts the template model, leaving a few abstract methods for
 * concrete subclasses to implement.
 */
public abstract class InviteFriendsBaseAdapter<T> extends BaseAdapter {
    /**
     * The context to which this adapter belongs.
     */
    protected Context mContext;
    /**
     * List of objects of certain type, that will behave as the 'data source' for
     * this adapter.
     */
    protected List<T> mObjects;
    /**
     * Inflater used to inflate each one of the {@link android.view.View}s that will behave as
     * the list elements.
     */
    private LayoutInflater mInflater;
    /**
     * Determines how many contacts will be initially preselected.
     */
    protected int preselectedContactsCount;

    /**
     * OnClickListener set on the first section view, toggles the selection
     * of all contacts.
     */
    protected View.OnClickListener onSectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAll();
            // A full redraw is needed because one toggle also changes the header check mark and
            // possibly every row.
            notifyDataSetChanged();
        }
    };

    /**
     * OnClickListener set on each one of the item views.
     */
    protected View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the position stored by getView; the unboxing requires that tag to be an
            // Integer.
            int position = (Integer) view.getTag();
            checkItem(position);
            notifyDataSetChanged();
        }
    };

    /**
     * Returns the presenter that inflates the rows and creates their
     * {@link com.jalbetor.ui.adapters.InviteRowViewHolder}s.
     */
    protected abstract InviteRowPresenter getRowPresenter();

    protected InviteFriendsBaseAdapter(Context context, int preselectedContactsCount) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mObjects = new ArrayList<T>();
        // The subclass applies this count when loading finishes.
        this.preselectedContactsCount = preselectedContactsCount;
    }

    /**
     * Returns the number of items known by this adapter. If it's not initialized
     * yet, this method will return 0.
     * @return The number of items known by this adapter.
     */
    @Override
    public int getCount() {
        // Guards against a null list; the constructor sets one.
        return mObjects == null ? 0 : mObjects.size();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteRowViewHolder viewHolder;
        // The row keeps its view holder as its tag. itemLayout and checkMark instead carry the
        // position as their tags.
        if (convertView == null) {
            convertView = getRowPresenter().inflateInviteRow(mInflater, parent);
            viewHolder = getRowPresenter().getViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InviteRowViewHolder) convertView.getTag();
        }

        // Every branch sets visibility and listeners explicitly. A recycled row may still carry
        // state from another position.
        if (shouldShowSectionHeader(position)) {
            viewHolder.section.setVisibility(View.VISIBLE);
            String sectionTitle = getSectionTitle(position);
            viewHolder.sectionTitle.setText(sectionTitle.toUpperCase());
            // Only the first header toggles all rows. Its check mark mirrors isEverythingChecked.
            // Other headers have their listener cleared and their mark hidden.
            if (position == 0) {
                viewHolder.section.setOnClickListener(onSectionClickListener);
                viewHolder.checkSectionMark.setVisibility(View.VISIBLE);
                getRowPresenter().setCheckMarkChecked(viewHolder.checkSectionMark, isEverythingChecked());
            } else {
                viewHolder.section.setOnClickListener(null);
                viewHolder.checkSectionMark.setVisibility(View.GONE);
            }

        } else {
            viewHolder.section.setVisibility(View.GONE);
        }

        // The position is retagged on every bind, so a click on a recycled row reads its current
        // position.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(onItemClickListener);
        viewHolder.checkMark.setTag(position);
        viewHolder.checkMark.setOnClickListener(onItemClickListener);
        getRowPresenter().setCheckMarkChecked(viewHolder.checkMark, isItemChecked(position));

        String photoUri = getPhotoUri(position);
        viewHolder.profilePicture.displayImage(photoUri, getDisplayName(position), getItemId
                (position));
        viewHolder.nameView.setText(getDisplayName(position));
        viewHolder.subtitleView.setText(getDetails(position));

        return convertView;
    }


    /**
     * Which photoUri should we obtain for this position?
     * @param position The position on which to look for the photoUri.
     */
    protected abstract String getPhotoUri(int position);


    /**
     * Which displayName should we obtain for this position?
     * @param position The position on which to search the displayName.
     */
    protected abstract String getDisplayName(int position);


    /**
     * Which details should we use for this position?
     * @param position The position on which to search the details.
     */
    protected abstract String getDetails(int position);


    /**
     * Should we show the section header for this position?
     * @param position The position to be checked for.
     */
    protected abstract boolean shouldShowSectionHeader(int position);


    /**
     * Which section title should we show for this position?
     * @param position The position on which to search the section title.
     */
    protected abstract String getSectionTitle(int position);

    /**
     * Assigns a new state for checking the row at a given position,
     * either altering its rendering by marking it selected or not.
     * @param position The position of the element to be checked.
     * @return The new truth value.
     */
    protected abstract boolean checkItem(int position);


    /**
     * Should all contacts be checked or all unchecked? Implementation will tell.
     * @return The new truth value indicating the new state.
     */
    protected abstract boolean checkAll();


    /**
     * Are all elements currently checked?
     * @return The truth value indicating if all elements are checked.
     */
    protected abstract boolean isEverythingChecked();


    /**
     * Obtain the current state of check for the item in the given position
     * as a boolean.
     * @param position The position for which to consult the check state.
     * @return The check state for the item on the given position.
     */
    protected abstract boolean isItemChecked(int position);
}
