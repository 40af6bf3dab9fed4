/*
 * Presents a sales opportunity. The name is the title, the body is built from stage, currency
 * symbol and abbreviated amount, and the close date is the annotation.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.jalbetor.io.model.contact.contact.Opportunity;
import com.jalbetor.util.TimeUtils;
import com.jalbetor.util.Utils;

import java.util.Currency;

public class CRMOpportunityPresenter extends BaseEntryPresenter {

    private Opportunity mOpportunity;

    public CRMOpportunityPresenter(Opportunity mOpportunity) {
        this.mOpportunity = mOpportunity;
    }

    @Override
    public String getTitle(Context context) {
        return mOpportunity.name;
    }

    @Override
    public CharSequence getBody(Context context) {

        StringBuilder description = new StringBuilder();

        if (!TextUtils.isEmpty(mOpportunity.stage)) {
            description.append(mOpportunity.stage);
        }

        // The whole money part is skipped when the amount is zero or negative, leaving only the
        // stage.
        if (mOpportunity.amount > 0) {
            if (!TextUtils.isEmpty(mOpportunity.currency)) {
                String sSymbol = mOpportunity.currency;
                try {
                    // Falls back to the raw currency string when it is not a valid ISO 4217 code,
                    // since getInstance then throws.
                    Currency mCurrency = Currency.getInstance(mOpportunity.currency);
                    sSymbol = mCurrency.getSymbol();
                } catch (Exception e) {
                }

                description.append(" ");
                description.append(sSymbol);
            }

            // Each money part is preceded by one space, so an empty stage leaves a leading space
            // in the body.
            description.append(" ");
            description.append(Utils.formatWithMetricSuffix(mOpportunity.amount));
        }

        return description.toString();
    }

    @Override
    public String getAnnotation(Context context) {
        return TimeUtils.formatTimeInMillis(mOpportunity.closeDate);
    }

    @Override
    public Object getPayload() {
        return mOpportunity;
    }
}
