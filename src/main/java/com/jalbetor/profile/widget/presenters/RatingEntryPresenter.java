/*
 * Presents a contact's rating. getRating exposes the numeric score, and the body is the review
 * count put into a localized format. The payload is the whole RawContact rather than only its
 * Rating.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

import com.jalbetor.R;
import com.jalbetor.io.model.Rating;
import com.jalbetor.io.model.contact.contact.RawContact;

public class RatingEntryPresenter extends BaseEntryPresenter {

	private Rating mRating;
	private RawContact mRawContact;

	public RatingEntryPresenter(final RawContact rawContact) {
		// The Rating is read from the contact once here, so a later reassignment of
		// rawContact.rating is not seen.
		mRating = rawContact.rating;
		mRawContact = rawContact;
	}

	public float getRating() {
		return mRating.rating;
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public String getBody(Context context) {
		String sReviewsFormat = context.getString(R.string.profile_entry_reviews);
		return String.format(sReviewsFormat, mRating.reviewCount);
	}

	@Override
	public String getAnnotation(Context context) {
		return null;
	}

	@Override
	public Object getPayload() {
		return mRawContact;
	}
}
