/*
 * Turns one Education record into the text of a profile entry. getBody builds a line from the
 * degree and institution, and getAnnotation builds a year range from the start and finish
 * timestamps. The title and payload are always null, and each getter reads the wrapped record
 * afresh on every call.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.contact.Education;

import java.util.Calendar;

public class EducationPresenter extends BaseEntryPresenter {

	private Education mEducation;

	public EducationPresenter(final Education education) {
		mEducation = education;
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public String getBody(Context context) {
		String sEducation = null;
		// When both fields are present the combined localized format is used. Otherwise whichever
		// one is non-empty is shown alone, and null is returned when both are empty.
		if (!TextUtils.isEmpty(mEducation.degree)
				&& !TextUtils.isEmpty(mEducation.institution)) {

			sEducation = String.format(
					context.getString(R.string.profile_entry_education),	
					mEducation.degree, mEducation.institution);
		} else if (!TextUtils.isEmpty(mEducation.degree)) {
			sEducation = mEducation.degree;
		} else if (!TextUtils.isEmpty(mEducation.institution)) {
			sEducation = mEducation.institution;
		}

		return sEducation;
	}

	@Override
	public String getAnnotation(Context context) {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mEducation.started);
		final int yearStarted = cal.get(Calendar.YEAR);

		cal.setTimeInMillis(mEducation.finished);
		final int yearFinished = cal.get(Calendar.YEAR);

		// A zero timestamp counts as unknown. A 2010 start and a 2014 finish give the interval
		// format with 2010 and 2014. A zero finish gives the open-ended format with 2010 alone. A
		// zero start gives null even when a finish is set.
		String sEducation = null;
		if (mEducation.started != 0
				&& mEducation.finished != 0) {
			sEducation = String.format(
					context.getString(R.string.profile_entry_time_interval),	
					yearStarted, yearFinished);
		} else if (mEducation.started != 0) {
			sEducation = String.format(
					context.getString(R.string.profile_entry_time_interval_present),	
					yearStarted);
		}

		return sEducation;
	}

	@Override
	public Object getPayload() {
		return null;
	}
}
