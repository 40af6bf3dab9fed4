/*
 * Shows a slice of call-log rows from an ObjectCursor. The slice starts at positionStart
 * (inclusive) and ends at positionEnd (exclusive), and each list position is offset into the
 * cursor. getView fetches each CallLog through getItem and fills a recycled ViewHolder. It picks
 * fallbacks for the name and the number, sets a call-type icon and starts an asynchronous photo
 * load through ImageUtils with the shared ImageLoader. The cursor's position is shared state: each
 * getItem or getItemId call moves it before fetching, so a fetched row is read right after its own
 * move.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.CallLog;
import com.jalbetor.ui.widgets.CustomFrameLayout;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.TimeAgo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class RecentCallsDetailedCursorAdapter extends BaseAdapter {

	/**
	 * Built once in the constructor and reused for every photo load: a placeholder for an empty
	 * URI, a failed load and a load in progress, a reset before loading, memory and disk caching,
	 * exact scaling and RGB_565 bitmaps.
	 */
	private final DisplayImageOptions options;
	private final ImageLoader mImageLoader;
	private ObjectCursor<CallLog> callLogList;
	private final Context mContext;
	/**
	 * Bounds of the slice: with start 5 and end 12, getCount gives 7 and list position 0 reads
	 * cursor row 5.
	 */
	private int positionStart;
	private int positionEnd;

	public RecentCallsDetailedCursorAdapter(Context context,
			ObjectCursor<CallLog> callLogList, int posStart, int posEnd) {
		this.mContext = context;
		positionStart = posStart;
		positionEnd = posEnd;
		this.callLogList = callLogList;
		mImageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.item_contact_picture)
				.showImageOnFail(R.drawable.item_contact_picture)
				.showStubImage(R.drawable.item_contact_picture)
				.resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

	}

	/**
	 * Swaps the cursor and refreshes the list; the slice bounds stay as they were.
	 */
	public void setCallLogList(ObjectCursor<CallLog> callLogList) {
		this.callLogList = callLogList;
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the list picks up the new end only on its next
	 * refresh.
	 */
	public void setPositionEnd(int positionEnd) {
		this.positionEnd = positionEnd;
	}

	@Override
	public int getCount() {
		// A null cursor gives 0 rows; otherwise the count is the slice width and is not compared
		// with the cursor's own row count.
		return callLogList != null ? positionEnd - positionStart: 0;
	}

	@Override
	public CallLog getItem(int position) {
		// Adds the slice offset and moves the shared cursor, which fetch then reads.
		callLogList.moveToPosition(positionStart + position);
		return callLogList.fetch();
	}

	@Override
	public long getItemId(int position) {
		// The item ID is the contact's ID; getView treats 0 as an unknown contact when it places a
		// call.
		return getItem(position).getContact().getID();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CallLog contact = getItem(position);
		ViewHolder holder;

		// Inflates a row and its holder only when no recycled view is passed in; otherwise it
		// reuses the holder stored in the tag.
		if (convertView == null) {
			convertView = View
					.inflate(parent.getContext(), R.layout.item_call_log, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Captured as final so the click listener below keeps this row's ID after the view is
		// recycled.
		final long itemId = getItemId(position);
		// Alternates row shading by list position: 0 is gray, 1 is light gray, 2 is gray again.
		convertView.setBackgroundResource(position % 2 == 0 ? R.color.bg_item_gray
				: R.color.bg_item_light_gray);

		String name = contact.getContact().getDisplayName();
        if (name == null || name.equals("")) {
            name = mContext.getString(R.string.call_logs_unknown);
        }

        String number = contact.getPhoneUsedForCalling();
        // An empty or null number falls back to the original number used for calling.
        if (number == null || number.equals("")){
        	number = contact.getOriginalPhoneUsedForCalling();
        }

        boolean isPrivate = false;
        // A number of "-1" or "-2" is shown with the private-number label, and its call icon is
        // hidden.
        if (number.equalsIgnoreCase("-2") || number.equalsIgnoreCase("-1")){
        	number = mContext.getString(R.string.private_number);
        	isPrivate = true;
        }

		final String phoneNumber = number;
        final String displayPhoneNumber = PhoneUtils.formatNumber(mContext, phoneNumber);

        final CustomFrameLayout phoneIcon = (CustomFrameLayout) convertView.findViewById(R.id.call_icon);
        // INVISIBLE keeps the icon's space in the layout, so rows stay aligned, and VISIBLE
        // restores it on recycled rows.
        if (isPrivate){
        	phoneIcon.setVisibility(View.INVISIBLE);
        } else {
        	phoneIcon.setVisibility(View.VISIBLE);
        }

        phoneIcon.setTag(Long.valueOf(contact.getContact().getID()));
        phoneIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The ID captured for this row picks which source constant goes with the call.
				if (itemId == 0) {
					PhoneUtils.makePhoneCall(mContext, phoneNumber, PhoneUtils.FROM_RECENT_UNKNOWN_CONTACT_PHONE);
				} else {
					PhoneUtils.makePhoneCall(mContext, phoneNumber, PhoneUtils.FROM_RECENT_KNOWN_CONTACT_PHONE);
				}
			}
		});

		holder.contactNameView.setText(name);
		holder.contactNumberView.setText(displayPhoneNumber);

		final String timeAgo = TimeAgo.time(contact.getCallDate(), mContext, true);
		holder.dateView.setText(timeAgo);

		// Initializing call icons
		holder.callTypeIconView1.setVisibility(View.VISIBLE);
		// Only the first icon is used; the other two are hidden on every bind, because a recycled
		// row may have shown them.
		holder.callTypeIconView2.setVisibility(View.GONE);
		holder.callTypeIconView3.setVisibility(View.GONE);

		final int callType = contact.getCallType();
		holder.callTypeIconView1.setImageResource(getIconForCallType(callType));

		// Load the contact image
		final String photoUri = contact.getContact().getPhotoURILowRes();

		// Set default image values
		holder.profilePicture.setImageResource(R.drawable.item_contact_picture);

		// The tag records which URI this view expects; isStillValid returns true only while the
		// tag still equals the URI the load began with. When there is no photo, the tag becomes ""
		// so that an earlier URI no longer matches.
		if (photoUri != null) {
			holder.profilePicture.setTag(photoUri);
			ImageUtils iu = new ImageUtils(mContext);
			iu.loadImageInView(photoUri, holder.profilePicture, mImageLoader, options, 
					new ImageUtils.Conditioner() {
						
						@Override
						public boolean isStillValid(String oldPhotoUri, View imageView) {
							return oldPhotoUri.equals(imageView.getTag());
						}
					});			
		} else {
			holder.profilePicture.setTag("");
		}

		return convertView;
	}

	// Gets the number associated with the position
	public String getNumberForPosition(int position) {
		// Applies the same number fallback as getView but not the private-number label, so it
		// returns the stored value.
		CallLog row = getItem(position);

		String number = row.getPhoneUsedForCalling();
		if (number == null || number.equals("")){
        	number = row.getOriginalPhoneUsedForCalling();
        }

		return number;
	}

	private int getIconForCallType(int callType) {
		// Any call type other than incoming or outgoing keeps the missed-call icon.
		int icon = R.drawable.recent_missed_icon;

		switch (callType) {
		case android.provider.CallLog.Calls.INCOMING_TYPE:
			icon = R.drawable.recent_received_icon;
			break;

		case android.provider.CallLog.Calls.OUTGOING_TYPE:
			icon = R.drawable.recent_sent_icon;
			break;
		}

		return icon;
	}


	/**
	 * Holds the row's child views, looked up once per inflated row, so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		RecyclingImageView profilePicture;
		ImageView callTypeIconView1;
		ImageView callTypeIconView2;
		ImageView callTypeIconView3;
		TextView contactNameView;
		TextView contactNumberView;
		TextView dateView;

		public ViewHolder(View view) {
			profilePicture = (RecyclingImageView) view
					.findViewById(R.id.contact_profile_picture);

			callTypeIconView1 = (ImageView) view
					.findViewById(R.id.call_type_icon_1);

			callTypeIconView2 = (ImageView) view
					.findViewById(R.id.call_type_icon_2);

			callTypeIconView3 = (ImageView) view
					.findViewById(R.id.call_type_icon_3);

			contactNameView = (TextView) view.findViewById(R.id.contact_name);
			contactNumberView = (TextView) view
					.findViewById(R.id.contact_number);

			dateView = (TextView) view.findViewById(R.id.call_log_date);

		}
	}

}
