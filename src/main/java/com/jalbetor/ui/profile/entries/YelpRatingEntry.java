/*
 * Shows a business's Yelp star rating and review count as one profile row under the basic
 * information header, and opens the business's Yelp page when clicked. The rating icon comes from
 * Utils mapping the numeric rating, and the review count is shown in parentheses. The item id
 * given at construction is the only input to the page address, and trackClick records nothing.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.Rating;
import com.jalbetor.ui.profile.GroupedEntryClickListener;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class YelpRatingEntry extends BaseEntry {

    public static final String GROUP_TYPE = "group_type_review";

    private Rating mRating;
    private GroupedEntryClickListener mGroupedEntryClickListener;
    private boolean mDisableAction;
    /**
     * Inserted into the Yelp business URL in onClick; String.format turns a null id into the
     * literal text "null" in the path.
     */
    private String mYelpItemId;

    public YelpRatingEntry(Rating rating, String originalItemId, GroupedEntryClickListener groupedEntryClickListener,  boolean disableAction) {
        super();
        mRating = rating;
        mYelpItemId = originalItemId;
        mDisableAction = disableAction;
        mGroupedEntryClickListener = groupedEntryClickListener;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.YELP_RATING_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        return R.drawable.ic_entries_yelp_blue;
    }

    @Override
    public Integer getPriority() {
        return ProfileEntry.PRIORITY_REVIEW_ENTRY;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean hasAction() {
        return !mDisableAction;
    }

    @Override
    public boolean hasLongClickAction() {
        return false;
    }

    @Override
    public void onLongClick(Context context, int viewId) {

    }

    @Override
    public boolean isUnique() {
        return true;
    }

    @Override
    public void onClick(Context context, View v) {
        //open yelp page
        Intent i = new Intent(Intent.ACTION_VIEW);
        // This click does not check the expansion hook or hasAction, so the page is requested even
        // when mDisableAction is true.
        i.setData(Uri.parse(String.format("http://www.yelp.com/biz/%1$s",mYelpItemId)));
        context.startActivity(i);
    }

    @Override
    public Map<String, String> getTemplateData() {
        Map<String, String> templateData = new HashMap<String, String>();
        // Utils looks up the star icon from the numeric rating, and its resource id is stored as a
        // string.
        templateData.put("rating_icon",
                String.valueOf(Utils.getRatingIconId(mRating.rating)));
        // The count is wrapped in parentheses, so a reviewCount of 42 displays as "(42)".
        templateData.put("text", "(" + String.valueOf(mRating.reviewCount) + ")");
        templateData.put("icon", String.valueOf(getEntryIcon()));
        return templateData;
    }

    @Override
    public Class<?> getHeaderClass() {
        return BasicInformationHeader.class;
    }

    @Override
    public ProfileEntry getNewHeader() {
        return new BasicInformationHeader();
    }

    @Override
    public void trackClick(Context context) {

    }
}
