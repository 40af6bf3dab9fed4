/*
 * Presents a company's industries as a body with one industry per line; title, annotation and
 * payload are null.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

public class BusinessIndustriesEntryPresenter extends BaseEntryPresenter {

    private String[] aIndustries;

    public BusinessIndustriesEntryPresenter(String[] industries) {
        aIndustries = industries;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public String getBody(Context context) {

        StringBuilder body = new StringBuilder();
        // Joins the entries with newlines and none before the first: {"A","B"} gives "A\nB", and
        // an empty array gives an empty string.
        for(int i = 0 ; i < aIndustries.length; i++)
        {
            if(i > 0)
                body.append("\n");
            body.append(aIndustries[i]);
        }

        return body.toString();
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
