/*
 * Holds an education entry and orders entries newest first: by start month descending, then by
 * finish month descending, then by degree or institution text. Entries with no start date sort
 * after dated ones. Equality treats a blank degree or institution as matching anything.
 */
package com.jalbetor.io.model.contact.contact;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

public class Education extends PinnableField implements Serializable, Comparable<Education> {

    private static final long serialVersionUID = -1557731509475981961L;
    public String degree;
    public String institution;
    public long started;
    public long finished;

    @Override
    public int compareTo(Education another) {
        int res = 0;

        // A start of 0 means no date. Two undated entries fall back to title order.
        if (started == 0 && another.started == 0) {
            res = compareTitles(another);

        } else if (started == 0) {
            res = 1;
        } else if (another.started == 0) {
            res = -1;

        } else {
            // Dates are compared by month in the device time zone, so starts on different days of
            // one month tie.
            int thisStart = getMonthsFromMillis(started);
            int thatStart = getMonthsFromMillis(another.started);

            //Start after
            if (thisStart == thatStart) {

                // Finishes are compared the same way with reversed arguments, so a later finish
                // sorts first.
                int thisFinish = getMonthsFromMillis(finished);
                int thatFinish = getMonthsFromMillis(another.finished);

                //End after
                res = Integer.valueOf(thatFinish).compareTo(thisFinish);

                //Name after
                if (res == 0) {
                    res = compareTitles(another);
                }
            } else
                res = Integer.valueOf(thatStart).compareTo(thisStart);
        }

        return res;
    }

    private int compareTitles(Education another) {
        // Takes the degree, else the institution, else empty, and compares case-sensitively.
        String thisTitle = "";
        if (degree != null)
            thisTitle = degree;
        else if (institution != null)
            thisTitle = institution;

        String thatTitle = "";
        if (another.degree != null)
            thatTitle = another.degree;
        else if (another.institution != null)
            thatTitle = another.institution;


        return thisTitle.compareTo(thatTitle);
    }

    private int getMonthsFromMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Gives one rising count per month; e.g. March 2010 (MONTH 2) is 2010*12+2 = 24122.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Education education = (Education) o;

        // Entries differ only when both have a non-empty degree that differs, or both have a
        // non-empty institution that differs. So a degree-only entry equals an institution-only
        // one.
        return !((!TextUtils.isEmpty(degree) && !TextUtils.isEmpty(education.degree)
                && (degree != null ? !degree.equals(education.degree) : education.degree != null))
                || (!TextUtils.isEmpty(institution) && !TextUtils.isEmpty(education.institution)
                && (institution != null ? !institution.equals(education.institution) : education.institution != null)));

    }

    @Override
    public int hashCode() {
        // A blank field matches any value in equals, so neither field can feed the hash.
        return 0;
    }

}
