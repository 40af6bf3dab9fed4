/*
 * Builds one business entry from a founding date, stock tickers and an institution type, and uses
 * the company picture as the section icon. All data arrives once through the constructor and is
 * kept in fields. There is no update path, and clicks do nothing.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.io.model.contact.contact.Event;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.business.Ticker;
import com.jalbetor.io.model.contact.types.InstitutionType;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.BusinessCompanyEntryPresenter;

public class BusinessCompanyWidget extends SectionWidget {

    private Picture mPicture;
    private Event mFounderDate;
    private Ticker[] mTicker;
    private InstitutionType mInstitutionType;


    /**
     * The Event passed as company is stored and shown as the founding date.
     */
    public BusinessCompanyWidget(Context context, Picture picture, Event company, Ticker[] ticker, InstitutionType institutionType) {
        super(context, null);

        mPicture = picture;
        mFounderDate = company;
        mTicker = ticker;
        mInstitutionType = institutionType;

        setIcon(mPicture);

        // The presenter gets the constructor's context, while the view is built with getContext().
        final BusinessCompanyEntryPresenter entryPresenter = new BusinessCompanyEntryPresenter(context, mFounderDate, mTicker, mInstitutionType);
        BaseEntryView entryView = new BaseEntryView(getContext(), entryPresenter);
        addContent(entryView);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Adds nothing to the superclass setup; unlike the sibling business widgets no drawable is
        // set here, because the icon comes from the picture in the constructor.
        super.init(context, attrs);
    }

    @Override
    protected void onViewClicked(Object view) {

    }
}
