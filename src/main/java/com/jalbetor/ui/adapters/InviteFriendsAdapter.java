package com.jalbetor.ui.adapters;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.jalbetor.R;
import com.jalbetor.provider.JalbetorContract;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This adapter displays a sectioned list of contacts that can be selected
 * for an invitation.
 * <p/>
 * This class mantains a HashMap of displayName -> {@link com.jalbetor.ui.adapters.InviteContactDescriptor}.
 */
public class InviteFriendsAdapter extends InviteFriendsBaseAdapter<InviteContactDescriptor> {

    /**
     * Whether or not the loading of contacts is finished.
     */
    protected boolean loadingFinished = false;
    /**
     * All contact sections, keyed by their section title.
     */
    protected LinkedHashMap<String, List<InviteContactDescriptor>> sections = new LinkedHashMap<String,
            List<InviteContactDescriptor>>();
    /**
     * All positions that are currently selected.
     */
    protected Set<Integer> selectedPositions = new HashSet<Integer>();
    /**
     * A map of all contacts, on their displayName.
     */
    protected HashMap<String, InviteContactDescriptor> allContacts = new HashMap<String,
            InviteContactDescriptor>();

    /**
     * Presenter that inflates the rows and creates their
     * {@link InviteRowViewHolder}s.
     */
    private JalbetorInviteRowPresenter rowInflater = new JalbetorInviteRowPresenter();

    public InviteFriendsAdapter(Context context, int preselectedContactsCount) {
        super(context, preselectedContactsCount);
    }

    public InviteContactDescriptor getContact(String displayName) {
        return allContacts.get(displayName);
    }

    /**
     * Add a contact to this adapter.
     * @param contact The contact to be added to this adapter.
     * @param sectionTitle The sectionTitle for the new contact.
     */
    public void addContact(InviteContactDescriptor contact, String sectionTitle) {
        // Contacts that are null or have an empty displayName or section title are dropped. A
        // repeated displayName replaces the earlier entry in allContacts, but both entries stay in
        // their sections.
        if (contact != null && !TextUtils.isEmpty(contact.displayName) && !TextUtils.isEmpty
                (sectionTitle)) {
            allContacts.put(contact.displayName, contact);
            getSection(sectionTitle).add(contact);
        }
    }

    /**
     * Obtain a section from a given sectionTitle, or create if it doesn't exist.
     * @param sectionTitle The title of the section that we want to obtain.
     * @return An existing instance of the target {@link List} which is the
     * of certain sectionTitle, or a new one, registered for the given sectionTitle title.
     */
    private List<InviteContactDescriptor> getSection(String sectionTitle) {
        List<InviteContactDescriptor> section = sections.get(sectionTitle);
        if (section == null) {
            section = new LinkedList<InviteContactDescriptor>();
            sections.put(sectionTitle, section);
        }

        return section;
    }

