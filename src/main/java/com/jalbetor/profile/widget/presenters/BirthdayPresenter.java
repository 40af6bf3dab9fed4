/*
 * Presents a birthday entry. The body fills the display name into a localized template and the
 * annotation is the formatted date; title and payload are null.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

import com.jalbetor.R;
import com.jalbetor.util.TimeUtils;

import java.util.Date;

public class BirthdayPresenter extends BaseEntryPresenter {

    private Date birthday;
    private String displayName;

    public BirthdayPresenter(String displayName, Date birthday) {
        this.birthday = birthday;
        this.displayName = displayName;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public CharSequence getBody(Context context) {
        String textTemplate = context.getString(R.string.profile_entry_birthday);
        // String.format fills the template's format specifier with displayName.
        return String.format(textTemplate, displayName);
    }

    @Override
    public String getAnnotation(Context context) {
        return TimeUtils.formatDate(birthday);
    }

    @Override
    public Object getPayload() {
        return null;
    }
}
