/*
 * Presents an about entry with only a body, the text given at construction; title, annotation and
 * payload are all null.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

public class AboutTextPresenter extends BaseEntryPresenter {

    private String aboutText;

    public AboutTextPresenter(String aboutText) {
        this.aboutText = aboutText;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public CharSequence getBody(Context context) {
        return aboutText;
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
