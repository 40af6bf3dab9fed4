/*
 * Turns one Work record into a profile entry. The body joins position and company, and can style
 * the company as bold, link-coloured text. The annotation is a year range from the start and
 * finish timestamps, and the payload is the companyInfo object. Whether the company is styled is
 * decided once, in the constructor.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.contact.Work;

import java.util.Calendar;

public class WorkEntryPresenter extends BaseEntryPresenter {

	private Work mWork;
	/**
	 * True only when the caller asks for company links and the work has companyInfo with a
	 * non-empty originFieldId; the constructor forces it to false otherwise.
	 */
	private boolean bShowCompanyLink = false;

	public WorkEntryPresenter(final Work work, final boolean companyreferences) {
		mWork = work;
		bShowCompanyLink = companyreferences;
		if(work.companyInfo==null || TextUtils.isEmpty(work.companyInfo.originFieldId))
			bShowCompanyLink = false;
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public SpannableString getBody(Context context) {
		SpannableString sWork = null;
		if (!TextUtils.isEmpty(mWork.position)
				&& !TextUtils.isEmpty(mWork.company)) {
			String sWorkTmp = String.format(
					context.getString(R.string.profile_entry_work),
					mWork.position, mWork.company);

			sWork = new SpannableString(sWorkTmp);

			// Both spans cover the last company.length() characters of the formatted text, so they
			// fall on the company only when the format puts it at the end. For a 20-character
			// result and a 4-character company, characters 16 to 20 are styled.
			if(bShowCompanyLink){
				sWork.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(R.color.body_text_links)),
						sWorkTmp.length() - mWork.company.length(),
						sWorkTmp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				sWork.setSpan(new StyleSpan(Typeface.BOLD),
						sWorkTmp.length() - mWork.company.length(),
						sWorkTmp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		} else if (!TextUtils.isEmpty(mWork.position)) {
			sWork = new SpannableString(mWork.position);
		} else if (!TextUtils.isEmpty(mWork.company)) {
			sWork = new SpannableString(mWork.company);

			// With the company alone, the whole string is styled when links are on; with both
			// fields empty, the method returns null.
			if(bShowCompanyLink){
				sWork.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.body_text_links)),
						0, mWork.company.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				sWork.setSpan(new StyleSpan(Typeface.BOLD),
						0, mWork.company.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		return sWork;
	}

	@Override
	public String getAnnotation(Context context) {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mWork.started);
		final int yearStarted = cal.get(Calendar.YEAR);

		cal.setTimeInMillis(mWork.finished);
		final int yearFinished = cal.get(Calendar.YEAR);

		// A zero start gives null, a zero finish gives the open-ended format with the start year,
		// and both set give both years. The years are read in the default time zone.
		String sWork = null;
		if (mWork.started != 0 && mWork.finished != 0) {
			sWork = String
					.format(context.getString(R.string.profile_entry_time_interval),
							yearStarted, yearFinished);
		} else if (mWork.started != 0) {
			sWork = String
					.format(context.getString(R.string.profile_entry_time_interval_present),
							yearStarted);
		}

		return sWork;
	}

	@Override
	public Object getPayload() {
		return mWork.companyInfo;
	}
}
