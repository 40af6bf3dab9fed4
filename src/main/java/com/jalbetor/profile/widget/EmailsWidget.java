/*
 * Lists a contact's email addresses as rows; tapping one opens an email draft to that address with
 * the user's signature.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.EmailEntryPresenter;
import com.jalbetor.util.EmailUtils;

import java.util.ArrayList;

public class EmailsWidget extends SectionWidget {

    private ArrayList<Email> cached = new ArrayList<Email>();

    public EmailsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetCache() {
        cached.clear();
    }

    /**
     * New emails are appended in first-seen order and emails the contact no longer has are
     * removed. Rows are rebuilt only when the emails change.
     */
    public void addEmails(FullContact fullContact) {
        ArrayList<Email> wrap = fullContact.getEmails();
        // Drops cached emails the contact no longer has, by Email equality; true if any were
        // removed.
        boolean isChanged = cached.retainAll(wrap);

        // An email repeated in the contact's list is added only once.
        for (Email e:wrap) {
            if (!cached.contains(e)) {
                cached.add(e);
                isChanged = true;
            }
        }

        if (isChanged) {
            removeContent();
            for (Email e:cached) {
                addContent(new BaseEntryView(getContext(), new EmailEntryPresenter(e)));
            }
        }
    }

    @Override
    protected void onViewClicked(Object value) {
        // The value is used as the single recipient, with an empty subject and the signature as
        // body.
        EmailUtils.sendEmail(getContext(), "", EmailUtils.getEmailSignature(getContext()), new String[]{(String) value});
    }

}
