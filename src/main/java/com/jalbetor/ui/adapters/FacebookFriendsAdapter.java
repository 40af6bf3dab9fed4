/*
 * Lists contact descriptors and tracks selection as a set of row positions, not descriptors.
 * setFacebookFriends replaces the list and preselects its leading rows. checkItem and checkAll
 * toggle entries in the set, and getSelectedFriends maps the set back to descriptors. All rows
 * share one row presenter, and only position 0 carries a section header and title.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;

import com.jalbetor.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An adapter used to display facebook friends.
 */
public class FacebookFriendsAdapter extends InviteFriendsBaseAdapter<InviteContactDescriptor> {

    /**
     * Positions only have meaning against the current list, so setFacebookFriends clears them when
     * the list is replaced.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    private JalbetorInviteRowPresenter rowInflater = new JalbetorInviteRowPresenter();

    public FacebookFriendsAdapter(Context context, int preselectedContactsCount) {
        super(context, preselectedContactsCount);
    }

    /**
     * Verifies if everything was checked
     *
     * @return true if the number of selected positions is equal to the number of objects, false
     * otherwise.
     */
    @Override
    protected boolean isEverythingChecked() {
        return selectedPositions.size() == getCount();
    }

    @Override
    protected boolean isItemChecked(int position) {
        return selectedPositions.contains(position);
    }

    @Override
    protected boolean checkItem(int position) {
        // Toggles the position and returns its new state; for example, checking 4 twice first adds
        // it, returning true, then removes it, returning false.
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        return selectedPositions.contains(position);
    }

    @Override
    protected boolean checkAll() {
        boolean result;
        // Acts as a select-all toggle. When everything is selected it clears the set and returns
        // false. Otherwise it adds every index; for example, three rows with {0, 2} selected
        // become {0, 1, 2} and it returns true.
        if (isEverythingChecked()) {
            selectedPositions.clear();
            result = false;
        } else {
            for (int i = 0; i < mObjects.size(); i++) {
                selectedPositions.add(i);
            }
            result = true;
        }
        return result;
    }

    @Override
    protected boolean shouldShowSectionHeader(int position) {
        return position == 0;
    }

    @Override
    protected String getPhotoUri(int position) {
        InviteContactDescriptor friend = (InviteContactDescriptor) getItem(position);
        return friend.photoUri;
    }

    @Override
    protected String getDisplayName(int position) {
        InviteContactDescriptor friend = (InviteContactDescriptor) getItem(position);
        return friend.displayName;
    }

    @Override
    protected String getDetails(int position) {
        // For facebook friends we won't display any details.
        return null;
    }

    public Set<InviteContactDescriptor> getSelectedFriends() {
        Set<InviteContactDescriptor> selectedContacts = new HashSet<>();
        for (Integer position : selectedPositions) {
            InviteContactDescriptor descriptor = (InviteContactDescriptor) getItem(position);
            selectedContacts.add(descriptor);
        }
        return selectedContacts;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setFacebookFriends(List<InviteContactDescriptor> facebookFriends) {
        selectedPositions.clear();
        mObjects = facebookFriends;
        // Preselects the first preselectedContactsCount rows, capped at the list size. With 10
        // friends and a count of 3, rows 0 to 2 are selected; with only 2 friends, rows 0 and 1
        // are selected.
        for (int i = 0; i < Math.min(mObjects.size(), preselectedContactsCount); i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();
    }

    @Override
    protected String getSectionTitle(int position) {
        return position == 0 ? mContext.getString(R.string.invite_friends_favourites_section_title) : null;
    }

    @Override
    protected InviteRowPresenter getRowPresenter() {
        return rowInflater;
    }
}
