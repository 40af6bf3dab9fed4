/*
 * Feeds a list view of contacts from an ObjectCursor, with an extra first row for the user's own
 * contact card and letter headers above each run of names. getView reads contacts through getItem,
 * which moves the shared cursor. calculateIndexes builds the section titles and start positions
 * that the section-indexer methods answer from, and it reruns on every notifyDataSetChanged. A tap
 * on a row's right section either toggles selection in SELECT mode or starts a loader for the full
 * contact. In that second case, onLoadComplete places a call or opens a number picker.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.ContactCards;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.interfaces.FullContact;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.ui.presenters.SourcePresenter;
import com.jalbetor.ui.widgets.JalbetorSectionIndexer;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.ui.widgets.MultipleEntrySelectMenu;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.ContactCardHelper;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SourcesCloudHelper;
import com.jalbetor.util.StringUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the search contacts list.
 */
public class SearchContactsAdapterCardNew extends BaseAdapter implements JalbetorSectionIndexer, SectionIndexer, View.OnClickListener, Loader.OnLoadCompleteListener<ObjectCursor<FullContact>> {

    private static final String TAG = LogUtils.makeLogTag(SearchContactsAdapterCardNew.class);
    /**
     * Loader id passed to registerListener in onClick and checked in onLoadComplete, so only this
     * adapter's full-contact load is handled there.
     */
    private static final int FULL_PROFILE_QUERY_ID = 1;

    private final Context mContext;
    /**
     * IDs of contacts ticked in SELECT mode; only onClick changes it, and getSelectedContactIds
     * hands out this same set.
     */
    private final Set<Long> selectedContactIds;
    private final ImageLoader mImageLoader;
    private final DisplayImageOptions options;
    private final Mode mode;
    /**
     * Text matched against phone numbers in KEYPAD_SEARCH mode; while it is null, no highlighting
     * happens.
     */
    private String searchString;
    private ObjectCursor<BasicContact> contacts;
    /**
     * Source records keyed by the hashCode of the source name, fetched once in the constructor;
     * addSourceIconsToViewHolder looks each source up here.
     */
    private SparseArray<Source> validSources;
    private final MultipleEntrySelectMenu multipleEntrySelectMenu;
    /**
     * Section letters in first-seen order, plus for each letter the adapter position where its
     * section starts; calculateIndexes rebuilds both.
     */
    private ArrayList<String> sectionTitles;
    private HashMap<String, Integer> sectionsStart;

    public SearchContactsAdapterCardNew(final Context context, ObjectCursor<BasicContact> contacts, MultipleEntrySelectMenu multipleEntryMenu, Mode mode) {
        super();
        this.mContext = context;
        this.contacts = contacts;
        this.mode = mode;
        this.multipleEntrySelectMenu = multipleEntryMenu;
        selectedContactIds = new HashSet<>();
        validSources = SourcesCloudHelper.getInstance().getSourcesCloud();
        mImageLoader = ImageLoader.getInstance();
        // Missing or failed photo URIs fall back to the default contact picture, and RGB_565 uses
        // two bytes per pixel instead of four for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.item_contact_picture)
                .showImageOnFail(R.drawable.item_contact_picture)
                .resetViewBeforeLoading()
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Must run after contacts is assigned, because calculateIndexes walks the cursor through
        // getCount and getItem.
        calculateIndexes();
    }

    public void setContacts(ObjectCursor<BasicContact> contacts) {
        // The index rebuild happens inside the overridden notifyDataSetChanged, so section data
        // matches the new cursor before the list redraws.
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the contact-card header at position 0, so an empty cursor still gives
        // a count of 1.
        return contacts.getCount() + 1;
    }

