/*
 * Binds a cursor of Update records to list rows that show the contact name, a month-and-day date,
 * an event-type icon and a profile photo. When an update is a birthday falling on today's day and
 * month, the row shows a happy-birthday button in place of the icon. getItem repositions the one
 * shared cursor before fetching, so getView and getItemId both depend on that cursor. Both the
 * birthday button and the row selector report the row's contact ID to the one
 * OnUpdateClickListener. setItemHeight and setUpdates replace shared state and can trigger a
 * redraw.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.Update;
import com.jalbetor.ui.widgets.CoreButton;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UpdateCursorAdapter extends BaseAdapter {

	private static final String EVENT_TYPE_BITHDAY = "birthday";
	private static final String ICON_STYLE = "ic_updates_%1$s";
	
	private final Context mContext;
	private final ImageLoader mImageLoader;
	/**
	 * One set of image options is shared by every row and every displayImage call below.
	 */
	private final DisplayImageOptions options = ImageUtils.generateDisplayImageOptionsHigh(ImageScaleType.IN_SAMPLE_POWER_OF_2);
	/**
	 * Stays null until setItemHeight receives a height different from mItemHeight; mItemHeight
	 * starts at 0, so setItemHeight(0) alone leaves it null and rows keep their inflated layout
	 * params.
	 */
	private AbsListView.LayoutParams mRelativeLayoutParams;
	private int mItemHeight = 0;
	private ObjectCursor<Update> updates;
	private final OnUpdateClickListener onHappyBirthdayClickListener;
	/**
	 * Produces a full month name and a two-digit day, so day 5 of March gives "March 05" in an
	 * English default locale.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MMMM dd", Locale.getDefault());
	/**
	 * Reused and overwritten on every bind instead of allocating a Calendar per row.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * Captured once at construction; its day and month are the "today" that getView compares
	 * against.
	 */
	private Calendar todayCal = Calendar.getInstance();
	private Resources resources;
	
	public UpdateCursorAdapter(Context context, ObjectCursor<Update> updates, OnUpdateClickListener onHappyBirthdayClickListener) {
		
		mContext = context;
		resources = mContext.getResources(); 
		this.updates = updates;
		this.onHappyBirthdayClickListener = onHappyBirthdayClickListener;
		mImageLoader = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return updates.getCount();
	}

	@Override
	public Update getItem(int position) {
		// Each call moves the shared cursor, so a fetched Update reflects whichever position was
		// requested last.
		updates.moveToPosition(position);
		return updates.fetch();
	}

	@Override
	public long getItemId(int position) {
		// Uses the contact ID as the item ID, so two updates for the same contact report the same
		// ID.
		return getItem(position).getContact().getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Update update = getItem(position);
		// Copied into a final local because the click listeners below outlive this bind.
		final long contactId = update.getContact().getID();
		
		final ViewHolder holder;
		if(convertView == null) {
			
			convertView = View.inflate(parent.getContext(), R.layout.item_updates, null);
			
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Applies the fixed-height params only after setItemHeight has built them, and only when
		// the row has no params or its height differs; after setItemHeight(120), a row at 96 gets
		// replaced params while one at 120 is left alone.
		if(((holder.itemLayout.getLayoutParams() == null) && (mRelativeLayoutParams != null)) ||
		   ((holder.itemLayout.getLayoutParams() != null) && (holder.itemLayout.getLayoutParams().height != mItemHeight) && (mRelativeLayoutParams != null))) {
			
			holder.itemLayout.setLayoutParams(mRelativeLayoutParams);
		}
		holder.titleView.setText(update.getContact().getDisplayName());
		boolean isBirthdayToday = false;
		String eventType = update.getType();
		if (eventType != null) {
			// Update months are 1-based and Calendar months are 0-based, so getMonth() of 3
			// becomes Calendar.MARCH (2). The year is set to a leap year so February 29 stays valid.
			cal.set(Calendar.YEAR, 2000);
			cal.set(Calendar.DAY_OF_MONTH, update.getDay());
			cal.set(Calendar.MONTH, update.getMonth()-1);
			String dateString = dateFormat.format(cal.getTime());
			dateString = Utils.capitalize(dateString);
			holder.subTitleView.setText(dateString);
			
			// Matches only type "birthday" in any letter case and compares day and month, not
			// year; an update with day 5, month 3 matches on any March 5.
			isBirthdayToday = eventType.equalsIgnoreCase(EVENT_TYPE_BITHDAY) && (cal.get(Calendar.DAY_OF_MONTH) == todayCal.get(Calendar.DAY_OF_MONTH))
					&& cal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH);
			
			// A type of "birthday" becomes the drawable name "ic_updates_birthday", which is then
			// looked up by name in the app's package.
			String reference = String.format(ICON_STYLE, eventType);								
			int iconResId = resources.getIdentifier(reference, "drawable", mContext.getPackageName());
			holder.iconImageView.setImageResource(iconResId);
			holder.iconImageView.setVisibility(View.VISIBLE);
		} else {
			holder.subTitleView.setText("");
			holder.iconImageView.setVisibility(View.INVISIBLE);
		}
		String photoUri = update.getPhotoUriHigh();
        if (!TextUtils.isEmpty(photoUri))
            mImageLoader.displayImage(photoUri, holder.profilePicture, options);
        else {
            // An empty photo URI is still handed to the loader with the same options, so a
            // recycled view also goes through the loader.
            mImageLoader.displayImage("", holder.profilePicture, options);
        }
		
		
		if(isBirthdayToday) {

            ((RelativeLayout.LayoutParams)holder.textSection.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.update_hbd_button);
			holder.verticalSeparator.setVisibility(View.GONE);
			holder.iconImageView.setVisibility(View.GONE);
			holder.happyBirthdayButton.setVisibility(View.VISIBLE);
			// A fresh listener per bind captures this row's contactId; it records an analytics
			// event even when no click listener was supplied.
			holder.happyBirthdayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					MixPanelUtils.getInstance(mContext).trackMixPanelEvent("Updates_Happy_Birthday_Click", null);
					if (onHappyBirthdayClickListener != null) {
					
						onHappyBirthdayClickListener.onHappyBirthdayClick(UpdateCursorAdapter.this, contactId );
					}
					
				}
			});
		} 
		else {

            ((RelativeLayout.LayoutParams)holder.textSection.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.update_vertical_separator);
			holder.verticalSeparator.setVisibility(View.VISIBLE);
			holder.iconImageView.setVisibility(View.VISIBLE);
			holder.happyBirthdayButton.setVisibility(View.GONE);
			// Resets the icon to its standard square size on every non-birthday bind.
			holder.iconImageView.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.item_update_icon_size);
			holder.iconImageView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.item_update_icon_size);
			holder.iconImageView.setOnClickListener(null);
		}
		
		// Row clicks go through the blue_selector view, looked up on each bind because the holder
		// does not cache it.
		convertView.findViewById(R.id.blue_selector).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (onHappyBirthdayClickListener != null) {
					
					onHappyBirthdayClickListener.onItemClick(UpdateCursorAdapter.this, contactId);
				}
			}
		});  
		
		return convertView;
	}
	
	/**
	 * Ignores repeat calls with the current height, so the params are rebuilt and the list redrawn
	 * only on a real change.
	 */
	public void setItemHeight(int height) {
		
		if(height != mItemHeight) {
			
			mItemHeight = height;
	        mRelativeLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
	        notifyDataSetChanged();
	    }
	}

	/**
	 * Passing false swaps the cursor without a redraw; the next getCount or getView still reads
	 * the new cursor.
	 */
	public void setUpdates(ObjectCursor<Update> updates, boolean shouldNotifyDataSetChanged) {
		
		this.updates = updates;
		if (shouldNotifyDataSetChanged)
			notifyDataSetChanged();
	}

    /**
     * Both callbacks receive this adapter and the contact ID captured when the row was bound.
     */
    public interface OnUpdateClickListener {

        public abstract void onHappyBirthdayClick(UpdateCursorAdapter adapter, Long contactId);
        public abstract void onItemClick(UpdateCursorAdapter adapter, Long contactId);
    }
    
    /**
     * Created once per inflated row and stored as its tag so that recycled rows skip the view
     * lookups.
     */
    private class ViewHolder {
    	
    	LinearLayout textSection;
    	RelativeLayout itemLayout;
    	TextView titleView;
    	TextView subTitleView;
    	ImageView iconImageView;
    	CoreButton happyBirthdayButton;
    	View verticalSeparator;
    	ImageView profilePicture;
    	
    	public ViewHolder(View view) {
    		
    		textSection= (LinearLayout) view.findViewById(R.id.text_section);
    		itemLayout = (RelativeLayout) view.findViewById(R.id.update_item_layout);
    		titleView = (TextView) view.findViewById(R.id.update_title);
    		subTitleView = (TextView) view.findViewById(R.id.updates_subtitle);
    		iconImageView = (ImageView) view.findViewById(R.id.update_icon);
    		happyBirthdayButton = (CoreButton) view.findViewById(R.id.update_hbd_button);
    		verticalSeparator = view.findViewById(R.id.update_vertical_separator);
    		profilePicture = (ImageView) view.findViewById(R.id.update_imageview);
    	}
    }

}
