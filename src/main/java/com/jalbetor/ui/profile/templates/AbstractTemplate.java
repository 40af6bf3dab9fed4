/*
 * Maps integer template ids to one shared renderer each, which turns a ProfileEntry into a list
 * row View. A caller looks up a renderer with getTemplate and calls getView with a possibly
 * recycled convertView. Each shown subclass stores its id under R.id.template_id_key, so a later
 * call can tell whether the view is its own to reuse. The static block runs once at class load, so
 * every lookup for an id returns the same instance.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbetor.ui.profile.ProfileEntry;

public abstract class AbstractTemplate {
    /**
     * Ids 0 through 12 are both the registry keys below and the values that subclasses write into
     * the template_id_key tag.
     */
    public static final int EMPTY_ENTRY = 0;
    public static final int ONE_LINE_PROFILE_ENTRY = 1;
    public static final int TWO_LINE_PROFILE_ENTRY = 2;
    public static final int THREE_LINE_PROFILE_ENTRY = 3;
    public static final int STICKY_HEADER_TEMPLATE = 4;
    public static final int CENTERED_TEXT_ENTRY = 5;
    public static final int ONE_LINE_BUTTON_PROFILE_ENTRY = 6;
    public static final int ONE_LINE_ADD_BUTTON_PROFILE_ENTRY = 7;
    public static final int YELP_RATING_ENTRY  = 8;
    public static final int YELP_REVIEW_ENTRY  = 9;
    public static final int LEFT_ALLIGNED_TEXT_ENTRY  = 10;
    public static final int EMPTY_HEADER_TEMPLATE = 11;
    public static final int COMM_HUB_ENTRY = 12;

    private static SparseArray<AbstractTemplate> templates = new SparseArray<AbstractTemplate>();

    static {
        templates.put(EMPTY_ENTRY, new EmptyEntryTemplate());
        templates.put(ONE_LINE_PROFILE_ENTRY, new OneLineProfileEntryTemplate());
        templates.put(TWO_LINE_PROFILE_ENTRY, new TwoLineProfileEntryTemplate());
        templates.put(THREE_LINE_PROFILE_ENTRY, new ThreeLineProfileEntryTemplate());
        templates.put(STICKY_HEADER_TEMPLATE, new StickyHeaderTemplate());
        templates.put(CENTERED_TEXT_ENTRY, new CenteredTextProfileEntryTemplate());
        templates.put(ONE_LINE_BUTTON_PROFILE_ENTRY, new OneLineButtonProfileEntryTemplate());
        templates.put(ONE_LINE_ADD_BUTTON_PROFILE_ENTRY, new OneLineAddButtonProfileEntryTemplate());
        templates.put(YELP_RATING_ENTRY, new YelpRatingEntryTemplate());
        templates.put(YELP_REVIEW_ENTRY, new YelpReviewEntryTemplate());
        templates.put(LEFT_ALLIGNED_TEXT_ENTRY, new LeftAlignedTextEntryTemplate());
        templates.put(EMPTY_HEADER_TEMPLATE, new EmptyHeaderTemplate());
        templates.put(COMM_HUB_ENTRY, new CommHubEntryTemplate());
    }

    /**
     * SparseArray.get returns null for an id with no registered renderer, such as 13 or -1, so
     * callers get null rather than an exception.
     */
    public static AbstractTemplate getTemplate(int templateId) {
        return templates.get(templateId);
    }

    public abstract View getView(final ProfileEntry entry, final Context context, View
            convertView, LayoutInflater inflater);
}
