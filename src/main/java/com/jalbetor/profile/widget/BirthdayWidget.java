/*
 * Shows one entry with the contact's display name and birthday when ContactPresenter gives a
 * birthday for this week, shows nothing otherwise, and ignores clicks.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.BirthdayPresenter;
import com.jalbetor.util.ContactPresenter;

import java.util.Date;

public class BirthdayWidget extends SectionWidget {

    private Date cached;

    public BirthdayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBirthday(FullContact contact) {
        Date birthday = ContactPresenter.getBirthdayThisWeek(contact);
        // When cached is null the block always runs, so a contact with no birthday this week
        // clears the content on every call; an equal non-null date is skipped.
        if (cached == null || !cached.equals(birthday)) {
            cached = birthday;
            removeContent();

            if (birthday != null) {
                // display birthday if needed
                String title = ContactPresenter.getDisplayName(contact);
                BirthdayPresenter entry = new BirthdayPresenter(title, birthday);
                addContent(new BaseEntryView(getContext(), entry));
            }
        }
    }

    @Override
    protected void onViewClicked(Object view) {
        // nothing yet
    }
}
