/*
 * Combines two cursors into one list: favorite contacts first, then up to ten most-called call-log
 * entries. Any position below the favorites count reads the favorites cursor, and later positions
 * are offset into the call-log cursor. getView uses that mapping to bind each row, with a section
 * header at the start of each block, an asynchronously loaded photo and call and add-contact
 * buttons. setFavorites and setMostCalled swap a cursor and trigger a redraw. Both cursors are
 * shared and repositioned on every lookup, so each read must follow its own moveToPosition.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.io.model.interfaces.CallLog;
import com.jalbetor.io.model.interfaces.Favorite;
import com.jalbetor.ui.widgets.CustomFrameLayout;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.PhoneUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class FavoritesCursorAdapter extends BaseAdapterWithAddContact {

	/**
	 * Caps how many frequent rows are shown, so the frequent block never grows past this size.
	 */
	private static final int MIN_FREQUENT_ITEM_COUNT = 10;

	public static final int ITEM_TYPE_FAVORITE = 1;
	public static final int ITEM_TYPE_FREQUENT = 2;
	
	private final Context mContext;
	private final ImageLoader mImageLoader;
	private final DisplayImageOptions options;

	// data:
	private ObjectCursor<Favorite> favorites;
	/**
	 * Stays null until setMostCalled is called, and getCount then counts no frequent rows.
	 */
	private ObjectCursor<CallLog> mostCalled;

	public FavoritesCursorAdapter(Context context, ObjectCursor<Favorite> favorites) {
		super();
		mContext = context;
		this.favorites = favorites;

		mImageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.item_contact_picture)
				.showImageOnFail(R.drawable.item_contact_picture)
				.showStubImage(R.drawable.item_contact_picture)
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()) 
				.build();
	}

	public void setFavorites(ObjectCursor<Favorite> favorites) {
		this.favorites = favorites;
		notifyDataSetChanged();
	}
	
	public void setMostCalled(ObjectCursor<CallLog> mostCalled) {
		this.mostCalled = mostCalled;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int favoritesCount = favorites != null? favorites.getCount() : 0;
		// Shows the call-log count clamped to the cap: 25 call-log rows show as 10, and 4 rows
		// show as 4.
		int mostCalledCount = mostCalled != null? (mostCalled.getCount() >= MIN_FREQUENT_ITEM_COUNT ? MIN_FREQUENT_ITEM_COUNT : mostCalled.getCount()) : 0;
		
		return favoritesCount  + mostCalledCount;
	}

	@Override
	public BasicContact getItem(int position) {
		BasicContact contact;
		// Maps a list position to a cursor row. With 3 favorites, position 5 reads mostCalled row
		// 5 - 3 = 2.
		if (position < favorites.getCount()) {
			favorites.moveToPosition(position);
			contact = favorites.fetch().getContact();
		}
		else {
			mostCalled.moveToPosition(position - favorites.getCount());
			contact = mostCalled.fetch().getContact();
		}
		
		return contact;
	}
	
	/**
	 * Returns null for favorite rows and the call-log entry for frequent rows, using the same
	 * offset as getItem.
	 */
	private CallLog getCallLog(int position) {
		CallLog callLog = null;
		if (position >= favorites.getCount()) {
			mostCalled.moveToPosition(position - favorites.getCount());
			callLog = mostCalled.fetch();
		}
		
		return callLog;
	}

	/**
	 * Returns the number to dial: the contact's own phone, or the number from the call log when
	 * the contact has none.
	 */
	public String getNumberForPosition(int position) {
		BasicContact contact = getItem(position);
		CallLog callLog = getCallLog(position);
		// the contact's own number first
		String phoneNumber = contact.getPhone();

		if ((phoneNumber == null || phoneNumber.equals("")) && callLog != null) {
			phoneNumber = callLog.getOriginalPhoneUsedForCalling(); // number
																	// used for
																	// the call
		}

		return phoneNumber;
	}

	/**
	 * Position 0 gets the favorites header only when favorites exist. The first frequent row gets
	 * the frequent header, and with no favorites that row is position 0.
	 */
	private String getSectionTitle(int position) {
		String sectionTitle = null;
		if (position == 0  && favorites.getCount() > 0) {
			sectionTitle = mContext.getString(R.string.favorites_section_favorites);
		}
		else if (position == favorites.getCount()) {
			sectionTitle = mContext.getString(R.string.favorites_section_frequent);
		}

		return sectionTitle;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getID();
	}

	/**
	 * Reports the block a position falls in, using the same boundary as getItem.
	 */
	public int getItemType(int position) {
		return position < favorites.getCount() ? ITEM_TYPE_FAVORITE: ITEM_TYPE_FREQUENT;
	}

	/**
	 * Holds the row's child views so findViewById runs only once per inflated row. It is stored as
	 * the row's tag and read back when the row is recycled.
	 */
	private class ViewHolder {
		TextView sectionTitle;
		TextView nameView;
		TextView numberView;
		RecyclingImageView profilePicture;
		CustomFrameLayout phoneIcon;
		CustomFrameLayout addContactIcon;
		View addContactSeparatorView;

		public ViewHolder(View view) {
			sectionTitle = (TextView) view.findViewById(R.id.favorites_header_text_view);
			nameView = (TextView) view.findViewById(R.id.contact_name);
			numberView = (TextView) view.findViewById(R.id.contact_number);
			profilePicture = (RecyclingImageView) view.findViewById(R.id.contact_profile_picture);
			
			phoneIcon = (CustomFrameLayout) view.findViewById(R.id.call_type_icon);
			addContactIcon = (CustomFrameLayout) view.findViewById(R.id.add_contact_icon);
			addContactSeparatorView = view.findViewById(R.id.contact_vertical_separator_add);
		}
	}

	/**
	 * Binds one row from the contact, and, for frequent rows only, the call log, each fetched by
	 * position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final BasicContact contact = getItem(position);
		final CallLog callLog = getCallLog(position);
		final int itemType = getItemType(position);
		
		ViewHolder hold;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_favorites, null);

			hold = new ViewHolder(convertView);
			convertView.setTag(hold);
		}
		else {
			hold = (ViewHolder) convertView.getTag();
		}

		String sectionTitle = getSectionTitle(position);
		// Sets visibility on every bind because recycled rows may still carry the previous row's
		// header state.
		hold.sectionTitle.setVisibility(sectionTitle == null ? View.GONE
				: View.VISIBLE);
		hold.sectionTitle.setText(sectionTitle);

		// Alternates backgrounds by position parity, so rows 0, 2 and 4 are gray.
		convertView.setBackgroundResource((position % 2 == 0) ?
			R.color.bg_item_gray: R.color.bg_item_light_gray);
		
		final long itemId = contact.getID();

		final String displayName = contact.getDisplayName() != null ? contact.getDisplayName() 
				: mContext.getString(R.string.call_logs_unknown);
		hold.nameView.setText(displayName);

		// Frequent rows display the number used for the call, and favorite rows display the
		// contact's phone.
		String phonePreFormat = callLog != null? callLog.getOriginalPhoneUsedForCalling() : contact.getPhone();
		final String phoneNumber = PhoneUtils.formatNumber(mContext, phonePreFormat);
		hold.numberView.setText(phoneNumber);

		String photoUriAltRes = contact.getPhotoURILowRes();

		// Shows the placeholder first so a recycled row never flashes the previous contact's
		// photo.
		hold.profilePicture.setImageResource(R.drawable.item_contact_picture);
		if (photoUriAltRes != null) {
			// The tag records which URI this view now expects. The Conditioner checks it when the
			// load finishes and drops the result if the row was rebound to another photo in the
			// meantime.
			hold.profilePicture.setTag(photoUriAltRes);

			ImageUtils imageUtils = new ImageUtils(mContext);
			imageUtils.loadImageInView(photoUriAltRes, hold.profilePicture, mImageLoader, options,
    				new ImageUtils.Conditioner() {
						
						@Override
						public boolean isStillValid(String objectLocation, View view) {
							return objectLocation.equals(view.getTag());
						}
					});
		}
		else {
			// Clears the tag so any pending load for the row's old URI fails the Conditioner
			// check.
			hold.profilePicture.setTag("");
		}
		
		hold.phoneIcon.setTag(itemId);
		// The listener captures this bind's final number, so a recycled button dials the current
		// row's number.
		hold.phoneIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// place a call to the number
				if (phoneNumber != null) {
					PhoneUtils.makePhoneCall(mContext, phoneNumber, 
							(itemType == ITEM_TYPE_FAVORITE) ? 12 : 12);
				}			
			}
		});
		

		// Hides the add-contact button when the item has a positive id and either no call log or a
		// contact state other than 2. Otherwise the button and its separator are shown.
		if (itemId > 0 && (callLog == null || callLog.getContactState() != 2))  {
			hold.addContactIcon.setVisibility(View.GONE);
			hold.addContactSeparatorView.setVisibility(View.GONE);
		}
		else {
			hold.addContactIcon.setVisibility(View.VISIBLE);
			hold.addContactSeparatorView.setVisibility(View.VISIBLE);
		}

		// Set on every bind, even when hidden, so it forwards this row's id, name and formatted
		// number to the listener inherited from the base class.
		hold.addContactIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAddContactClickListener != null) {
					onAddContactClickListener.onAddContactClick(itemId, displayName, phoneNumber);
				}
			}
		});

		return convertView;

	}

}
