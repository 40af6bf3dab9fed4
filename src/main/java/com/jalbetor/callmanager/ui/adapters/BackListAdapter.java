/*
 * Supplies the rows for a list of BackEntry items. Each entry gets one of two row layouts, chosen
 * by its entry type, and the row is filled with the title, text, date and source icon, plus rating
 * details for rating rows. The list starts empty and is replaced as a whole by setProfileEntries,
 * which asks the list to redraw. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag. getItemViewType keeps the two layouts in separate recycle pools, so a holder with
 * rating fields only comes back for a non-basic entry.
 */
package com.jalbetor.callmanager.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.callmanager.ui.entries.BackEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackListAdapter extends BaseAdapter {
	
	private static final String TAG = LogUtils.makeLogTag(BackListAdapter.class);
	
	private Context mContext;
	/**
	 * setProfileEntries assigns the caller's list here by reference, so later changes to that list
	 * show up on the next redraw.
	 */
	private List<BackEntry> entries = null;
		
	public BackListAdapter(Context context) {
		this.mContext = context;		
		entries = new ArrayList<BackEntry>();
	}

	@Override
	public int getCount() {		
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// The position serves as the id, so ids are not tied to entries across setProfileEntries
		// calls.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values getItemViewType returns (0 and 1) so
		// ListView keeps one recycle pool per layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Basic entries map to 0. Every other type maps to 1 and uses the rating layout.
		return entries.get(position).entryType == BackEntry.EntryType.basic ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The pattern prints month abbreviation and two-digit day in the default locale, e.g. "Mar
		// 05".
		DateFormat formatter = new SimpleDateFormat("MMM dd");
		
		ViewHolder viewHolder = null;
		
		BackEntry entry = entries.get(position);
		
		// Rows are inflated and their children looked up only once; a recycled view already
		// carries its holder in the tag.
		if (convertView == null) {
			
			viewHolder = new ViewHolder();

			if (entry.entryType == BackEntry.EntryType.basic) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ringing_back, parent, false);
			}
			else {				
				// Only this layout has the border, rating icon and review count, so those holder
				// fields stay null for basic rows.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yelp_rating_ringing_back, parent, false);

				viewHolder.bottomBorder = convertView.findViewById(R.id.ringing_back_bottom_border);
				viewHolder.ratingIcon = (ImageView) convertView.findViewById(R.id.ringing_back_rating_icon);
				viewHolder.reviewsCount = (JalbetorTextView) convertView.findViewById(R.id.ringing_back_reviews_count);
			}
			
			viewHolder.title = (JalbetorTextView) convertView.findViewById(R.id.ringing_back_title);			
			viewHolder.text = (JalbetorTextView) convertView.findViewById(R.id.ringing_back_text);
			viewHolder.date = (JalbetorTextView) convertView.findViewById(R.id.ringing_back_date);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.ringing_back_service_icon);
			
			convertView.setTag(viewHolder);						
		}
		else {			
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// VISIBLE is set again here because a recycled row may have hidden its title for an
		// earlier entry.
		if (entry.title == null) {
			viewHolder.title.setVisibility(View.GONE);
		}
		else {
			viewHolder.title.setText(entry.title);
			viewHolder.title.setVisibility(View.VISIBLE);
		}
		
		viewHolder.text.setText(entry.text);
		
		if (entry.date != null) {
			viewHolder.date.setText(formatter.format(new Date(entry.date.getTime())));
		}
		else {
			// Clearing the text keeps a date from a recycled row from showing.
			viewHolder.date.setText("");
		}
		
		switch(entry.source) {
		
		case message:
			viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_textmessage_small));
			break;
		case birthday:
			viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_birthday_small));
			break;
		case facebook:
			viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_facebook_small));
			break;
		case twitter:
			viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_twitter_small));
			break;
		case linkedin:
			viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_linkedin_small));
			break;
		case yelp:
			// The rating case enlarges the title, shows the border and review count and hides the
			// date. The other yelp case reverses each of these, because a recycled view of the
			// same type may have been set the other way. Both branches touch fields that exist
			// only in the non-basic layout.
			if (entry.entryType == BackEntry.EntryType.rating) {
								
				viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);				
				viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_yelp_small));
				viewHolder.bottomBorder.setVisibility(View.VISIBLE);
				viewHolder.reviewsCount.setVisibility(View.VISIBLE);
				viewHolder.date.setVisibility(View.GONE);
				
				// The review count is substituted into a format string taken from resources.
				viewHolder.reviewsCount.setText(String.format(mContext.getString(R.string.ringing_window_reviews_count), entry.reviewCount));
				
			}
			else {
				
				viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				viewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_profile_custom_small));
				viewHolder.bottomBorder.setVisibility(View.GONE);
				viewHolder.reviewsCount.setVisibility(View.GONE);
				viewHolder.date.setVisibility(View.VISIBLE);
			}
			
			// Both yelp cases pick the star image from entry.rating through Utils.
			viewHolder.ratingIcon.setImageResource(Utils.getRatingIconId(entry.rating));
						
			break;
		case none:
		default:
			break;
		}
		
		// Alternate row backgrounds, except for the rating header
		if (entries.get(position).entryType != BackEntry.EntryType.rating) {
			// Even positions take one color and odd positions the other, so position 3 gets the
			// odd color.
			convertView.setBackgroundResource(position%2==0?R.color.ringing_back_background_color_even:R.color.ringing_back_background_color_odd);			
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only at inflation. The last three fields are
	 * filled only for the rating layout.
	 */
	class ViewHolder {
		JalbetorTextView title;
		JalbetorTextView text;
		JalbetorTextView date;
		ImageView icon;
		View bottomBorder;
		ImageView ratingIcon;
		JalbetorTextView reviewsCount;
	}

	
	/**
	 * Notifying makes the list ask again for counts and views, using the new list.
	 */
	public void setProfileEntries(List<BackEntry> resultEntries) {
		
		this.entries = resultEntries;
		
		notifyDataSetChanged();
	}
	
}
