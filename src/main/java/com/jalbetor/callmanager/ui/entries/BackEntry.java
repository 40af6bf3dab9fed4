/*
 * Plain data holder for one entry's text, date and rating figures, plus enums tagging its kind and
 * origin.
 */
package com.jalbetor.callmanager.ui.entries;

import java.util.Date;

public class BackEntry {
    // Entry title
    public String title;

    // Entry body text
    public String text;

    // Date
    public Date date;

    // Rating
    public float rating;

    public int reviewCount;

    public enum EntryType {
        basic, review, rating, sfOpportunity, sfAccount
    }

    /**
     * Defaults to basic; source has no default and stays null until set.
     */
    public EntryType entryType = EntryType.basic;

    public enum Source {
        message, facebook, twitter, linkedin, birthday, yelp, nonYelpRating, singtel, salesforce, none
    }

    public Source source;
}
