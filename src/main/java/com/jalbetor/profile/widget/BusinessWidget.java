/*
 * Groups a contact's business sections and rebuilds its child widgets only when the set of
 * raw-contact revisions changes. From the raw contact that getBusinessInfo returns, it adds a
 * company section, the employee count, the industries and a description, in that order, each only
 * when its data is present. The group draws no separator and ignores clicks.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalbetor.io.model.contact.contact.Event;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.business.BusinessInfo;
import com.jalbetor.profile.loader.model.FullContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BusinessWidget extends SectionGroupWidget{

    /**
     * Revisions of the raw contacts last rendered. It starts empty, so a contact with no raw
     * contacts gives an equal empty set and nothing is built.
     */
    private Set<Long> cachedRevisions = new HashSet<>();

    public BusinessWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBussinessData(FullContact contact) {
        Set<Long> rev = new HashSet<>();
        for (RawContact c : contact.getRawContacts()) {
            rev.add(c.revision);
        }
        // Compared as sets, so order and duplicates don't count: revisions {5, 7} and {7, 5, 5}
        // are treated as unchanged.
        if (!cachedRevisions.equals(rev)) {
            cachedRevisions = rev;
            removeContent();
            RawContact rawContactWithBI = contact.getBusinessInfo();
            if (rawContactWithBI != null) {
                BusinessInfo mBI = rawContactWithBI.businessInfo;
                Event foundingDate = contact.getFounderDate();
                // The company row needs a founding date or at least one ticker; a picture alone
                // does not create it.
                if (foundingDate != null || (mBI.tickers != null && mBI.tickers.length > 0)) {
                    ArrayList<Picture> pictures = rawContactWithBI.picture;
                    Picture pic = null;
                    // Only the first picture becomes the company icon; with none, the icon
                    // argument is null.
                    if (pictures != null && pictures.size() > 0) {
                        pic = pictures.get(0);
                    }
                    addContent(new BusinessCompanyWidget(getContext(), pic, foundingDate, mBI.tickers, mBI.institutionType));
                }
                // isEmpty treats null and "" alike, so either skips the employee row.
                if (!TextUtils.isEmpty(mBI.peopleCount)) {
                    addContent(new BusinessEmployeeWidget(getContext(), mBI.peopleCount));
                }
                if (mBI.industries != null && mBI.industries.length > 0) {
                    addContent(new BusinessIndustriesWidget(getContext(), mBI.industries));
                }
                String sAbout = rawContactWithBI.about;
                if (!TextUtils.isEmpty(sAbout)) {
                    addContent(new BusinessDescriptionWidget(getContext(), sAbout));
                }
            }
        }
    }

    @Override
    protected void onViewClicked(Object view) {
        // nothing yet
    }

    @Override
    public boolean shouldDrawSectionSeparator() {
        return false;
    }
}
