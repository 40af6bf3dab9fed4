/*
 * Contract for profile entry presenters: each supplies title, body, annotation and payload, and
 * may ask for the body to be quoted.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

public abstract class BaseEntryPresenter {

    public abstract String getTitle(Context context);
    public abstract CharSequence getBody(Context context);
    public abstract String getAnnotation(Context context);
    public abstract Object getPayload();

    public boolean isBodyInQuotes() {
        return false;
    }
}