    @Override
    public BasicContact getItem(int position) {
        // Adapter positions are one ahead of cursor rows: position 3 reads cursor row 2, and the
        // header position yields null. Each call repositions the shared cursor before fetching.
        BasicContact contact = null;

        if (position > 0) {
            contacts.moveToPosition(position - 1);
            contact = contacts.fetch();
        }

        return contact;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        //position 0 is header
        if (position > 0) {
            id =  getItem(position).getID();
        }
        return id;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputed before the base class notifies observers, so the section indexer never
        // answers from the old cursor.
        calculateIndexes();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
        // gets its holder back. Because of this, each branch below must reset every child it uses.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_search_contacts, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The header row shows the saved personal card's name, or a fallback title when none is
        // stored, plus the default profile bitmap if one exists. The call and check buttons are
        // hidden and source icons cleared, because this view may have been a contact row before.
        if (position == 0) {
            //This is the header
            holder.alphabetHeader.setVisibility(View.VISIBLE);
            holder.alphabetHeaderTextView.setText(mContext.getString(R.string.contact_card_contacts_section_title));

            //Load the default contact card
            convertView.setBackgroundResource(position % 2 == 0 ? R.color.bg_item_gray : R.color.bg_item_light_gray);
            ContactCardHelper contactCardHelper = new ContactCardHelper();
            ContactCards contactCards = contactCardHelper.loadContactCard();
            if (contactCards != null && contactCards.personal != null && contactCards.personal.name != null) {
                holder.name.setText(contactCards.personal.name.getDisplayName());
            } else {
                holder.name.setText(mContext.getString(R.string.contact_card_contacts_title));
            }

            Bitmap contactCardDefaultPicture = JalbetorCentral.getProfileBitmapDefault();
            // The placeholder is set first, so a recycled row does not keep an older picture when
            // there is no default bitmap.
            holder.profilePicture.setImageResource(R.drawable.item_contact_picture);
            if (contactCardDefaultPicture != null) {
                holder.profilePicture.setImageBitmap(contactCardDefaultPicture);
            }
            holder.callButton.setVisibility(View.GONE);
            holder.checkButton.setVisibility(View.GONE);
            holder.sources.removeAllViews();
            holder.phoneNumber.setText(mContext.getString(R.string.contact_card_contacts_subtitle));

        }
        else {
            // The previous name decides whether this row opens a new letter section. Position 1
            // has no earlier contact row and always shows a header, and null names count as "".
            String previousName = "";
            if (position > 1) {
                BasicContact previousContact = getItem(position - 1);
                if (previousContact.getDisplayName() == null) {
                    previousName = "";
                }
                else {
                    previousName = previousContact.getDisplayName();
                }
            }
            BasicContact contact = getItem(position);
            String currentName = "";
            if (contact.getDisplayName() == null) {
                currentName = "";
            }
            else {
                currentName = contact.getDisplayName();
            }

            // A header appears when beginsWithSameLetter reports different initials; for "Bob"
            // after "Alice" it shows "B". The text keeps the name's own case here, while
            // calculateIndexes upper-cases its titles.
            if (position == 1 || !StringUtils.beginsWithSameLetter(currentName.toUpperCase(), previousName.toUpperCase())) {
                holder.alphabetHeader.setVisibility(View.VISIBLE);
                holder.alphabetHeaderTextView.setText(currentName.length() > 0 ? currentName.substring(0, 1) : "");
            } else {
                holder.alphabetHeader.setVisibility(View.GONE);
            }


            // Alternating stripes: even positions get gray, odd positions light gray.
            convertView.setBackgroundResource(position % 2 == 0 ? R.color.bg_item_gray : R.color.bg_item_light_gray);
            holder.name.setText(currentName);
            holder.phoneNumber.setText(PhoneUtils.formatNumber(mContext, contact.getPhone()));
            final String photoUri = contact.getPhotoURILowRes();
            // Placeholder first; an OutOfMemoryError while setting it is swallowed so the row
            // still renders.
            try {
                holder.profilePicture.setImageResource(R.drawable.item_contact_picture);
            } catch (OutOfMemoryError e) {
                //Catching out of memory error
            }
            if (photoUri != null) {

                // The tag records which URI this view is waiting for, and the conditioner accepts
                // a loaded image only while the tag still equals that URI. This keeps a recycled
                // view from showing another contact's photo.
                holder.profilePicture.setTag(photoUri);

                ImageUtils imageUtils = new ImageUtils(mContext);
                imageUtils.loadImageInView(photoUri, holder.profilePicture, mImageLoader, options, new ImageUtils.Conditioner() {
                    @Override
                    public boolean isStillValid(String oldPhotoUri, View imageView) {
                        return oldPhotoUri.equals(imageView.getTag());
                    }
                });
            } else {
                // An empty tag makes any pending load for this view's previous URI fail the
                // conditioner check.
                holder.profilePicture.setTag("");
            }

            addSourceIconsToViewHolder(holder, position);

            // Both buttons start invisible rather than gone, so their space stays in the layout,
            // and the mode then shows one of them. The contact ID stored on rightSection is what
            // onClick reads back.
            holder.callButton.setVisibility(View.INVISIBLE);
            holder.checkButton.setVisibility(View.INVISIBLE);
            holder.rightSection.setOnClickListener(this);
            holder.rightSection.setTag(getItem(position).getID());

            // Outside SELECT mode the call button appears only when the contact has a phone. In
            // SELECT mode the checkbox mirrors selectedContactIds.
            if (mode != Mode.SELECT) {
                holder.callButton.setVisibility(contact.getPhone() != null ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.checkButton.setVisibility(View.VISIBLE);
                holder.checkButton.setImageResource(selectedContactIds.contains(contact.getID())
                        ? R.drawable.ic_checkbox_checked
                        : R.drawable.ic_checkbox_unchecked);
            }

            // Keypad search replaces the formatted number set above with the raw number, its
            // matched part coloured and bold.
            if (mode == Mode.KEYPAD_SEARCH) {
                String phoneNumberValue = contact.getPhone();
                if (phoneNumberValue != null && !phoneNumberValue.equals("")) {
                    showMatchedPhoneTextInBold(holder, phoneNumberValue);
                }
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag is the contact ID that getView set on rightSection.
        Long contactId = (Long)view.getTag();
        if (mode == SearchContactsAdapterCardNew.Mode.SELECT) {

            // The check icon is looked up under the clicked view and updated at once, without
            // waiting for a redraw.
            ImageView checkIcon = (ImageView)view.findViewById(R.id.check_icon);


            if (selectedContactIds.contains(contactId)) {
                selectedContactIds.remove(contactId);
                checkIcon.setImageResource(R.drawable.ic_checkbox_unchecked);
            } else {
                selectedContactIds.add(contactId);
                checkIcon.setImageResource(R.drawable.ic_checkbox_checked);
            }
        } else {
            // Outside SELECT mode the full contact loads asynchronously, with this adapter
            // registered as listener, and onLoadComplete handles the result.
            MixPanelUtils.getInstance().trackMixPanelEvent("Search_Call_Click", null);
            DataApi mDataApi = new DataApi(mContext);

            ObjectCursorLoader<FullContact> ofl = mDataApi.loadFullContactById(contactId.toString()).createLoader();
            ofl.registerListener(FULL_PROFILE_QUERY_ID, this);
            ofl.forceLoad();
        }
    }

    @Override
    public void onLoadComplete(Loader<ObjectCursor<FullContact>> objectCursorLoader, ObjectCursor<FullContact> fullContactCursor) {
        int objectCursorLoaderId = objectCursorLoader.getId();
        if (objectCursorLoaderId == FULL_PROFILE_QUERY_ID) {
            // Phones are counted by their normalized form. If all entries share one normalized
            // number, the first entry's original text is dialed. With two or more distinct
            // numbers, the picker lists every entry, duplicates included. A contact without phones
            // leads to nothing.
            if (fullContactCursor.moveToFirst()) {
                FullContact contact = fullContactCursor.fetch();
                Set<Long> normalizedPhones = new HashSet<Long>();
                List<Phone> phones = new ArrayList<Phone>();
                for (WeightedField<Phone> phoneWeightedField : contact.getPhones()) {
                    phones.add(phoneWeightedField.getValue());
                    normalizedPhones.add(phoneWeightedField.getValue().normalized);
                }

                if (normalizedPhones.size() == 1) {
                    String phoneNumber = phones.get(0).original;
                    PhoneUtils.makePhoneCall(mContext, phoneNumber, PhoneUtils.FROM_CONTACTS_SEARCH_SCREEN);
                } else if (normalizedPhones.size() > 1) {
                    multipleEntrySelectMenu.init(mContext);
                    multipleEntrySelectMenu.setOptionsWithName(phones, contact.getDisplayName());
                    multipleEntrySelectMenu.setOptionsActionType(MultipleEntrySelectMenu.OptionsActionType.call);
                    multipleEntrySelectMenu.show(300);
                }
            }
            // After each result the listener is removed and the loader reset, so every click
            // creates and runs a fresh loader.
            objectCursorLoader.unregisterListener(this);
            objectCursorLoader.reset();
        }
    }

    /**
     * Display the searched string in bold.
     */
    private void showMatchedPhoneTextInBold(ViewHolder holder, String phoneNumberValue) {
        // The match is tested on trimmed strings, and searchString is then stored trimmed. For
        // example, phone "5551234" with search "12" gives startIndex 4, so colour and bold span
        // characters 4 up to 6.
        if (searchString != null && phoneNumberValue.trim().contains(searchString.trim())) {
            searchString = searchString.trim();
            SpannableStringBuilder sb = new SpannableStringBuilder(phoneNumberValue);
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(mContext.getResources().getColor(R.color.body_listview_hint));
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            int startIndex = phoneNumberValue.toLowerCase().indexOf(searchString.toLowerCase());
            sb.setSpan(fcsRed, startIndex, startIndex + searchString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.setSpan(bss, startIndex, startIndex + searchString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.phoneNumber.setText(sb);
        }
    }

    private void addSourceIconsToViewHolder(ViewHolder holder, int i) {

        // Icons are rebuilt on every bind, because a recycled row still holds the previous
        // contact's icons.
        holder.sources.removeAllViews();
        Resources res = mContext.getResources();
        final int heightInDp = res.getDimensionPixelOffset(R.dimen.contacts_source_icon_size);
        final int paddingInDp = res.getDimensionPixelOffset(R.dimen.contacts_source_icon_padding);
        String sourcesString = getItem(i).getContactSources();
        // Sources arrive as a JSON string array. Null entries are skipped, as are sources missing
        // from validSources and sources whose visibility is neither 0 nor 3.
        String[] listOfSources = new Gson().fromJson(sourcesString, String[].class);

        if (listOfSources != null) {
            for (String source : listOfSources) {
                if (source != null) {
                    Source validSource = validSources.get(source.hashCode());
                    if (validSource != null && (validSource.getVisible() == 0 || validSource.getVisible() == 3)) {
                        SourcePresenter sp = new SourcePresenter(source);
                        // The drawable is found by putting the source name into the pattern.
                        int icon = sp.getIcon("ic_contacts_%1$s", mContext);
                        addSourceIcon(icon, holder, heightInDp, paddingInDp);
                    }
                }
            }
        }
    }

    private void addSourceIcon(int icon, ViewHolder holder, int heightInDp, int paddingInDp) {
        // Each call decodes a new bitmap and adds a new ImageView to the row.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;

        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), icon, options);

        ImageView iv = new ImageView(mContext);
        iv.measure(heightInDp, heightInDp);
        iv.setImageBitmap(bmp);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setPadding(paddingInDp, paddingInDp, paddingInDp, paddingInDp);
        // Both sizes come from getDimensionPixelOffset, so they are pixels; each icon is a square
        // of that side, with the padding inside it.
        ViewGroup.LayoutParams layoutParameters = new LinearLayout.LayoutParams(heightInDp, heightInDp);
        iv.setLayoutParams(layoutParameters);

        holder.sources.addView(iv);

    }

    /**
     * Caches the child views of one item_search_contacts row, so getView avoids repeated
     * findViewById lookups on recycled rows.
     */
    private class ViewHolder {

        LinearLayout alphabetHeader;
        TextView alphabetHeaderTextView;
        View leftSection, rightSection;
        RecyclingImageView profilePicture;
        ImageView checkButton;
        ImageView callButton;
        JalbetorTextView name;
        JalbetorTextView phoneNumber;
        LinearLayout sources;

        public ViewHolder(View view) {
            this.alphabetHeader = (LinearLayout) view.findViewById(R.id.alphabet_header);
            this.alphabetHeaderTextView = (TextView) view.findViewById(R.id.alphabet_header_text_view);
            this.leftSection = view.findViewById(R.id.left_section);
            this.rightSection = view.findViewById(R.id.right_section);
            this.profilePicture = (RecyclingImageView) view.findViewById(R.id.contact_profile_picture);
            this.checkButton = (ImageView) view.findViewById(R.id.check_icon);
            this.callButton = (ImageView) view.findViewById(R.id.contact_call_button);
            this.name = (JalbetorTextView) view.findViewById(R.id.contact_name);
            this.phoneNumber = (JalbetorTextView) view.findViewById(R.id.contact_number);
            this.sources = (LinearLayout) view.findViewById(R.id.contact_sources_icons);
        }

    }

    /**
     * Returns the live set, so later clicks show through to the caller.
     */
    public Set<Long> getSelectedContactIds() {
        return selectedContactIds;
    }

    /**
     * Set once per adapter: SELECT shows checkboxes and toggles them on tap, KEYPAD_SEARCH
     * highlights matched digits, and every mode except SELECT calls on tap.
     */
    public static enum Mode {
        DEFAULT,
        SELECT,
        KEYPAD_SEARCH
    }

    private void calculateIndexes() {

        // Walks every contact row from position 1 and starts a section when beginsWithSameLetter
        // reports a new initial. For "alice", "Bob", "Carl" judged distinct, the titles are A, B,
        // C, starting at 1, 2 and 3. If a letter returns later in an unsorted cursor, it is added
        // again and the map keeps the later start.
        sectionTitles = new ArrayList<String>();
        sectionsStart = new HashMap<String, Integer>();
        String previousName = "";
        String sectionTitle;

        for (int i = 1; i < getCount(); i++) {
            BasicContact contact = getItem(i);
            // As in getView, a null display name counts as "", and an empty name gets an empty
            // section title.
            String name = contact.getDisplayName() == null ? "" : contact.getDisplayName();
            if (i == 1 || !StringUtils.beginsWithSameLetter(name.toUpperCase(), previousName.toUpperCase())) {
                sectionTitle = name.length() > 0 ? name.toUpperCase().substring(0, 1) : "";
                sectionTitles.add(sectionTitle);
                sectionsStart.put(sectionTitle, i);
            }
            previousName = name;
        }
    }

    @Override
    public Object[] getSections() {
        // Titles in the order calculateIndexes found them.
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int section) {

        Integer idx;
        // A section past the end is clamped to the last one. With sections A, B, C, a request for
        // section 5 maps to C and returns C's start position.
        if (section > sectionTitles.size() - 1) {
            idx = sectionTitles.size() - 1;
        }
        else {
            idx = section;
        }
        String sectionTitle = sectionTitles.get(idx);
        return sectionsStart.get(sectionTitle);
    }

    @Override
    public int getSectionForPosition(int position) {

        // The header row maps to section 0. Other rows recompute their title as calculateIndexes
        // does and return its first index in sectionTitles, or -1 if it is absent.
        int section = 0;
        String sectionTitle;

        if (position != 0) { //Header
            BasicContact contact = getItem(position);
            String name = contact.getDisplayName() == null ? "" : contact.getDisplayName();
            sectionTitle = name.length() > 0 ? name.toUpperCase().substring(0, 1) : "";
            section = sectionTitles.indexOf(sectionTitle);
        }

        return section;
    }

    @Override
    public char getSectionTitleForPosition(int position) {
        char sectionTitle;
        // With no contacts, or for the header row, '\0' is returned.
        if (contacts.getCount() > 0 && position > 0) {
            // Uses the raw first character of the display name, not upper-cased, unlike the
            // section titles.
            sectionTitle = getItem(position).getDisplayName().charAt(0);
        }
        else {
            sectionTitle = '\0';
        }

        return sectionTitle;
    }
}
