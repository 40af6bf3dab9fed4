/*
 * Builds a sectioned list of candidate raw contacts, grouped by source name, that the user can
 * merge into or unmerge from one contact. Callers feed candidates through moveToGroup, which drops
 * hidden or invalid ones and de-duplicates them by a hash of origin name plus origin item id.
 * notifyDataSetChanged then recomputes the row count from each source's visible limit. Each
 * section is a header row, up to the limit of item rows, and a load-more row when items are
 * hidden. getHeader, getLoadMoreTitle, getRawContact and getEnvelopingHeader each re-walk the
 * sources in the map's key order to turn a position into a row. Tapping load-more raises that
 * source's limit, and tapping an item's button merges or unmerges it through LinkActivity and
 * updates its cached contact id.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.ui.LinkActivity;
import com.jalbetor.ui.LinkActivity.ItemRawContact;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.HeaderAdapter;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.NameNormalizer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkSearchAdapter extends HeaderAdapter {
    private final LayoutInflater mInflater;

    private Context mContext;

    /**
     * Id of the contact being linked: an item counts as linked when its contactId equals this
     * value, and the value is passed to merge and unmerge.
     */
    private long lContactId;

    /**
     * Total row count, cached by notifyDataSetChanged and returned by getCount; it stays stale
     * after moveToGroup or clearAdapterData until notifyDataSetChanged runs.
     */
    private int count;

    /**
     * Boxed, so it stays null until setGroupId is called; it is passed as is to LinkActivity.merge
     * and unmerge.
     */
    private Long lGroupId;

    private final DisplayImageOptions options = ImageUtils.generateDisplayImageOptions(false, ImageScaleType.IN_SAMPLE_POWER_OF_2);

    /**
     * Hash keys, built from origin name followed by origin item id, of candidates that moveToGroup
     * must skip; setNoShow replaces the set by reference.
     */
    private Set<Integer> noShow = new HashSet<Integer>();

    /**
     * Candidates per source name, keyed by the same hash as noShow; the LinkedHashMap keeps
     * insertion order, so item rows appear in the order they were added.
     */
    private HashMap<String, LinkedHashMap<Integer, ItemRawContact>> mListRawContacts = new HashMap<String, LinkedHashMap<Integer, ItemRawContact>>();

    /**
     * Number of items currently allowed on screen for each source; it starts at 5 and grows
     * through the load-more row.
     */
    private HashMap<String, Integer> mSectionSize = new HashMap<String, Integer>();

    /**
     * Simple constructor.
     * 
     * @param context
     */
    public LinkSearchAdapter(Context context, long lContactId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.lContactId = lContactId;
    }

    /**
     * Return the size of the section.
     * 
     * @param source
     * @return
     */
    private int getGroupSize(String source) {
        // The visible item count is the smaller of the limit and the stored items: limit 5 with 7
        // items gives 5, and limit 10 with 7 items gives 7. Both maps must hold the source, or
        // unboxing the limit throws.
        return Math.min(mSectionSize.get(source), mListRawContacts.get(source).size());
    }

    public void moveToGroup(String source, ItemRawContact rawContact) {

        // Identity key for de-duplication; noShow is expected to hold keys built the same way.
        int hashCode = rawContact.originName.concat(rawContact.originItemId).hashCode();

        if (noShow.contains(hashCode)) {
            return;
        }

        // Check if source is valid
        if (!isValidSource(source)) {
            return;
        }

        // The first candidate for a source creates its section with a limit of 5.
        if (!mListRawContacts.containsKey(source)) {
            mListRawContacts.put(source, new LinkedHashMap<Integer, ItemRawContact>());
            mSectionSize.put(source, 5);
        }

        // A repeated key keeps the candidate stored first, and the newer object is dropped.
        if (!mListRawContacts.get(source).containsKey(hashCode)) {
            mListRawContacts.get(source).put(hashCode, rawContact);
        }
    }

    private boolean isValidSource(String source) {
        // A source is accepted only if it is non-null, has an entry in LinkActivity.oSources under
        // its hashCode, and is not named crowdsource in any letter case.
        return source != null && LinkActivity.oSources.get(source.hashCode()) != null && !source.equalsIgnoreCase("crowdsource");
    }

    public void setGroupId(long lGroupId) {
        this.lGroupId = lGroupId;
    }

    public void setNoShow(Set<Integer> noshow) {
        this.noShow = noshow;
    }

    public void clearAdapterData() {
        // Only the candidates are removed. The per-source limits stay in mSectionSize, but
        // moveToGroup resets a limit to 5 when it recreates that section. Call
        // notifyDataSetChanged afterwards so the count follows.
        mListRawContacts.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        // Counts the rows of each section as header, visible items and an optional load row.
        // Example: source A with 7 items and limit 5 gives 1+5+1 = 7 rows, and source B with 3
        // items gives 1+3 = 4, so the count is 11. The count is set before the super call so that
        // getCount is already current when the change is announced.
        count = 0;
        for (String source : mListRawContacts.keySet()) {
            boolean showload = false;
            HashMap<Integer, ItemRawContact> list = mListRawContacts.get(source);

            // Check group size with list size
            int groupSize = getGroupSize(source);
            if (groupSize < list.size()) {
                showload = true;
            }
            count += 1; // header
            count += groupSize; // items
            if (showload) {
                count += 1; // load
            }
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from the position alone in getHeaderView, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Return the header for provide position.
     * 
     * @param position
     * @return String Source
     */
    private String getHeader(int position) {
        String source = null;
        int count = 0;

        // Walks the sections in the same order as notifyDataSetChanged; a position is a header
        // when it equals the running start of a section. In the example above, positions 0 and 7
        // are headers.
        for (String mSource : mListRawContacts.keySet()) {
            boolean showload = false;
            HashMap<Integer, ItemRawContact> list = mListRawContacts.get(mSource);

            // Check group size with list size
            int groupSize = getGroupSize(mSource);
            if (groupSize < list.size()) {
                showload = true;
            }

            if (position == count && mSource != null) {
                source = NameNormalizer.capitalize(mSource);
                break;
            }
            // Increment counter
            count += 1; // header
            count += groupSize; // items
            if (showload) {
                count += 1; // load
            }
        }

        return source;
    }

    /**
     * Returns the raw source key, not capitalized, because the load row's click handler uses it to
     * look up mSectionSize.
     */
    private String getLoadMoreTitle(int position) {
        String source = null;
        int count = 0;

        for (String mSource : mListRawContacts.keySet()) {
            boolean showload = false;
            HashMap<Integer, ItemRawContact> list = mListRawContacts.get(mSource);

            // Check group size with list size
            int groupSize = getGroupSize(mSource);
            if (groupSize < list.size()) {
                showload = true;
            }

            // After section A in the example, count becomes 7, so the load row is at position 6. A
            // section with no hidden items never matches.
            count += (1 + groupSize); // header and items
            if (showload) {
                count += 1; // load
            }
            // The load row is the last one of the group
            if (position == count - 1 && mSource != null && showload) {
                source = mSource;
                break;
            }
        }

        return source;
    }

    /**
     * Return the header for provide position.
     * 
     * @param position
     * @return String Source
     */
    private String getEnvelopingHeader(int position) {
        String source = null;
        int count = 0;

        for (String mSource : mListRawContacts.keySet()) {
            HashMap<Integer, ItemRawContact> list = mListRawContacts.get(mSource);

            // Increment counter
            int groupSize = getGroupSize(mSource);
            // Adds the full row span of the section and returns the first section whose end lies
            // beyond the position, so header, item and load rows all map to their section title.
            // In the example, positions 0 to 6 give A and 7 to 10 give B; a position past all
            // sections gives null.
            count += (1 + groupSize + (groupSize < list.size() ? 1 : 0)); // header, shown items and load
            if (position < count) {
                source = NameNormalizer.capitalize(mSource).replace("plus", "+");
                break;
            }

        }

        return source;
    }

    private ItemRawContact getRawContact(int position) {

        int count = 0;

        for (String source : mListRawContacts.keySet()) {
            boolean showload = false;
            HashMap<Integer, ItemRawContact> list = mListRawContacts.get(source);

            // Check group size with list size
            int groupSize = getGroupSize(source);
            if (groupSize < list.size()) {
                showload = true;
            }
            // previousCount is the section's header position, and item rows sit at offsets 1 to
            // groupSize, so iCounter starts at 1 and walks the LinkedHashMap order. For example,
            // position 3 in section A yields its third stored candidate. Header and load rows
            // match no item, and the method ends up returning null.
            int previousCount = count;
            count += (1 + groupSize); // header
            if (showload) {
                count += 1; // load
            }
            // The load row is excluded from the range, so only header and item positions enter the
            // inner search.
            if (showload ? position < count - 1 : position < count){
                int iCounter = 1;
                for (Map.Entry<Integer, ItemRawContact> items : list.entrySet()) {
                    if (iCounter == position - previousCount) {
                        return items.getValue();
                    }
                    ++iCounter;
                }
            }

        }
        return null;
    }

    private boolean isContactLinked(int position) {

        ItemRawContact rawContact = getRawContact(position);

        // Null, which header and load rows produce, counts as not linked.
        return rawContact != null && rawContact.contactId == lContactId;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {

        // The row type is chosen by testing for a header first, then a load row, and otherwise an
        // item; each call inflates a new view rather than reusing convertView.
        String source = getHeader(position);
        final String loadSource = getLoadMoreTitle(position);

        View view;

        if (source != null) {

            view = mInflater.inflate(R.layout.profile_sticky_header, parent, false);
            CoreTextView mTitle = (CoreTextView) view.findViewById(R.id.header_title);

            mTitle.setBackgroundColor(mContext.getResources().getColor(R.color.profile_header_title_background));
            mTitle.setText(source);

        } else if (loadSource != null) {
            view = mInflater.inflate(R.layout.item_link_loading, parent, false);
            view.findViewById(R.id.link_icon).setVisibility(View.GONE);
            ((CoreTextView) view.findViewById(R.id.link_loading_text)).setText(R.string.link_loading_more);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any limit other than 5 or 10 also becomes 500, so taps after 20 keep it at
                    // 500. notifyDataSetChanged then recounts rows, and the load row disappears
                    // once the limit reaches the item count.
                    int current = mSectionSize.get(loadSource);

                    // Grow the section limit: 5 -> 10 -> 20 -> 500
                    mSectionSize.put(loadSource, current == 5 ? 10 : current == 10 ? 20 : 500);

                    // Refresh
                    notifyDataSetChanged();
                }
            });

        } else {
            // List item
            view = mInflater.inflate(R.layout.item_link_linked, parent, false);
            CoreTextView mTitle = (CoreTextView) view.findViewById(R.id.link_contact_name);
            CoreTextView mSource = (CoreTextView) view.findViewById(R.id.link_contact_source);
            ImageView mPhoto = (ImageView) view.findViewById(R.id.link_profile_picture);
            ImageView mButton = (ImageView) view.findViewById(R.id.link_profile_button);


            // The icon reflects the cached contactId: unmerge when the item is already linked to
            // lContactId, merge otherwise.
            mButton.setImageResource((isContactLinked(position) ? R.drawable.ic_action_unmerge : R.drawable.ic_action_merge));

            final ItemRawContact raw = getRawContact(position);

            if (raw != null) {
                mTitle.setText(raw.name != null ? raw.name.getDisplayName() : mContext.getString(R.string.contact_no_name));
                mSource.setText(capitalize(raw.originName));

                // Only the first picture's smallUrl is used. Content URIs are set directly on the
                // view, other URIs go through the shared image loader with the
                // sample-by-power-of-two options, and missing data falls back to the default
                // drawable.
                if (raw.picture != null && raw.picture.size() > 0) {
                    String photoUri = raw.picture.get(0).smallUrl;

                    if (photoUri != null) {
                        if (photoUri.startsWith("content://")) {
                            mPhoto.setImageURI(Uri.parse(photoUri));
                        } else {
                            ImageLoader.getInstance().displayImage(photoUri, mPhoto, options);
                        }

                        mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        mPhoto.setImageResource(R.drawable.item_contact_picture);
                    }
                } else {
                    mPhoto.setImageResource(R.drawable.item_contact_picture);
                }

                mButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Analytics properties carry the name (or the no-name string), the source
                        // and the item id; a JSONException is ignored and the event is still sent.
                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("name", raw.name != null ? raw.name.getDisplayName() : mContext.getString(R.string.contact_no_name));
                            properties.put("source", raw.originName);
                            properties.put("ID", raw.itemId);
                        } catch (JSONException e) {
                        }

                        MixPanelUtils.getInstance().trackMixPanelEvent("Linked_Contacts_Search_Click", properties);

                        // The linked state is re-read at click time, not taken from when the row
                        // was built. After merge or unmerge, the in-memory contactId is set to
                        // lContactId or -1, so the button icon flips on refresh without reloading
                        // candidates.
                        if (isContactLinked(position)) {
                            LinkActivity.unmerge(mContext, raw, lContactId, lGroupId);
                            getRawContact(position).contactId = -1;
                            notifyDataSetChanged();
                        } else {
                            LinkActivity.merge(mContext, raw, lContactId, lGroupId);
                            getRawContact(position).contactId = lContactId;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        LinearLayout headerLayout = (LinearLayout) header;
        String sHeader = getEnvelopingHeader(position);
        CoreTextView lSectionHeader = (CoreTextView) headerLayout.findViewById(R.id.header_title);
        lSectionHeader.setText(sHeader);

        // The alpha from the pinned-header callback is shifted into the top byte and OR-ed with
        // the header background color.
        lSectionHeader.setBackgroundColor((alpha << 24) | (mContext.getResources().getColor(R.color.profile_header_title_background)));
    }

    @Override
    public int getPositionForSection(int section) {
        // No fast-scroll section index is provided: both lookups return 0 and the section list is
        // empty.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    public String capitalize(String line) {

        if (line == null) {
            return "";
        }

        // Null becomes an empty string. Otherwise the first character is upper-cased and every
        // "Plus" is replaced with "+", so "plus" becomes "Plus" and then "+".
        return (line.length() > 0 ? Character.toUpperCase(line.charAt(0)) + line.substring(1) : line).replace("Plus", "+");
    }

    @Override
    public boolean hideFirstSection() {
        return false;
    }

}
