/*
 * Feeds a flat list of ProfileEntry rows to a HeaderAdapter-based list without section headers.
 * setEntries replaces the backing list, drops repeated entries of a unique class, sorts by
 * priority and notifies the list; getHeaderView then renders each row through the template its
 * entry names. The section and pinned-header methods return fixed values, so the list behaves as
 * one section. The entry list and the set of seen unique classes are shared state that addEntry
 * and setEntries update under the adapter's lock.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.widgets.HeaderAdapter;
import com.jalbetor.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class NoHeaderProfileListAdapter extends HeaderAdapter {

    private final String TAG = LogUtils.makeLogTag(NoHeaderProfileListAdapter.class);

    private LayoutInflater inflater;
    private Context context;
    /**
     * Rows in display order: list position n is index n here.
     */
    private ArrayList<ProfileEntry> profileEntries = new ArrayList<ProfileEntry>();
    /**
     * Classes of unique entries already added since the last setEntries, used to keep one entry
     * per such class.
     */
    private HashSet<Class<?>> uniqueEntrySet = new HashSet<Class<?>>();

    public NoHeaderProfileListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The entry and its template are looked up on every call, so the row reflects the list as
        // it is when the list asks for it.
        final ProfileEntry currentEntry = profileEntries.get(position);
        AbstractTemplate template = AbstractTemplate.getTemplate(currentEntry.getTemplateId());

        // The template may reuse convertView. Layout params are set afterwards so the row fills
        // the width and wraps its content, whatever the template returned.
        View view = template.getView(currentEntry, context, convertView, inflater);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // A click runs the entry's own action with the view's context, then records the click with
        // the adapter's context.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentEntry.onClick(view.getContext(), view);
                currentEntry.trackClick(context);
            }
        });
        // Rows with a click or long-click action get selector drawables that give press feedback,
        // and the others get plain colors. Even positions use gray and odd ones light gray, so
        // rows 0, 1, 2 go gray, light gray, gray.
        if (currentEntry.hasAction() || currentEntry.hasLongClickAction()) {
            view.setBackgroundResource(
                    (position % 2 == 0) ? R.drawable.list_item_gray_selector
                            : R.drawable.list_item_light_gray_selector);
        } else {
            view.setBackgroundResource(
                    (position % 2 == 0) ? R.color.bg_item_gray
                            : R.color.bg_item_light_gray);
        }

        return view;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Every position maps to section 0.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

    }

    @Override
    public boolean hideFirstSection() {
        return false;
    }

    @Override
    public int getCount() {
        return profileEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return profileEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids change whenever the list is re-sorted or replaced.
        return position;
    }

    private Class<?> getSectionHeader(int sectionIndex) {
        return null;
    }

    /**
     * Adds a new {@link ProfileEntry} to this adapter. If the template is unique, it checks whether
     * that template view is already created.
     *
     * @param profileEntry
     */
    private synchronized void addEntry(ProfileEntry profileEntry) {
        // Non-unique entries are always added. For a unique one, HashSet.add returns false if an
        // entry of the same class was already added, so only the first of each class stays: input
        // A1, B, A2 with A unique keeps A1 and B.
        boolean add = true;
        if (profileEntry.isUnique()) {
            if (!uniqueEntrySet.add(profileEntry.getClass())) { // repeated
                add = false;
            }
        }
        if (add == true) {
            profileEntries.add(profileEntry);
        }
    }

    public synchronized void setEntries(Collection<ProfileEntry> profileEntries) {
        // Both the list and the unique set are cleared, so uniqueness is judged only within the
        // new collection.
        this.profileEntries.clear();
        this.uniqueEntrySet.clear();

        for (ProfileEntry entry : profileEntries) {
            addEntry(entry);
        }
        // Sorts ascending by priority after filtering, so the first duplicate in input order wins,
        // not the best priority; Collections.sort is stable, so equal priorities keep their input
        // order.
        Collections.sort(this.profileEntries, new ProfileEntryComparator());
        super.notifyDataSetChanged();
    }

    /**
     * Same as {@code setEntries} but adds all the {@link ProfileEntry}s despite they are from the same type or not.
     *
     * @param profileEntries
     */
    public synchronized void setAllEntries(Collection<ProfileEntry> profileEntries) {
        // Replaces the rows in the given order with no uniqueness check and no sort, leaves
        // uniqueEntrySet as it was, and sends no change notification itself.
        this.profileEntries.clear();

        for (ProfileEntry entry : profileEntries)
            this.profileEntries.add(entry);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class ProfileEntryComparator implements Comparator<ProfileEntry> {

        @Override
        public int compare(ProfileEntry lhs, ProfileEntry rhs) {
            // Uses the natural ordering of the priority values, so lower priorities come first.
            return lhs.getPriority().compareTo(rhs.getPriority());
        }
    }

}
