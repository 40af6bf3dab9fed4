/*
 * Renders one Yelp review as a row with its rating icon, a title, body text and a US-style date.
 * The review text is split at blank lines: the first paragraph becomes the title and the remaining
 * paragraphs become the body. The entry has no action, click handling, tracking or section header,
 * and its priority is fixed at 0.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.Review;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class YelpReviewEntry extends BaseEntry {

    private Review mReview;

    public YelpReviewEntry(Review review) {
        super();
        mReview = review;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.YELP_REVIEW_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        return R.drawable.ic_entries_yelp_blue;
    }

    @Override
    public Integer getPriority() {
        return 0;
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean hasAction() {
        return false;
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
        return false;
    }

    @Override
    public void onClick(Context context, View v) {

    }

    @Override
    public Map<String, String> getTemplateData() {
        Map<String, String> templateData = new HashMap<String, String>();
        String title = "";
        String text = "";
        // Fixed to the US locale so the date always reads month/day/year, for example 03/07/15,
        // whatever the device language.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy", Locale.US);
        if (mReview.text != null) {
            // String.split drops trailing empty pieces, so blank lines at the end add no empty
            // paragraph. Text with no blank line becomes the whole title with an empty body.
            String[] array = mReview.text.split("\n\n");
            if (array.length > 0){
                title = array[0];
            }
            // Paragraphs after the first are rejoined with the same two-newline separator, so
            // paragraphs A, B and C give title A and body text B, a blank line, then C.
            if (array.length > 1){
                StringBuilder textBuilder = new StringBuilder();
                for (int i=1; i<array.length; i++){
                    if (i!=1){
                        textBuilder.append("\n\n");
                    }
                    textBuilder.append(array[i]);
                }
                text = textBuilder.toString();
            }
        }
        templateData.put("reviewRatingIcon",
                String.valueOf(Utils.getRatingIconId(mReview.rating)));
        templateData.put("title", title);
        templateData.put("text", text);
        // The date is read as milliseconds since the epoch and formatted in the device's default
        // time zone.
        templateData.put("date", df.format(new Date(mReview.date)));


        return templateData;
    }

    @Override
    public Class<?> getHeaderClass() {
        // Returns no header class and no header instance, so these methods place this entry under
        // no section header.
        return null;
    }

    @Override
    public ProfileEntry getNewHeader() {
        return null;
    }

    @Override
    public void trackClick(Context context) {

    }
}
