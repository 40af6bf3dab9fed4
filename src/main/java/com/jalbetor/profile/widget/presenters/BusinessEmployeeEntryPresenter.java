/*
 * Presents a company's employee count range as the body of an entry; title, annotation and payload
 * are null.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

import com.jalbetor.R;

public class BusinessEmployeeEntryPresenter extends BaseEntryPresenter {


    private String sRange;

    public BusinessEmployeeEntryPresenter(String range) {
        sRange = range;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public String getBody(Context context) {

        // The range string is put into a localized template exactly as given.
        return String.format(context.getString(R.string.business_employee), sRange);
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
