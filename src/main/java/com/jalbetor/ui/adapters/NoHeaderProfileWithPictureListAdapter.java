/*
 * Backs a profile list whose first row shows a picture and whose remaining rows are ProfileEntry
 * rows rendered through templates. Position 0 shows the picture from setProfilePicture over a
 * background chosen by the call state from setProfileState; position n above 0 shows entry n-1 of
 * the sorted list. setEntries drops repeated unique entries, sorts by priority and notifies the
 * list. The picture and state setters only store values, so row 0 changes only on its next redraw.
 * Section methods return fixed values, making the list one section.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.callmanager.ui.CallView;
import com.jalbetor.io.model.contact.Picture;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.widgets.JalbetorProfileImageView;
import com.jalbetor.ui.widgets.HeaderAdapter;
import com.jalbetor.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class NoHeaderProfileWithPictureListAdapter extends HeaderAdapter{

    private final String TAG = LogUtils.makeLogTag(ProfileEntriesAdapter.class);

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ProfileEntry> profileEntries = new ArrayList<ProfileEntry>();
    private HashSet<Class<?>> uniqueEntrySet = new HashSet<Class<?>>();
    private Handler uiHandler;

    public NoHeaderProfileWithPictureListAdapter(Context context, Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.uiHandler = handler;
    }

    /**
     * Call state that picks the picture row's background; it starts as not_identified.
     */
    private CallView.CallState iState = CallView.CallState.not_identified;

    /**
     * Only stores the state; the picture row reads it on its next getHeaderView call, for example
     * after notifyDataSetChanged.
     */
    public void setProfileState(CallView.CallState iState) {
        this.iState = iState;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if(position == 0){
            // The picture row is inflated fresh on every call and convertView is not used, so it
            // always reflects the current picture and state.
            View view = inflater.inflate(R.layout.template_photo_entry, null);
            JalbetorProfileImageView profileImage = (JalbetorProfileImageView) view.findViewById(R.id.entry_picture);
            // The origin logo is made visible only when a picture with attribution HTML is set;
            // otherwise it keeps the layout's own visibility.
            if(mPicture != null && mPicture.attributionHtml != null){
                ImageView callmanagerOriginLogo = (ImageView) view.findViewById(R.id.callmanager_origin_logo);
                callmanagerOriginLogo.setVisibility(View.VISIBLE);
            }
            try{

                // not_identified and identified both show the no_data background with the picture
                // set on top. identifying shows an animated loading background, and
                // no_data_while_on_call shows only the no-connection background.
                switch(iState){
                    case not_identified:
                        profileImage.setBackgroundResource(R.drawable.no_data);
                        profileImage.setPicture(mPicture);
                        break;
                    case identifying:
                        profileImage.setBackgroundResource(R.drawable.loading);
                        // getBackground returns the drawable just set, and the cast expects the
                        // loading resource to be an AnimationDrawable.
                        AnimationDrawable frameAnimation = (AnimationDrawable) profileImage.getBackground();
                        // Start the animation unless it is already running.
                        if(!frameAnimation.isRunning())
                            frameAnimation.start();
                        break;
                    case no_data_while_on_call:
                        profileImage.setBackgroundResource(R.drawable.no_connection);
                        break;
                    case identified:
                        profileImage.setBackgroundResource(R.drawable.no_data);
                        profileImage.setPicture(mPicture);
                        break;
                    default:
                        profileImage.setBackgroundResource(R.drawable.no_data);
                }

            }catch(OutOfMemoryError e){
                // Loading the background or the picture can run out of memory. The row then falls
                // back to the no_data background, and if that also fails it is returned as
                // inflated instead of crashing the list.
                try{
                    profileImage.setBackgroundResource(R.drawable.no_data);
                }catch(OutOfMemoryError e2){
                }
            }
            return view;
        }else{
            // Entries are offset by one because position 0 is the picture row: position 3 shows
            // profileEntries index 2.
            final ProfileEntry currentEntry = profileEntries.get(position - 1);
            AbstractTemplate template = AbstractTemplate.getTemplate(currentEntry.getTemplateId());

            View view = template.getView(currentEntry, context, convertView, inflater);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            // A click here only records the click; the entry's own action is not run.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentEntry.trackClick(context);
                }
            });
            // The alternation follows the list position, so the first entry (position 1) is light
            // gray and the second (position 2) is gray.
            view.setBackgroundResource((position % 2 == 0) ? R.color.bg_item_gray : R.color.bg_item_light_gray);
            return view;
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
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
    public int getCount() {
        // One extra row holds the picture, so an empty entry list still gives a count of 1.
        return profileEntries.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no entry behind it, so it yields null.
        return position == 0? null : profileEntries.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private Class<?> getSectionHeader(int sectionIndex) {
        return null;
    }

    /**
     * Adds a new {@link com.jalbetor.ui.profile.ProfileEntry} to this adapter. If the template is
     * unique, it checks whether that template view is already created.
     *
     * @param profileEntry
     */
    private synchronized void addEntry(ProfileEntry profileEntry) {
        // Only the first entry of each unique class is kept, because HashSet.add returns false for
        // a class already seen; non-unique entries are always added.
        boolean add = true;
        if (profileEntry.isUnique()) {
            if (!uniqueEntrySet.add(profileEntry.getClass())) {//repeated
                add = false;
            }
        }
        if (add == true) {
            profileEntries.add(profileEntry);
        }
    }

    public synchronized void setEntries(Collection<ProfileEntry> profileEntries) {
        this.profileEntries.clear();
        this.uniqueEntrySet.clear();

        // A null collection leaves only the picture row, and the list is still notified so it
        // redraws.
        if(profileEntries == null){
            super.notifyDataSetChanged();
            return;
        }

        for (ProfileEntry entry : profileEntries) {
            addEntry(entry);
        }
        // Sorts ascending by priority after filtering; the stable sort keeps the input order for
        // equal priorities.
        Collections.sort(this.profileEntries, new ProfileEntryComparator());
        super.notifyDataSetChanged();
    }

    /**
     * Same as {@code setEntries} but adds all the profileEntries despite they are from the same type or not.
     * @param profileEntries
     */
    public synchronized void setAllEntries(Collection<ProfileEntry> profileEntries) {
        // Replaces the rows in the given order with no uniqueness check and no sort, leaves
        // uniqueEntrySet untouched, and sends no change notification itself.
        this.profileEntries.clear();

        for (ProfileEntry entry : profileEntries)
            this.profileEntries.add(entry);
    }

    private Picture mPicture;
    /**
     * Stores the picture only; like setProfileState, it shows up on the next redraw of row 0.
     */
    public void setProfilePicture(Picture pictureId) {
        this.mPicture = pictureId;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class ProfileEntryComparator implements Comparator<ProfileEntry> {

        @Override
        public int compare(ProfileEntry lhs, ProfileEntry rhs) {
            // Lower priority values sort first, by their natural ordering.
            return lhs.getPriority().compareTo(rhs.getPriority());
        }
    }

    @Override
    public boolean hideFirstSection() {
        // The first section is never hidden, so the picture row stays in the list.
        return false;
    }

}
