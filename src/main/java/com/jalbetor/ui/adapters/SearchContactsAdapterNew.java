/*
 * Binds a cursor of contacts to list rows showing name, phone or matched name, alphabet headers,
 * avatar, source icons, and either a call button or a checkbox depending on mode. Tapping a row's
 * right section toggles its ID in the selection set in SELECT mode; otherwise it loads the full
 * contact through a loader and, in onLoadComplete, calls the number or offers a phone choice
 * dialog. The fast-scroll index is built by an AsyncTask from its own query and swapped into the
 * section fields on the UI thread before the IndexableListView is refreshed. Callers feed the
 * adapter through setContacts, setSearchString and setRunning, and call updateIndexer to rebuild
 * sections.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.DBManager;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.data.queries.JalbetorQueries;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.listeners.WidgetActionDelegate;
import com.jalbetor.ui.newwidgets.IndexableListView;
import com.jalbetor.ui.widgets.ContactListImageView;
import com.jalbetor.ui.widgets.JalbetorSectionIndexer;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.MultipleEntrySelectMenu;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchContactsAdapterNew extends BaseAdapter implements JalbetorSectionIndexer, SectionIndexer,
        View.OnClickListener, Loader.OnLoadCompleteListener<ObjectCursor<FullContact>> {

    private static final String TAG = LogUtils.makeLogTag(SearchContactsAdapterNew.class);

    private static final int FULL_PROFILE_QUERY_ID = 1;
    /**
     * Two image option sets; getView uses this one while bRunning is true and optionsNoLoading
     * otherwise.
     */
    private final DisplayImageOptions options = ImageUtils.generateDisplayImageOptions(true, ImageScaleType.IN_SAMPLE_POWER_OF_2);
    private final DisplayImageOptions optionsNoLoading = ImageUtils.generateDisplayImageOptionsNoLoading(ImageScaleType.IN_SAMPLE_POWER_OF_2);

    private final Context mContext;
    private final Mode mode;
    private final MultipleEntrySelectMenu multipleEntrySelectMenu;
    private final Gson gson;
    /**
     * Contact IDs ticked in SELECT mode; keyed by ID rather than position, so ticks survive
     * scrolling, view recycling and cursor swaps.
     */
    private final Set<Long> selectedContactIds;
    private final ImageLoader mImageLoader;
    /**
     * Shared cursor: getItem moves its position, so every lookup repositions it.
     */
    private ObjectCursor<BasicContact> contacts;
    private boolean bRunning;
    private String searchString;
    /**
     * The index task in flight, kept so a newer updateIndexer call can cancel it.
     */
    private calculateIndex currentCalculate;
    /**
     * Section titles in list order; sectionToPosition maps section index to its first row and
     * positionToSection maps row to section index, and all four are replaced together in
     * onPostExecute.
     */
    private Object[] sections = new String[0];
    private HashMap<Integer, Integer> sectionToPosition = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> positionToSection = new HashMap<Integer, Integer>();
    private ArrayList<String> sectionTitles;

    public SearchContactsAdapterNew(Context context, ObjectCursor<BasicContact> contacts, MultipleEntrySelectMenu multipleEntrySelectMenu, Mode mode) {
        this.mContext = context;
        this.contacts = contacts;
        this.mode = mode;
        this.multipleEntrySelectMenu = multipleEntrySelectMenu;
        this.gson = new Gson();
        selectedContactIds = new HashSet<Long>();
        mImageLoader = ImageLoader.getInstance();
    }

    /**
     * Only swaps the reference; no change notification is sent from here.
     */
    public void setContacts(ObjectCursor<BasicContact> contacts) {
        this.contacts = contacts;
    }

    public void setSearchString(String string) {
        this.searchString = string;
    }

    @Override
    public int getCount() {
        return contacts.getCount();
    }

    @Override
    public BasicContact getItem(int position) {
        // Moves the shared cursor before fetching, so getView calling this for position-1 and then
        // position leaves the cursor on the current row.
        contacts.moveToPosition(position);
        return contacts.fetch();
    }

    @Override
    public long getItemId(int position) {
        // Uses the contact's ID, so getItemId is stable across sorting while getItem's position is
        // not.
        return getItem(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        String firstCharCurrent;
        String firstCharBefore = "";

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_search_contacts, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BasicContact contactBefore;

        // The previous row's normalized first letter decides whether this row opens a new letter
        // group.
        if (position > 0) {
            contactBefore = getItem(position - 1);
            firstCharBefore = contactBefore.getFirstLetterNormalized();
        }

        BasicContact contact = getItem(position);
        firstCharCurrent = contact.getFirstLetterNormalized();

        if (!TextUtils.isEmpty(contact.getDisplayName())) {
            viewHolder.name.setText(contact.getDisplayName());
        } else {
            viewHolder.name.setText("");
        }

        // Header is hidden after the first row when the letter repeats or the row starts with a
        // non-letter, e.g. "Adam" after "Anna" or "1abc" after "Zoe"; the first row always shows
        // one.
        if (position != 0 && (firstCharCurrent.equals(firstCharBefore) || !Character.isLetter(firstCharCurrent.charAt(0)))) {

            viewHolder.alphabetHeader.setVisibility(View.GONE);
            viewHolder.bodyLayout.setBackgroundResource(R.drawable.list_section_divider_contact_inverse);
        } else {
            viewHolder.alphabetHeader.setVisibility(View.VISIBLE);
            viewHolder.alphabetHeaderTextView.setText(firstCharCurrent);
            viewHolder.bodyLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }
        String phoneNumber = PhoneUtils.formatNumber(mContext, contact.getPhone());
        viewHolder.phoneNumber.setText(phoneNumber);

        // In search mode, shows the supply name instead of the phone when it differs from the
        // display name and its first searchString-length characters do not match the display
        // name's, ignoring case: search "jo", display "John", supply "Bob" gives "Bo" vs "Jo", so
        // "Bob" is shown; supply "Johnny" keeps the phone.
        if (isInSearchMode() &&
                !TextUtils.isEmpty(contact.getDisplayName()) &&
                !TextUtils.isEmpty(contact.getSupplyName()) &&
                !contact.getDisplayName().equalsIgnoreCase(contact.getSupplyName()) &&
                !contact.getSupplyName().regionMatches(true, 0, contact.getDisplayName(), 0, searchString.length())) {

            viewHolder.phoneNumber.setText(contact.getSupplyName());
        }


        // The avatar carries the initials as text and holds the initials view as its tag, which
        // displayDefaultPicture checks.
        viewHolder.profilePicture.setVisibility(View.VISIBLE);
        viewHolder.initials.setVisibility(View.INVISIBLE);
        viewHolder.profilePicture.setText(Utils.getInitials(contact.getDisplayName()));

        viewHolder.profilePicture.setItemId(contact.getID());
        viewHolder.profilePicture.setTag(viewHolder.initials);

        String uri = contact.getPhotoURILowRes();
        if(!TextUtils.isEmpty(uri)) {
            // A failed load falls back to the default picture; an empty or null URI skips the
            // loader entirely.
            mImageLoader.displayImage(uri, viewHolder.profilePicture, bRunning ? options : optionsNoLoading, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    displayDefaultPicture(view);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            displayDefaultPicture(viewHolder.profilePicture);
        }


        // Both buttons are reset each bind because recycled rows keep the previous contact's
        // state.
        viewHolder.callButton.setVisibility(View.INVISIBLE);
        viewHolder.checkButton.setVisibility(View.INVISIBLE);

        viewHolder.rightSection.setVisibility(View.VISIBLE);
        viewHolder.separator.setVisibility(View.VISIBLE);
        viewHolder.rightSection.setOnClickListener(this);
        // The contact ID in the tag is what onClick reads to identify the tapped row.
        viewHolder.rightSection.setTag(contact.getID());

        if (mode != Mode.SELECT) {
            viewHolder.callButton.setVisibility(contact.getPhone() != null ? View.VISIBLE : View.INVISIBLE);
        } else {

            viewHolder.checkButton.setVisibility(View.VISIBLE);
            viewHolder.checkButton.setImageResource(selectedContactIds.contains(contact.getID()) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
        }

        // Keypad search additionally highlights the typed digits inside the phone, overriding the
        // plain text set above.
        if (mode == Mode.KEYPAD_SEARCH) {
            if (contact.getPhone() != null && !contact.getPhone().equals(""))
                showMatchedPhoneTextInBold(viewHolder, contact.getPhone());
        }

        // Source icons are bound last.
        addSourceIconsToViewHolder(viewHolder, position);

        return convertView;
    }

    private void displayDefaultPicture(View view) {
        // profile picture might have initials with some image, clean it
        if (view.getTag() != null) {
            ((ContactListImageView) view).restart();
        } else {
            // no initials attached, let the image loader show its default image for an empty uri
            mImageLoader.displayImage("", (ImageView) view, options);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the contact ID set on the right section in getView.
        final Long selectedContact = (Long) v.getTag();

        if (mode == Mode.SELECT) {
            // The checkmark is looked up inside the tapped section and updated directly, so the
            // change shows without a rebind.
            ImageView checkMark = (ImageView) v.findViewById(R.id.check_icon);
            if (selectedContactIds.contains(selectedContact)) {
                selectedContactIds.remove(selectedContact);
                checkMark.setImageResource(R.drawable.ic_checkbox_unchecked);
            } else {
                selectedContactIds.add(selectedContact);
                checkMark.setImageResource(R.drawable.ic_checkbox_checked);
            }
        } else {
            // Outside SELECT mode the tap is a call request: the full profile is loaded by ID and
            // the call happens later in onLoadComplete.
            MixPanelUtils.getInstance().trackMixPanelEvent("Search_Call_Click", null);

            // Load FullProfile
            DataApi dataApi = new DataApi(mContext);
            ObjectCursorLoader<FullContact> profileLoader = dataApi.loadFullContactByContactId(selectedContact.toString()).createLoader();
            // Registered under FULL_PROFILE_QUERY_ID so onLoadComplete can ignore results from
            // other loaders.
            profileLoader.registerListener(FULL_PROFILE_QUERY_ID, this);
            profileLoader.forceLoad();
        }
    }

    @Override
    public void onLoadComplete(Loader<ObjectCursor<FullContact>> cursorLoader, ObjectCursor<FullContact> fullContactObjectCursor) {
        // Only this query's results are handled; its cursor is closed whether or not it had a row.
        if (cursorLoader.getId() == FULL_PROFILE_QUERY_ID) {
            if (fullContactObjectCursor.moveToFirst()) {
                onCallPressed(fullContactObjectCursor.fetch());
            }
            fullContactObjectCursor.close();
        }
    }

    /**
     * Calls at once when the default phone has a positive pinTime or is the only phone; otherwise
     * offers a dialog of all phones. A tap there marks the choice as primary before calling, while
     * a long press calls without marking it. Nothing happens when there are no phones or no
     * default phone.
     */
    private void onCallPressed(final FullContact contact) {
        if (contact != null && contact.getPhones().size() > 0) {
            Phone phone = contact.getDefaultPhone();
            if (phone != null) {
                if (phone.pinTime > 0 || contact.getPhones().size() == 1) {
                    PhoneUtils.makePhoneCallWithContactId(mContext, phone.original, contact.getContactId(), 1);
                } else {
                    final ArrayList<String> choices = new ArrayList<String>();
                    for (WeightedField<Phone> choice : contact.getPhones()) {
                        choices.add(choice.getValue().original);
                    }

                    WidgetActionDelegate callDelegate = new WidgetActionDelegate() {
                        @Override
                        public void doAction(Object input) {
                            String phone = (String) input;
                            if (phone != null) {
                                DBManager.getInstance().markPhoneAsPrimary(contact.getContactId(), phone);
                                PhoneUtils.makePhoneCallWithContactId(mContext, phone, contact.getContactId(), 1);
                            }
                        }
                    };

                    WidgetActionDelegate longClickDelegate = new WidgetActionDelegate() {
                        @Override
                        public void doAction(Object input) {
                            PhoneUtils.makePhoneCallWithContactId(mContext, (String) input, contact.getContactId(), 1);
                        }
                    };

                    JalbetorDialogBuilder.createPhoneDialog(mContext, choices, callDelegate, longClickDelegate);
                }
            }
        }
    }

    /**
     * Colours and bolds the first case-insensitive occurrence of the trimmed search string in the
     * phone, e.g. phone "5551234" and search "123" gives indexOf 3 and spans 3 to 6. The span is
     * applied only when s has no leading or trailing spaces, since only then does the trimmed copy
     * still contain s. The searchString field itself is trimmed here.
     */
    private void showMatchedPhoneTextInBold(ViewHolder viewHolder, String s) {
        String source = s;
        source = source.trim();
        if (source.contains(s)) {
            searchString = searchString.trim();
            SpannableStringBuilder sb = new SpannableStringBuilder(s);
            ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.body_listview_hint));
            StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
            int ida = s.toLowerCase().indexOf(searchString.toLowerCase());
            if (ida >= 0) {
                sb.setSpan(fcs, ida, ida + searchString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sb.setSpan(bss, ida, ida + searchString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            viewHolder.phoneNumber.setText(sb);
        }
    }

    /**
     * Sources come as a JSON string array; a null parse result counts as no sources. Each icon is
     * visible only for its exact key, so ["google","skype"] shows two icons and hides the rest.
     */
    private void addSourceIconsToViewHolder(ViewHolder viewHolder, int position) {
        String contactSources = getItem(position).getContactSources();

        String[] sourcesArray = gson.fromJson(contactSources, String[].class);

        if (sourcesArray == null) {
            sourcesArray = new String[0];
        }

        List<String> sourcesTemp = new ArrayList<String>(Arrays.asList(sourcesArray));

        viewHolder.salesforceIcon.setVisibility(sourcesTemp.contains("salesforce") ? View.VISIBLE : View.GONE);
        viewHolder.googleIcon.setVisibility(sourcesTemp.contains("google") ? View.VISIBLE : View.GONE);
        viewHolder.googleplusIcon.setVisibility(sourcesTemp.contains("googlePlus") ? View.VISIBLE : View.GONE);
        viewHolder.linkedinIcon.setVisibility(sourcesTemp.contains("linkedin") ? View.VISIBLE : View.GONE);
        viewHolder.skypeIcon.setVisibility(sourcesTemp.contains("skype") ? View.VISIBLE : View.GONE);
        viewHolder.tangoIcon.setVisibility(sourcesTemp.contains("tango") ? View.VISIBLE : View.GONE);
        viewHolder.facebookIcon.setVisibility(sourcesTemp.contains("facebook") ? View.VISIBLE : View.GONE);
        viewHolder.twitterIcon.setVisibility(sourcesTemp.contains("twitter") ? View.VISIBLE : View.GONE);

        viewHolder.whatsappIcon.setVisibility(sourcesTemp.contains("whatsapp") ? View.VISIBLE : View.GONE);
    }

    private void refresh(IndexableListView listView) {
        // Hands this adapter to the list as its section provider, making it re-read the section
        // data.
        listView.setSections(this);
    }

    public void updateIndexer(IndexableListView listView) {
        // Cancelling the previous task means only the newest build can reach onPostExecute, since
        // a cancelled AsyncTask runs onCancelled instead.
        if (currentCalculate != null) {
            currentCalculate.cancel(true);
        }

        currentCalculate = new calculateIndex(listView);
        currentCalculate.execute();
    }

    @Override
    public Object[] getSections() {
        // sections holds Objects from ArrayList.toArray, so the titles are copied into a String
        // array one by one.
        String[] stringsectiontitles = new String[sections.length];
        for (int i = 0; i < sections.length; i++) {
            stringsectiontitles[i] = (String) sections[i];
        }
        return stringsectiontitles;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 0 always starts at row 0; other sections must come from the last index build, or
        // the null lookup fails when unboxed.
        if (section == 0) {
            return 0;
        } else {
            return sectionToPosition.get(section);
        }
    }

    @Override
    public int getSectionForPosition(int pos) {
        // The position must be one the last index build mapped.
        return positionToSection.get(pos);
    }

    @Override
    public char getSectionTitleForPosition(int pos) {
        // Returns the first character of the title of the section holding this row.
        return sectionTitles.get(positionToSection.get(pos)).charAt(0);
    }

    public boolean isInSearchMode() {
        // Any non-empty string counts, including spaces only.
        return searchString != null && searchString.length() > 0;
    }

    public void setRunning(boolean running) {
        this.bRunning = running;
    }

    /**
     * DEFAULT and KEYPAD_SEARCH show a call button when there is a phone, KEYPAD_SEARCH also bolds
     * the match, and SELECT shows a checkbox toggled by taps.
     */
    public enum Mode {
        DEFAULT,
        SELECT,
        KEYPAD_SEARCH
    }

    /**
     * Caches view lookups for one row layout; it is stored as the row's tag and reused when the
     * row is recycled.
     */
    private class ViewHolder {
        LinearLayout alphabetHeader;
        TextView alphabetHeaderTextView;
        RelativeLayout bodyLayout;
        View leftSection;
        View rightSection;
        ContactListImageView profilePicture;
        ImageView checkButton;
        View separator;
        ImageView callButton;
        CoreTextView name;
        CoreTextView phoneNumber;
        LinearLayout sources;
        CoreTextView initials;
        ImageView salesforceIcon;
        ImageView googleIcon;
        ImageView googleplusIcon;
        ImageView linkedinIcon;
        ImageView skypeIcon;
        ImageView tangoIcon;
        ImageView facebookIcon;
        ImageView twitterIcon;
        ImageView whatsappIcon;

        public ViewHolder(View view) {
            alphabetHeader = (LinearLayout) view.findViewById(R.id.alphabet_header);
            alphabetHeaderTextView = (TextView) view.findViewById(R.id.alphabet_header_text_view);
            bodyLayout = (RelativeLayout) view.findViewById(R.id.contact_body);
            leftSection = view.findViewById(R.id.left_section);
            rightSection = view.findViewById(R.id.right_section);
            profilePicture = (ContactListImageView) view.findViewById(R.id.contact_profile_picture);
            checkButton = (ImageView) view.findViewById(R.id.check_icon);
            separator = view.findViewById(R.id.contact_vertical_separator);
            callButton = (ImageView) view.findViewById(R.id.contact_call_button);
            name = (CoreTextView) view.findViewById(R.id.contact_name);
            phoneNumber = (CoreTextView) view.findViewById(R.id.contact_number);
            sources = (LinearLayout) view.findViewById(R.id.contact_sources_icons);
            initials = (CoreTextView) view.findViewById(R.id.contact_initials);
            salesforceIcon = (ImageView) view.findViewById(R.id.icon_salesforce);
            googleIcon = (ImageView) view.findViewById(R.id.icon_google);
            googleplusIcon = (ImageView) view.findViewById(R.id.icon_google_plus);
            linkedinIcon = (ImageView) view.findViewById(R.id.icon_linkedin);
            skypeIcon = (ImageView) view.findViewById(R.id.icon_skype);
            tangoIcon = (ImageView) view.findViewById(R.id.icon_tango);
            facebookIcon = (ImageView) view.findViewById(R.id.icon_facebook);
            twitterIcon = (ImageView) view.findViewById(R.id.icon_twitter);
            whatsappIcon = (ImageView) view.findViewById(R.id.icon_whatsapp);
        }
    }

    private class calculateIndex extends AsyncTask<Void, Void, Boolean> {
        IndexableListView internal;
        /**
         * Reused for every row's name; only its first character is read.
         */
        CharArrayBuffer mBuffer = new CharArrayBuffer(1);
        Object[] resultSections;
        HashMap<Integer, Integer> resultSectionToPosition;
        HashMap<Integer, Integer> resultPositionToSection;
        ArrayList<String> resultSectionTitles;

        public calculateIndex(IndexableListView listView) {
            internal = listView;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            ArrayList<String> sectionTitleBuilder = new ArrayList<String>();
            char firstLetterBefore = 0;
            String sectionTitle = "";
            HashMap<Integer, Integer> tempSectionToPosition = new HashMap<Integer, Integer>();
            HashMap<Integer, Integer> tempPositionToSection = new HashMap<Integer, Integer>();

            // the top of the list always starts the first section
            tempPositionToSection.put(0, 0);
            tempSectionToPosition.put(0, 0);
            int position = 0;
            int sectionPositionCounter = 0;
            // 0: no non-letter entry seen yet, 1: current entry is the first non-letter one, 2: afterwards
            int nonLetterState = 0;

            // using a distinct cursor to count only those with a phone
            Cursor myCursor = mContext.getContentResolver().query(JalbetorQueries.SearchContacts.URI,
                    new String[]{"DISTINCT contacts._id", "jalbetor_contact_displayname"},
                    "jalbetor_contact_deleted=? AND jalbetor_contact_has_phone=?", JalbetorQueries.SearchContacts.VALUES,
                    "jalbetor_contact_displayname  COLLATE LOCALIZED ASC");

            if (myCursor != null) {

                for (int i = 0; i < myCursor.getCount(); i++) {

                    if (isCancelled()) {
                        break;
                    }

                    myCursor.moveToPosition(i);
                    myCursor.copyStringToBuffer(1, mBuffer);

                    // Rows with an empty name are skipped and do not advance position.
                    if (mBuffer.sizeCopied > 0) {

                        char firstLetterCurrent = mBuffer.data[0];

                        // The first non-letter entry forces a new section even mid-list; later
                        // non-letters join whatever section is open.
                        if (nonLetterState == 0 && !Character.isLetter(firstLetterCurrent)) {
                            nonLetterState = 1;
                        }
                        // A new section opens on the first row, the first non-letter, or a new
                        // letter whose stripped upper-case form differs from the current title.
                        // For "#tag", "1abc", "Anna", "adam", "Bob": "#" opens section 0, "1abc"
                        // stays in it, "Anna" opens "A" at row 2, "adam" stays in "A" because its
                        // upper-case form matches, and "Bob" opens "B" at row 4.
                        if (i == 0 || nonLetterState == 1 || (firstLetterBefore != firstLetterCurrent && Character.isLetter(firstLetterCurrent) && !Utils.stripAccents(String.valueOf(firstLetterCurrent).toUpperCase()).equals(sectionTitle))) {
                            sectionTitle = Utils.stripAccents(String.valueOf(firstLetterCurrent).toUpperCase());
                            sectionTitleBuilder.add(sectionTitle);
                            tempSectionToPosition.put(sectionPositionCounter, position);
                            sectionPositionCounter++;

                        }

                        // Each counted row maps to the most recently opened section.
                        tempPositionToSection.put(position, sectionPositionCounter - 1);
                        firstLetterBefore = firstLetterCurrent;
                        if (nonLetterState == 1) {
                            nonLetterState++;
                        }
                        position++;
                    }
                }

                // Results are kept only for a run that was not cancelled; the cursor is closed
                // either way.
                if (!isCancelled()) {
                    resultSections = sectionTitleBuilder.toArray();
                    resultSectionToPosition = tempSectionToPosition;
                    resultPositionToSection = tempPositionToSection;
                    resultSectionTitles = sectionTitleBuilder;

                }
                myCursor.close();
            }
            return !isCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Applied on the UI thread, so the section fields are never written from the
            // background. A null cursor leaves resultSections null, keeping the old sections while
            // still refreshing the list.
            if (result && resultSections != null) {
                sections = resultSections;
                sectionToPosition = resultSectionToPosition;
                positionToSection = resultPositionToSection;
                sectionTitles = resultSectionTitles;
            }
            if (result) {
                refresh(internal);
            }
        }
    }
}
