/*
 * Builds a sectioned, checkable contact list for sending invitations, backed by an ArrayAdapter of
 * row descriptors. Four populate methods take cursors in list order: favourites, then Android
 * phones, then recent calls, then all contacts. Each appends rows through filterContactsData,
 * which drops repeated contact text and merges rows that share a display name, and then records
 * its section size as the growth in getCount(). Those sizes set the section boundaries that drive
 * headers, analytics labels and section-wide toggles, while selectedPositions holds the checked
 * row positions. getInviteStrings collects the chosen text and contact ids, which onCreateLoader
 * turns into an email query whose results onLoadFinished sends to the backend.
 */
package com.jalbetor.ui.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.InvitationSummery;
import com.jalbetor.io.model.contact.types.EmailType;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.InviteFriendsActivity;
import com.jalbetor.ui.InviteFriendsEmailFragment;
import com.jalbetor.ui.ShareCardActivity;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.JalbetorDataType;
import com.jalbetor.util.MixPanelUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareCardAdapter extends ArrayAdapter<ShareCardAdapter.InvitationRowDescriptor> implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    /**
     * Section indices, stored on each row and used as keys for sectionTitles, sectionCheckMarks
     * and the per-section counts in getInviteStrings; UNKNOWN_SELECTED_INDEX marks a position that
     * starts no section.
     */
    public static final int FAVORITES_SELECTED_INDEX = 0;
    public static final int ANDROID_SELECTED_INDEX = 1;
    public static final int RECENTS_SELECTED_INDEX = 2;
    public static final int CONTACTS_SELECTED_INDEX = 3;
    public static final int UNKNOWN_SELECTED_INDEX = 4;
    
    /**
     * Cap on new rows the recent-calls section may add; the other sections pass Integer.MAX_VALUE.
     */
    public static final int RECENT_CONTACTS_LIMIT = 20;
    

    /**
     * Static and filled only by the first constructor call, so every instance shares these titles;
     * ANDROID_SELECTED_INDEX has no entry, so get returns null for it and that section's header
     * stays hidden.
     */
    private static SparseArray<String> sectionTitles;

    /**
     * One list row: the contact id (getInviteStrings treats -1 as absent), the text to invite
     * (phone number or email), its optional type, a photo reference and the section index the row
     * was added under.
     */
    class InvitationRowDescriptor {
        long contactId;
        String displayName;
        String textContent;
        String textContentType;
        String photoUri;
        int selectedIndexType;
    }

    /**
     * Caches the row's child views in the inflated view's tag so getView can skip findViewById
     * when a view is recycled.
     */
    class ViewHolder {
        TextView nameView;
        TextView subtitleView;

        RecyclingImageView profilePicture;
        ImageView checkMark;

        JalbetorTextView sectionTitle;
        ImageView checkSectionMark;
        View section;
        View itemLayout;
    }
    
    public ShareCardActivity.ShareMode getShareMode() {
        return shareMode;
    }
    
    /**
     * Converts by enum constant name, so every InviteMode passed in needs a ShareMode constant of
     * the same name; Enum.valueOf throws IllegalArgumentException otherwise.
     */
    public void setInviteMode(InviteFriendsActivity.InviteMode inviteMode) {
        this.shareMode = ShareCardActivity.ShareMode.valueOf(inviteMode.name());
        
    }

    /**
     * Checked state of each section's header box; ANDROID_SELECTED_INDEX is never put, so
     * SparseBooleanArray.get reports false for it.
     */
    private SparseBooleanArray sectionCheckMarks;
    /**
     * Positions of checked rows as adapter indices; every populate call rebuilds it through
     * recalculateIndexes.
     */
    private Set<Integer> selectedPositions;

    private LayoutInflater inflater;

    private DisplayImageOptions options;

    /**
     * Maps a display name to the adapter position of the first row with that name, alongside the
     * set of every contact text seen; both are cleared only by populateFavouriteContactsSection,
     * so deduplication spans all sections.
     */
    private HashMap<String, Integer> contactNameToFilteredPositionMap;
    private HashSet<String> contentTextSet;

    /**
     * Row counts per section in list order; each section starts at the sum of the sizes before it.
     */
    private int favoriteSectionSize;
    private int androidSectionSize;
    private int recentSectionSize;
    private int allContactsSectionSize;

    private ShareCardActivity.ShareMode shareMode;
    /**
     * Contact ids from the last getInviteStrings call, read by onCreateLoader.
     */
    private ArrayList<Long> inviteContactIds;

    /**
     * Passed to sendInviteEmail; success and failure are both discarded.
     */
    Callback<BackendResponse<InvitationSummery>> responseCallBackIgnored = new Callback<BackendResponse<InvitationSummery>>() {
        @Override
        public void success(BackendResponse<InvitationSummery> series, Response response) {
        }

        @Override
        public void failure(RetrofitError retrofitError) {
        }
    };
    
    public ShareCardAdapter(Context context, int textViewResourceId, boolean createMapForFiltering) {
        super(context, textViewResourceId);
        
        if (sectionTitles == null) {
            sectionTitles = new SparseArray<String>();
            sectionTitles.append(FAVORITES_SELECTED_INDEX, context.getString(R.string.invite_friends_favourites_section_title));
            sectionTitles.append(RECENTS_SELECTED_INDEX, context.getString(R.string.contact_card_share_frequent_section_title));
            sectionTitles.append(CONTACTS_SELECTED_INDEX, context.getString(R.string.invite_friends_all_section_title));
            sectionTitles.append(UNKNOWN_SELECTED_INDEX, null);
        }
        
        // Favourites and recents start checked, matching the rows recalculateIndexes preselects;
        // all contacts start unchecked.
        sectionCheckMarks = new SparseBooleanArray();
        sectionCheckMarks.append(FAVORITES_SELECTED_INDEX, true);
        sectionCheckMarks.append(RECENTS_SELECTED_INDEX, true);
        sectionCheckMarks.append(CONTACTS_SELECTED_INDEX, false);
        
        // Defaults to SMS mode, which selects the phone-number column layout in filterContactsData
        // until setInviteMode changes it.
        shareMode = ShareCardActivity.ShareMode.viaSms;
        
        inflater = LayoutInflater.from(context);
        selectedPositions = new HashSet<Integer>();
        
        // Options for network photos shown by ImageLoader in getView: the default contact picture
        // for empty, failing or pending loads, disk and memory caching, exact scaling and RGB_565
        // bitmaps.
        options = new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.item_contact_picture).
                showImageOnFail(R.drawable.item_contact_picture).
                showStubImage(R.drawable.item_contact_picture).
                resetViewBeforeLoading().
                cacheOnDisc().
                cacheInMemory().
                imageScaleType(ImageScaleType.EXACTLY).
                bitmapConfig(Bitmap.Config.RGB_565).
                displayer(new SimpleBitmapDisplayer()).
                build();
        
        contactNameToFilteredPositionMap = new HashMap<String, Integer>();
        contentTextSet = new HashSet<String>();
    }

    public int getSelectedPositionsCount() {
        return selectedPositions != null ? selectedPositions.size() : 0;
    }

    /**
     * Appends up to maxRows new rows from the cursor, tagged with selectedIndexType. The finally
     * block closes the cursor, including on the early returns.
     */
    private void filterContactsData(Cursor contactsCursor, boolean isCallsLog, int maxRows, int selectedIndexType) {
        try {
            if (contactsCursor == null) {
                return;
            }
            // A cursor already moved past its start has been consumed, so it is skipped rather
            // than re-read.
            if (!contactsCursor.isBeforeFirst()) {
                return;
            }

            int insertedContacts = 0;

            // Default column layout for email rows from a contacts query; the two blocks below
            // override it for SMS mode and for call-log cursors, where -1 means there is no type
            // column.
            int contactIdColumnIndex = 0;
            int textContentColumnIndex = 4;
            int textContentTypeColumnIndex = 10;
            int displayNameColumnIndex = 1;
            int photoUriColumnIndex = 3;

            if (shareMode == ShareCardActivity.ShareMode.viaSms) {
                contactIdColumnIndex = 0;
                textContentColumnIndex = 2;
                textContentTypeColumnIndex = -1;
                displayNameColumnIndex = 1;
                photoUriColumnIndex = 3;
            }

            // Call-log cursors keep the name at 3 and the photo at 4; their text column is 1 in
            // SMS mode and 5 otherwise, with the email type at 7.
            if (isCallsLog) {
                contactIdColumnIndex = 0;

                if (shareMode == ShareCardActivity.ShareMode.viaSms) {
                    textContentColumnIndex = 1;
                } else {
                    textContentColumnIndex = 5;
                }

                if (shareMode == ShareCardActivity.ShareMode.viaSms) {
                    textContentTypeColumnIndex = -1;
                } else {
                    textContentTypeColumnIndex = 7;
                }

                displayNameColumnIndex = 3;
                photoUriColumnIndex = 4;
            }

            while (contactsCursor.moveToNext()) {
                long contactIdColumnValue = contactsCursor.getLong(contactIdColumnIndex);
                String displayNameColumnValue = contactsCursor.getString(displayNameColumnIndex);
                String textContentValue = contactsCursor.getString(textContentColumnIndex);
                String textContentTypeValue = getContentType(contactsCursor, textContentTypeColumnIndex);
                String photoUriValue = contactsCursor.getString(photoUriColumnIndex);

                // Each text content is listed only once
                if (!contentTextSet.add(textContentValue)) {
                    continue;
                }

                // A name that is already listed adds no row; instead the existing row, which may
                // belong to an earlier section, can take this cursor row's text if that text ranks
                // better.
                Integer contactNameEntry = contactNameToFilteredPositionMap.get(displayNameColumnValue);
                if (contactNameEntry == null) {
                    // The text was already added to contentTextSet above, so a row dropped for
                    // exceeding maxRows also keeps the same text out of every later section.
                    if (insertedContacts < maxRows) {
                        InvitationRowDescriptor rowDescriptor = new InvitationRowDescriptor();
                        rowDescriptor.contactId = contactIdColumnValue;
                        rowDescriptor.displayName = displayNameColumnValue;
                        rowDescriptor.textContent = textContentValue;
                        rowDescriptor.textContentType = textContentTypeValue;
                        rowDescriptor.photoUri = photoUriValue;
                        rowDescriptor.selectedIndexType = selectedIndexType;

                        // getCount() before add equals the index the new row is about to take.
                        contactNameToFilteredPositionMap.put(displayNameColumnValue, getCount());

                        add(rowDescriptor);

                        insertedContacts++;
                    }
                } else {
                    int currentEntryPriority;
                    int olderEntryPriority;
                    InvitationRowDescriptor rowDescriptor = getItem(contactNameEntry);

                    // Lower priority numbers win. In SMS mode every number scores 0, so the tie
                    // rule below keeps the lexicographically smallest number, e.g. "+1555" over
                    // "0555" because '+' sorts before '0'.
                    if (shareMode == ShareCardActivity.ShareMode.viaSms) {
                        currentEntryPriority = getPhoneNumberPriority(rowDescriptor.textContent);
                        olderEntryPriority = getPhoneNumberPriority(textContentValue);
                    } else {
                        currentEntryPriority = getEmailPriority(rowDescriptor.textContent, rowDescriptor.textContentType);
                        olderEntryPriority = getEmailPriority(textContentValue, textContentTypeValue);
                    }

                    // Only textContent is replaced; the row's other fields keep the values from
                    // the first row seen with this name.
                    if (olderEntryPriority < currentEntryPriority) {
                        rowDescriptor.textContent = textContentValue;
                    }
                    
                    // Equal ranks fall back to String.compareTo, and the smaller text is kept.
                    if (olderEntryPriority == currentEntryPriority) {
                        if (textContentValue.compareTo(rowDescriptor.textContent) < 0) {
                            rowDescriptor.textContent = textContentValue;
                            
                        }
                    }
                }
            }
        } finally {
            if (contactsCursor != null && !contactsCursor.isClosed()) {
                contactsCursor.close();
            }
        }
    }

    /**
     * Returns null when the layout has no type column (index -1), as in SMS mode.
     */
    private String getContentType(Cursor cursor, int columnIndex) {
        if (columnIndex == -1) {
            return null;
        } else {
            return cursor.getString(columnIndex);
        }
    }

    /**
     * Ranks an email for the duplicate-name merge, lower being preferred: home type 0, two listed
     * domain suffixes 1 and 2, work type 3, other addresses 4, and the last listed suffix 5. The
     * type is checked first, so a home-typed address ranks 0 whatever its domain.
     */
    private int getEmailPriority(String emailValue, String emailType) {
        if (emailType != null && emailType.equals(EmailType.home.toString())) {
            return 0;
        } else if (emailValue.endsWith("@gmail.com")) {
            return 1;
        } else if (emailValue.endsWith("@yahoo.com")) {
            return 2;
        } else if (emailType != null && emailType.equals(EmailType.work.toString())) {
            return 3;
        } else if (!emailValue.endsWith("@facebook.com")) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Every phone number ranks the same, which leaves the choice to the lexicographic tie-break in
     * filterContactsData.
     */
    private int getPhoneNumberPriority(String phoneNumberValue) {
        return 0;
    }

    /**
     * Starts a fresh list: clears the rows and both dedup structures and resets the earlier
     * section sizes, so it must run before the other populate calls.
     */
    public void populateFavouriteContactsSection(Cursor favouriteContactsCursor) {
        clear();
        contactNameToFilteredPositionMap.clear();
        contentTextSet.clear();

        favoriteSectionSize = 0;
        androidSectionSize = 0;
        recentSectionSize = 0;

        filterContactsData(favouriteContactsCursor, false, Integer.MAX_VALUE, FAVORITES_SELECTED_INDEX);

        favoriteSectionSize = getCount();

        recalculateIndexes();

        notifyDataSetChanged();
    }
    
    public void populateAndroidPhonesSection(Cursor androidContactsCursor) {
        filterContactsData(androidContactsCursor, false, Integer.MAX_VALUE, ANDROID_SELECTED_INDEX);

        // The section size is the growth in getCount() past the sections already loaded, which
        // holds only if sections are populated in list order; the later populate methods subtract
        // every earlier size the same way.
        androidSectionSize = getCount() - favoriteSectionSize;

        recalculateIndexes();

        notifyDataSetChanged();
    }
    
    public void populateRecentCallsSection(Cursor recentCallsCursor) {
        // Read with the call-log column layout and capped at RECENT_CONTACTS_LIMIT new rows;
        // merged duplicates do not count toward the cap.
        filterContactsData(recentCallsCursor, true, RECENT_CONTACTS_LIMIT, RECENTS_SELECTED_INDEX);

        recentSectionSize = getCount() - favoriteSectionSize - androidSectionSize;

        recalculateIndexes();

        notifyDataSetChanged();
    }

    public void populateAllContactsSection(Cursor allContactsCursor) {
        filterContactsData(allContactsCursor, false, Integer.MAX_VALUE, CONTACTS_SELECTED_INDEX);

        allContactsSectionSize = getCount() - favoriteSectionSize - recentSectionSize - androidSectionSize;

        recalculateIndexes();

        notifyDataSetChanged();
    }

    /**
     * Resets the selection to every favourite and Android row plus at most the first five recent
     * rows; e.g. sizes 3, 2 and 8 select positions 0 through 9. Any manual selection is lost on
     * each populate call.
     */
    private void recalculateIndexes() {
        selectedPositions.clear();
        for (int i = 0; i < favoriteSectionSize + androidSectionSize + (recentSectionSize > 5 ? 5 : recentSectionSize); i++) {
            selectedPositions.add(i);
        }
    }

    /**
     * Labels a position for analytics by cumulative section bounds; e.g. sizes 2, 0 and 3 give 0–1
     * Favorite, 2–4 Recent and 5 onward Contact.
     */
    private String getContactInviteType(int pos) {
        return pos < favoriteSectionSize ? "Favorite"
                : pos < favoriteSectionSize + androidSectionSize ? "Android"
                : pos < favoriteSectionSize + androidSectionSize + recentSectionSize ? "Recent" : "Contact";
    }

    /**
     * Toggles one row. The "Selected" count is taken before the toggle, and the caller must
     * refresh the views, as onClick does with notifyDataSetChanged.
     */
    public void checkItem(int pos) {
        JSONObject props = new JSONObject();
        try {
            props.put("Selected", selectedPositions.size());
            props.put("Type", getContactInviteType(pos));
        } catch (Exception e) {
        }

        if (selectedPositions.contains(pos)) {
            selectedPositions.remove(pos);
            MixPanelUtils.getInstance(getContext()).trackMixPanelEvent("Invite_Unselect_Click", props);
        } else {
            selectedPositions.add(pos);
            MixPanelUtils.getInstance(getContext()).trackMixPanelEvent("Invite_Select_Click", props);
        }
    }

    /**
     * Selects every row unless all are already selected, in which case it clears the selection,
     * and returns the new all-selected state. The analytics "Selected" value records the state
     * before the toggle.
     */
    public boolean checkAll() {
        try {
            JSONObject props = new JSONObject();
            props.put("Selected", isEverythingChecked());
            props.put("Type", shareMode.name());
            MixPanelUtils.getInstance(getContext()).trackMixPanelEvent("Invite_Select_All_Click", props);
        } catch (Exception e) {
        }

        if (isEverythingChecked()) {
            selectedPositions.clear();
            return false;
        } else {
            for (int i = 0; i < getCount(); i++) {
                selectedPositions.add(i);
            }
            return true;
        }
    }

    /**
     * Compares sizes only, so it is true whenever the set holds as many positions as there are
     * rows.
     */
    public boolean isEverythingChecked() {
        return selectedPositions.size() == getCount();
    }

    /**
     * Walks selectedPositions in HashSet order and adds one to selectedCounts under each row's
     * section index, where a missing key reads as 0. It returns the distinct texts and replaces
     * inviteContactIds, so it must run before the loader from onCreateLoader is created.
     */
    public ArrayList<String> getInviteStrings(SparseIntArray selectedCounts) {
        ArrayList<String> emails = new ArrayList<String>();
        inviteContactIds = new ArrayList<Long>();

        for (int position : selectedPositions) {
            InvitationRowDescriptor rowDescriptor = getItem(position);
            selectedCounts.put(rowDescriptor.selectedIndexType, selectedCounts.get(rowDescriptor.selectedIndexType) + 1);

            String email = rowDescriptor.textContent;
            long contactId = rowDescriptor.contactId;

            if (!emails.contains(email)) {
                emails.add(email);
                // A contact id is kept only with the first occurrence of its text, and only when
                // it is not -1.
                if (contactId != -1) {
                    inviteContactIds.add(contactId);
                }
            }
        }

        return emails;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_invite_friends, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.invite_friends_contact_name);
            viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.invite_friends_contact_number);
            viewHolder.profilePicture = (RecyclingImageView) convertView.findViewById(R.id.invite_friends_profile_picture);
            viewHolder.checkMark = (ImageView) convertView.findViewById(R.id.invite_friends_check_icon);
            viewHolder.section = convertView.findViewById(R.id.invite_friends_section);
            viewHolder.sectionTitle = (JalbetorTextView) convertView.findViewById(R.id.invite_friends_section_title);
            viewHolder.checkSectionMark = (ImageView) convertView.findViewById(R.id.invite_friends_check_all_section_icon);
            viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Alternates two backgrounds by position parity so neighbouring rows differ.
        viewHolder.itemLayout.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_gray_selector : R.drawable.list_item_light_gray_selector);

        InvitationRowDescriptor rowElement = getItem(position);

        // A header appears only on the first row of a non-empty section that has a title.
        String title = getSectionTitle(getContext(), position);
        if (title != null) {
            viewHolder.section.setVisibility(View.VISIBLE);
            viewHolder.sectionTitle.setText(title);
        } else {
            viewHolder.section.setVisibility(View.GONE);
        }

        String displayName = rowElement.displayName;
        if (displayName == null || displayName.length() <= 0) {
            displayName = getContext().getString(R.string.unknown_contact_name);
        }

        String content = rowElement.textContent;
        String photoUri = rowElement.photoUri;

        // Each clickable view carries its current position in its tag, and onClick reads it back;
        // tags are reset on every bind because recycled views still hold old positions.
        viewHolder.section.setTag(Integer.valueOf(position));
        viewHolder.section.setOnClickListener(this);

        viewHolder.checkSectionMark.setTag(Integer.valueOf(position));
        viewHolder.checkSectionMark.setOnClickListener(this);

        int sectionIndex = getSectionIndex(position);
        // Only a section's first row needs its header box set; other rows hide the header, so
        // their recycled image is left as it is.
        if (sectionIndex != UNKNOWN_SELECTED_INDEX) {
            viewHolder.checkSectionMark.setImageResource(sectionCheckMarks.get(sectionIndex) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
        }

        viewHolder.itemLayout.setTag(Integer.valueOf(position));
        viewHolder.itemLayout.setOnClickListener(this);

        viewHolder.checkMark.setTag(Integer.valueOf(position));
        viewHolder.checkMark.setOnClickListener(this);
        viewHolder.checkMark.setImageResource(selectedPositions.contains(Integer.valueOf(position)) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);

        // Cancels any load still pending for a recycled image view so an earlier row's photo does
        // not land on this row.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.profilePicture);
        // Photo references take three forms: content URIs are set directly, http(s) URLs go
        // through ImageLoader with options, and anything else is parsed as a contacts Data row id.
        // A value that does not parse as a number is ignored.
        if (photoUri != null) {
            if (photoUri.startsWith("content://")) {
                viewHolder.profilePicture.setImageURI(Uri.parse(photoUri));
            } else if (photoUri.startsWith("http://") || photoUri.startsWith("https://")) {
                ImageLoader.getInstance().displayImage(photoUri, viewHolder.profilePicture, options);
            } else {

                try {
                    Bitmap imageDataContent = getProfilePicture(getContext(), Long.valueOf(photoUri));
                    viewHolder.profilePicture.setImageBitmap(imageDataContent);
                } catch (NumberFormatException e) {
                }
            }

            viewHolder.profilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            viewHolder.profilePicture.setImageResource(R.drawable.item_contact_picture);
        }

        viewHolder.nameView.setText(displayName);
        viewHolder.subtitleView.setText(content);

        return convertView;
    }

    /**
     * Reads the PHOTO blob of the Data row with this id and decodes it. It returns null when the
     * row or blob is missing or decoding fails, and closes the cursor either way.
     */
    private Bitmap getProfilePicture(Context context, Long PhotoId) {
        Bitmap result = null;
        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, PhotoId);
        Cursor cursor = context.getContentResolver().query(photoUri, new String[] {
            ContactsContract.CommonDataKinds.Photo.PHOTO
        }, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                byte[] imageData = cursor.getBlob(0);
                if (imageData != null) {
                    result = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;

    }

    /**
     * Returns the section whose first row is at this position, else UNKNOWN_SELECTED_INDEX. An
     * empty section shares its start with the next one, hence the size checks: with sizes 0, 0 and
     * 4, position 0 fails the first two tests and resolves to RECENTS_SELECTED_INDEX.
     */
    private int getSectionIndex(int position) {
        int sectionIndex = UNKNOWN_SELECTED_INDEX;
        
        if (position == 0 && favoriteSectionSize != 0) {
            sectionIndex = FAVORITES_SELECTED_INDEX;
            
        } else if (position == favoriteSectionSize && androidSectionSize != 0) {
            sectionIndex = ANDROID_SELECTED_INDEX;
            
        } else if (position == favoriteSectionSize + androidSectionSize && recentSectionSize != 0) {
            sectionIndex = RECENTS_SELECTED_INDEX;
            
        } else if (position == favoriteSectionSize + androidSectionSize + recentSectionSize && allContactsSectionSize != 0) {
            sectionIndex = CONTACTS_SELECTED_INDEX;
        }
        
        return sectionIndex;
    }
    
    private String getSectionTitle(Context context, int position) {
        int sectionIndex = getSectionIndex(position);
        String title = sectionTitles.get(sectionIndex);
        
        return title;
    }
    
    /**
     * Needs inviteContactIds from getInviteStrings. Builds a comma-joined id list, with
     * deleteCharAt removing the trailing comma, and queries invite emails for those contacts. The
     * selection args "1" and "email" fill the two ? placeholders, a LIKE pattern excludes one
     * domain suffix, and rows are sorted by COALESCE of the two named columns.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        StringBuilder values = new StringBuilder();

        for (Long contactId : inviteContactIds) {
            values.append(contactId).append(",");
        }

        values.deleteCharAt(values.length() - 1);

        CursorLoader cursorLoader = new CursorLoader(getContext(), JalbetorContract.JalbetorContacts.CONTENT_URI_INVITES, InviteFriendsEmailFragment.EmailContactsQuery.PROJECTION, "jalbetor_contact_deleted" + "!=?" + " AND " + "jalbetor_data_type_id" + "=?" + " AND " + JalbetorDataType.Email.ADDRESS + " NOT LIKE '%facebook.com'"
                        + " AND " + "contacts" + "." + "_id" + " IN (" + values.toString() + ")", new String [] {
                            String.valueOf("1"), "email"
                        }, "COALESCE(jalbetor_like_deleted,jalbetor_contact_displayname)  COLLATE LOCALIZED ASC");

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ArrayList<String> emails = new ArrayList<String>();

        if (data.moveToFirst()) {
            do {
                String email = data.getString(4);
                emails.add(email);
            } while (data.moveToNext());

            StringBuilder builder = new StringBuilder();

            for (String inviteString : emails) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(inviteString);
            }

            String emailsString = builder.toString();

            if (emailsString.length() > 0) {
                JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
                jalbetorRestService.sendInviteEmail(emailsString, responseCallBackIgnored);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * Routes clicks by view id, using the position tag set in getView: the row body and the row
     * checkbox toggle that row, while the section header and its box toggle the whole section.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        int pos = (Integer) v.getTag();

        if (id == R.id.invite_friends_check_icon || id == R.id.item_layout) {

            checkItem(pos);
            notifyDataSetChanged();
        } else if (id == R.id.invite_friends_check_all_section_icon || id == R.id.invite_friends_section) {
            // Any position that does not start a section gives UNKNOWN_SELECTED_INDEX, so the loop
            // below always begins at a section's first row.
            int sectionIndex = getSectionIndex(pos);
            if (sectionIndex != UNKNOWN_SELECTED_INDEX) {
                boolean checked = !sectionCheckMarks.get(sectionIndex);
                sectionCheckMarks.put(sectionIndex, checked);

                int sectionSize = 0;

                String eventName = null;
                if (sectionIndex == FAVORITES_SELECTED_INDEX) {
                    sectionSize = favoriteSectionSize;
                    eventName = "Invite_Select_FavoriteContacts_Click";
                    
                } else if (sectionIndex == ANDROID_SELECTED_INDEX) {
                    sectionSize = androidSectionSize;
                    eventName = "Invite_Select_AndroidContacts_Click";
                    
                } else if (sectionIndex == RECENTS_SELECTED_INDEX) {
                    sectionSize = recentSectionSize;
                    eventName = "Invite_Select_RecentContacts_Click";
                    
                } else if (sectionIndex == CONTACTS_SELECTED_INDEX) {
                    sectionSize = allContactsSectionSize;
                    eventName = "Invite_Select_AllContacts_Click";
                } 
                
                // Applies the new section state to each row of the section, overriding individual
                // selections; e.g. a recent section starting at 5 with 4 rows covers positions 5
                // to 8.
                for (int i = pos; i < pos + sectionSize; i++) {
                    if (checked) {
                        selectedPositions.add(i);
                    } else {
                        selectedPositions.remove(i);
                    }
                }

                JSONObject props = new JSONObject();
                try {
                    props.put("Type", checked ? "checked" : "unchecked");
                } catch (Exception e) {
                }

                if (eventName != null) {
                    MixPanelUtils.getInstance(getContext()).trackMixPanelEvent(eventName, props);
                }

                notifyDataSetChanged();
            }
        }
    }
}
