/*
 * Presents company facts. The title is the institution type as a localized label. Body and
 * annotation are chosen from a ticker line and a founding-year line, both built once in the
 * constructor. When a ticker exchange exists it becomes the body and the founding line moves to
 * the annotation; otherwise the founding line is the body and the annotation is null.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.contact.Event;
import com.jalbetor.io.model.contact.contact.business.Ticker;
import com.jalbetor.io.model.contact.types.InstitutionType;

public class BusinessCompanyEntryPresenter extends BaseEntryPresenter {

    private Ticker[] mTicker;
    private InstitutionType mInstitutionType;
    private String sTickerLine;
    private String sFounderLine;

    public BusinessCompanyEntryPresenter(Context context, Event founder, Ticker[] ticker, InstitutionType institutiontype) {
        mTicker = ticker;
        mInstitutionType = institutiontype;
        // Only the first ticker's exchange is used; a null or empty array leaves sTickerLine null.
        if (mTicker != null && mTicker.length > 0) {
            sTickerLine = mTicker[0].exchange;
        }
        if (founder != null) {
            // The founding year goes into a localized template; without a founder event this line
            // stays null.
            sFounderLine = String.format(context.getString(R.string.business_founded), founder.year);
        }
    }

    @Override
    public String getTitle(Context context) {
        return mInstitutionType != null ? convertToHumanString(context, mInstitutionType) : null;
    }

    @Override
    public String getBody(Context context) {
        // Examples: with an exchange and a founder, the exchange is the body and the founded line
        // the annotation; with no exchange, the founded line is the body; with neither, the body
        // is null.
        return !TextUtils.isEmpty(sTickerLine) ? sTickerLine : !TextUtils.isEmpty(sFounderLine) ? sFounderLine : null;
    }

    @Override
    public String getAnnotation(Context context) {
        return !TextUtils.isEmpty(sTickerLine) ? sFounderLine : null;
    }

    @Override
    public Object getPayload() {
        return null;
    }

    private String convertToHumanString(Context context, InstitutionType instituttionType) {

        String sString = null;

        // Any institution type without a case here leaves sString null, so the title is null.
        switch (instituttionType) {

            case selfOwned:
                sString = context.getString(R.string.business_selfowned);
                break;
            case publicCompany:
                sString = context.getString(R.string.business_publicompany);
                break;
            case privatelyHeld:
                sString = context.getString(R.string.business_privatelyheld);
                break;
            case selfEmployed:
                sString = context.getString(R.string.business_selfemployed);
                break;
            case educational:
                sString = context.getString(R.string.business_educational);
                break;
            case governmentAgency:
                sString = context.getString(R.string.business_governmentagency);
                break;
            case nonProfit:
                sString = context.getString(R.string.business_nonprofit);
                break;
            case partnership:
                sString = context.getString(R.string.business_partnership);
                break;
            case subsidiary:
                sString = context.getString(R.string.business_subsidiary);
                break;
        }
        return sString;
    }

}
