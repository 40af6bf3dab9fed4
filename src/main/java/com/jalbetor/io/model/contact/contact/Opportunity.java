/*
 * Describes a sales opportunity and renders it as a one-line summary of stage, currency symbol,
 * shortened amount and bracketed close date. A stage that starts with "closed", in any case,
 * counts as closed, and only open opportunities are visible.
 */
package com.jalbetor.io.model.contact.contact;

import android.text.TextUtils;

import com.jalbetor.util.Utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;

public class Opportunity extends BaseObject implements Serializable {
    /**
     * The parentheses are part of the pattern, so the date comes out bracketed in month-day-year
     * order.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("(MM-dd-yyyy)");
    public long closeDate;
    public String stage;
    public int probability;
    public float amount;
    public String name;
    public String currency;

    public Opportunity() {
    }

    public String getDescription(){
        StringBuilder description = new StringBuilder();

        if(!TextUtils.isEmpty(stage))
            description.append(stage);

        // Currency and amount appear only for a positive amount.
        if(amount>0) {
            if (!TextUtils.isEmpty(currency)) {
                String sSymbol = currency;
                try {
                    // An unknown currency code makes getInstance throw, and the raw code is then
                    // shown instead of a symbol.
                    Currency mCurrency = Currency.getInstance(currency);
                    sSymbol = mCurrency.getSymbol();

                } catch (Exception ignored) {
                }
                description.append(" ");
                description.append(sSymbol);
            }

            description.append(" ");
            description.append(Utils.formatWithMetricSuffix(amount));
        }

        // The date is always appended, so with no stage the text starts with a space.
        description.append(" ");
        description.append(dateFormat.format(closeDate));

        return description.toString();
    }

    public boolean isClosed(){
        return stage!=null && stage.toLowerCase().startsWith("closed");
    }

    public boolean isVisible(){
        return !isClosed();
    }
}
