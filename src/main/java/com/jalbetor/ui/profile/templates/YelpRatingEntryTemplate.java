package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;

/**
 * Entry template for rating icon + icon + text entries
 */
public class YelpRatingEntryTemplate extends AbstractTemplate {

	public static final String TEXT_KEY = "text";
	public static final String ICON_KEY = "icon";
	public static final String RATING_ICON_KEY = "rating_icon";

	/**
	 * Create a view for the given entry and convertView (if exists)
	 * @param entry The entry to fill the view with
	 * @param convertView Existing view to recycle
	 */
	@Override
	public View getView(ProfileEntry entry, Context ctx, View convertView, LayoutInflater li) {
		OneLineEntryViewHolder holder;
        // Tag 8 marks views built by this method; only those whose plain tag holds a rating holder
        // are reused, and their holder is read back from the plain tag.
        if (convertView != null && Integer.valueOf(8).equals(convertView.getTag(R.id.template_id_key))
                && convertView.getTag() instanceof OneLineEntryViewHolder) {
			holder = (OneLineEntryViewHolder) convertView.getTag();
		} else {
			convertView = li.inflate(R.layout.template_review_entry, null);
			holder = new OneLineEntryViewHolder();
			holder.ratingIcon = (ImageView) convertView.findViewById(R.id.rating);
			holder.text = (JalbetorTextView) convertView.findViewById(R.id.entry_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.entry_icon);
			convertView.setTag(holder);
			convertView.setTag(R.id.template_id_key, Integer.valueOf(8));
		}

		// Initialize the views that change but if their value is null we should hide them!!
		String ratingIcon = entry.getTemplateData().get(RATING_ICON_KEY);
		// The value is a drawable resource id stored as a decimal string; a non-numeric value
		// throws NumberFormatException.
		if (ratingIcon != null) {
			holder.ratingIcon.setVisibility(View.VISIBLE);
			holder.ratingIcon.setImageResource(Integer.valueOf(ratingIcon));
		} else {
			// Visibility is set in both branches because a recycled view may still show the
			// previous entry's icon. INVISIBLE keeps the row's spacing, unlike GONE.
			holder.ratingIcon.setVisibility(View.INVISIBLE);
		}


		String iconValue = entry.getTemplateData().get(ICON_KEY);
		if (iconValue != null) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(Integer.valueOf(iconValue));
		} else {
			holder.icon.setVisibility(View.INVISIBLE);
		}

		// Only null hides the text; an empty string leaves a visible blank view.
		String textValue = entry.getTemplateData().get(TEXT_KEY);
		if (textValue != null) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(textValue);
		} else {
			holder.text.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * ViewHolder class that help holding references to the entry's views
	 */
	public static class OneLineEntryViewHolder {
		ImageView ratingIcon;
		ImageView icon;
		JalbetorTextView text;
	}
}
