/*
 * Presents a business description: the text given at construction is the body, and title,
 * annotation and payload are null.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

public class BusinessDescriptionEntryPresenter extends BaseEntryPresenter {

    private String sAbout;

    public BusinessDescriptionEntryPresenter(String about) {
        sAbout = about;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public String getBody(Context context) {
        return sAbout;
    }

    @Override
    public String getAnnotation(Context context) {
        return null;
    }

    @Override
    public Object getPayload() {
        return null;
    }
}