    /**
     * Declare the loading finished, essentially enabling further modification
     * of this list view for a selected subset of contacts. Until this method
     * is called, no selected contacts will be allowed to be accounted for.
     */
    public void finishLoad() {
        // The flat list and the selection are rebuilt from the sections. Old positions would point
        // at different contacts after the rebuild. Contacts added later stay hidden until this
        // runs again.
        mObjects.clear();
        selectedPositions.clear();

        // LinkedHashMap keeps sections in the order they were first added. For example, section A
        // with 3 contacts and B with 2 gives positions 0-2 for A and 3-4 for B. The section
        // lookups below walk the same order.
        for (String sectionTitle : sections.keySet()) {
            List<InviteContactDescriptor> section = sections.get(sectionTitle);
            mObjects.addAll(section);
        }

        // Only the first N positions are preselected, capped at the list size. For example, 10
        // contacts with a count of 3 selects 0, 1 and 2.
        for (int i = 0; i < Math.min(mObjects.size(), preselectedContactsCount); i++) {
            selectedPositions.add(i);
        }

        loadingFinished = true;
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSectionTitle(int position) {
        // Walks the cumulative section offsets. With sizes 3 and 2, position 4 fails 4 < 3, then
        // passes 4 < 5, so it returns the second title. Positions past the end return null.
        int i = 0;
        for (String title : sections.keySet()) {
            List<InviteContactDescriptor> section = sections.get(title);
            if (position < i + section.size()) {
                return title;
            }

            i += section.size();
        }

        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldShowSectionHeader(int position) {
        // True only for the first position of each section. With sizes 3 and 2, that is positions
        // 0 and 3. The loop stops early once the position falls inside a section.
        boolean sectionHeaderShouldBeShown = false;

        int i = 0;
        for (String title : sections.keySet()) {
            List<InviteContactDescriptor> section = sections.get(title);
            if (position == i) {
                sectionHeaderShouldBeShown = true;
                break;
            } else {
                if (position < i + section.size()) {
                    break;
                }
            }
            i += section.size();
        }

        return sectionHeaderShouldBeShown;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean checkItem(int position) {
        boolean isChecked = selectedPositions.contains(position);
        if (isChecked) {
            // The int is boxed because Set.remove takes an Object, so this removes the value, not
            // an index.
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }

        return !isChecked;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean checkAll() {
        boolean checkedAll;
        // A full selection is cleared. Anything less becomes a full selection. Positions range
        // over 0..getCount()-1, so equal sizes mean every row is selected.
        if (isEverythingChecked()) {
            selectedPositions.clear();
            checkedAll = false;
        } else {
            for (int i = 0; i < getCount(); i++) {
                selectedPositions.add(i);
            }
            checkedAll = true;
        }

        return checkedAll;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isEverythingChecked() {
        return selectedPositions.size() == getCount();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isItemChecked(int position) {
        return selectedPositions.contains(position);
    }


    /**
     * Obtains a set of contact descriptors from this list, looking into
     * which ones are currently selected.
     * @return A set of selected contacts (by the user), or null if loading isn't finished.
     */
    public Set<InviteContactDescriptor> getSelectedFriends() {
        Set<InviteContactDescriptor> selectedContacts;

        // Returns null rather than an empty set before finishLoad, so callers can tell "not
        // loaded" from "nothing selected". The set has no positional order.
        if (!loadingFinished) {
            selectedContacts = null;
        } else {
            selectedContacts = new HashSet<InviteContactDescriptor>();
            for (int position : selectedPositions) {
                InviteContactDescriptor contact = (InviteContactDescriptor) getItem(position);
                selectedContacts.add(contact);
            }
        }

        return selectedContacts;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected String getPhotoUri(int position) {
        InviteContactDescriptor contact = (InviteContactDescriptor) getItem
                (position);
        String photoUri = contact.photoUri;
        if (!TextUtils.isEmpty(photoUri)) {
            // For this app's own image URIs, every occurrence of "id" is replaced with the contact
            // id. Any other value is appended as a path segment to the contacts Data URI.
            if (photoUri.startsWith(JalbetorContract.JalbetorImages.CONTENT_URI.toString())) {
                photoUri = photoUri.replace("id", String.valueOf(contact.id));
            } else {
                photoUri = ContactsContract.Data.CONTENT_URI.buildUpon()
                        .appendPath(photoUri)
                        .build()
                        .toString();
            }
        }

        return photoUri;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDisplayName(int position) {
        InviteContactDescriptor contact = (InviteContactDescriptor) getItem
                (position);
        String displayName = contact.displayName;

        if (TextUtils.isEmpty(displayName)) {
            displayName = mContext.getString(R.string.unknown_contact_name);
        }

        return displayName;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDetails(int position) {
        InviteContactDescriptor contact = (InviteContactDescriptor)
                getItem(position);
        // peek reads the first entry without removing it, so repeated binds of the same row show
        // the same value.
        return contact.data.peek();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever finishLoad rebuilds the list.
        return position;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected InviteRowPresenter getRowPresenter() {
        return rowInflater;
    }
}
