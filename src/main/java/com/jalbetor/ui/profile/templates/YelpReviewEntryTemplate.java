package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;

/**
 * Entry template for review entries
 */
public class YelpReviewEntryTemplate extends AbstractTemplate {

	public static final String REVIEW_TITLE_KEY = "title";
    public static final String REVIEW_TEXT_KEY = "text";
	public static final String REVIEW_DATE_KEY = "date";
    public static final String REVIEW_RATING_ICON_KEY = "reviewRatingIcon";

    /**
	 * Create a view for the given entry and convertView (if exists)
	 * @param entry The entry to fill the view with
	 * @param convertView Existing view to recycle
	 */
	@Override
	public View getView(ProfileEntry entry, Context ctx, View convertView, LayoutInflater li) {
		ReviewViewHolder holder;
        // Tag 8 marks views built by this method; only those whose plain tag holds a review holder
        // are reused, and their holder is read back from the plain tag.
        if (convertView != null && Integer.valueOf(8).equals(convertView.getTag(R.id.template_id_key))
                && convertView.getTag() instanceof ReviewViewHolder) {
			holder = (ReviewViewHolder) convertView.getTag();
		} else {
			convertView = li.inflate(R.layout.template_yelp_review, null);
			holder = new ReviewViewHolder();
			holder.ratingIcon = (ImageView) convertView.findViewById(R.id.review_rating);
			holder.title = (JalbetorTextView) convertView.findViewById(R.id.review_title);
			holder.text = (JalbetorTextView) convertView.findViewById(R.id.review_description);
			holder.date = (JalbetorTextView) convertView.findViewById(R.id.review_date);
			convertView.setTag(holder);
			convertView.setTag(R.id.template_id_key, Integer.valueOf(8));
		}

		// Initialize the views that change but if their value is null we should hide them!!
		String iconValue = entry.getTemplateData().get(REVIEW_RATING_ICON_KEY);
		// The value is a drawable resource id as a decimal string; a non-numeric value throws
		// NumberFormatException. Both branches set visibility because a recycled view keeps the
		// previous entry's state.
		if (iconValue != null) {
			holder.ratingIcon.setVisibility(View.VISIBLE);
			holder.ratingIcon.setImageResource(Integer.valueOf(iconValue));
		} else {
			holder.ratingIcon.setVisibility(View.INVISIBLE);
		}

		String titleValue = entry.getTemplateData().get(REVIEW_TITLE_KEY);
		// Title and text treat an empty string like null and hide the view, keeping its space with
		// INVISIBLE.
		if ((titleValue == null || titleValue.equals(""))) {
			holder.title.setVisibility(View.INVISIBLE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(titleValue);
		}


		String textValue = entry.getTemplateData().get(REVIEW_TEXT_KEY);
		if (textValue == null || textValue.equals("")) {
			holder.text.setVisibility(View.INVISIBLE);
		} else {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(textValue);
		}

		String dateValue = entry.getTemplateData().get(REVIEW_DATE_KEY);
		// Unlike title and text, an empty date string still leaves the date view visible and
		// blank.
		if (dateValue != null) {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(dateValue);
		} else {
			holder.date.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * ViewHolder class that help holding references to the entry's views
	 */
	public static class ReviewViewHolder {
		ImageView ratingIcon;
		JalbetorTextView title;
        JalbetorTextView text;
		JalbetorTextView date;
	}
}
