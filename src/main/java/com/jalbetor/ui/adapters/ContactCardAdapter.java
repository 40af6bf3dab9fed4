/*
 * Lays out a contact card as a list. Row 0 is a header with the profile picture and name, and the
 * rows after it show the contact's phones, emails, addresses, events, work entries, urls and
 * finally the about text, in that order. calculateIndexes turns section sizes into start offsets.
 * getItem and getView both subtract one for the header and pick a section by comparing the result
 * against those offsets, so getCount, the offsets and the section order must stay in step.
 * Changing the contact goes through notifyDataSetChanged, which recomputes the offsets before the
 * list redraws.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.CardRawContact;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.io.model.contact.types.EmailType;
import com.jalbetor.ui.widgets.JalbetorProfileImageView;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.PhoneUtils;

import org.apache.commons.lang3.StringUtils;

public class ContactCardAdapter extends BaseAdapterWithAddContact {

	/**
	 * Caches the three views of a body row; it is stored as the view tag, which also marks a
	 * recycled view as a body row rather than a header.
	 */
	private class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		RecyclingImageView entryIcon;

		public ViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.card_entry_title);
			subtitleView = (TextView) view.findViewById(R.id.card_entry_subtitle);
			entryIcon = (RecyclingImageView) view.findViewById(R.id.card_entry_icon);
		}
	}

	private CardRawContact rawContact;
	private final Context mContext;
	/**
	 * Offsets into the rows that follow the header. Each offset is the previous one plus the size
	 * of the previous section. All stay 0 until a non-null contact is given or notifyDataSetChanged runs.
	 */
	private int phonesStart, emailsStart, addressStart, eventStart, workStart, urlStart, aboutStart;

	public ContactCardAdapter(Context context, CardRawContact rawContact) {
		super();
		mContext = context;
		this.rawContact = rawContact;
		if (rawContact != null) {
			calculateIndexes();
		}
	}

	public void setRawContact(CardRawContact rawContact) {
		this.rawContact = rawContact;
		notifyDataSetChanged();
	}

	/**
	 * Worked example: 2 phones, 1 email, no addresses or events, 1 work entry and no urls give
	 * phonesStart 0, emailsStart 2, addressStart 3, eventStart 3, workStart 3, urlStart 4 and
	 * aboutStart 4. Null lists count as empty.
	 */
	private void calculateIndexes() {
		phonesStart = 0;
		emailsStart = rawContact.phone != null ? phonesStart + rawContact.phone.size() : phonesStart;
		addressStart = rawContact.email != null ? emailsStart + rawContact.email.size() : emailsStart;
		eventStart = rawContact.address != null ? addressStart + rawContact.address.size() : addressStart;
		workStart = rawContact.event != null ? eventStart + rawContact.event.size() : eventStart;
		urlStart = rawContact.work != null ? workStart + rawContact.work.size() : workStart;
		aboutStart = rawContact.url != null ? urlStart + rawContact.url.size() : urlStart;
	}

	@Override
	public void notifyDataSetChanged() {
		// Offsets are refreshed before the base call so the redraw that follows reads indexes
		// matching the new contact.
		calculateIndexes();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = 0;
		if (rawContact != null) {
			size = rawContact.address != null ? rawContact.address.size() : 0;
			size += rawContact.event != null ? rawContact.event.size() : 0;
			size += rawContact.work != null ? rawContact.work.size() : 0;
			size += rawContact.email != null ? rawContact.email.size() : 0;
			size += rawContact.phone != null ? rawContact.phone.size() : 0;
			size += rawContact.url != null ? rawContact.url.size() : 0;
			size += StringUtils.isNotEmpty(rawContact.about) ? 1 : 0;
		}
		size++;
		return size;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		// Shifts past the header, so position 0 returns null. In the example, position 1 yields
		// the first phone and position 5 the about text.
		position--;
		if (position != -1) {
			if (position >= phonesStart && position < emailsStart) {
				o = rawContact.phone.get(position - phonesStart);
			} else if (position >= emailsStart && position < addressStart) {
				o = rawContact.email.get(position - emailsStart);
			} else if (position >= addressStart && position < eventStart) {
				o = rawContact.address.get(position - addressStart);
			} else if (position >= eventStart && position < workStart) {
				o = rawContact.event.get(position - eventStart);
			} else if (position >= workStart && position < urlStart) {
				o = rawContact.work.get(position - workStart);
			} else if (position >= urlStart && position < aboutStart) {
				o = rawContact.url.get(position - urlStart);
			} else if (StringUtils.isNotEmpty(rawContact.about)) {
				o = rawContact.about;
			}
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object cardEntry = getItem(position);
		// The header is inflated fresh on every call and never recycled. Its picture gets a
		// minimum size of a third of the display width, for example 360 px on a 1080 px wide
		// display.
		if (position == 0) {
			Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			double width = display.getWidth();
			int itemSize = (int) (width / 3);
			convertView = View.inflate(parent.getContext(), R.layout.item_contact_card_main, null);
			String name;
			// Without a display name on the contact, the header falls back to the current user's
			// full name.
			if (rawContact.name == null || rawContact.name.displayName == null)
				name = JalbetorCentral.getInstance().getCurrentUser().getFullName();
			else
				name = rawContact.name.displayName;
			Bitmap bitmap = JalbetorCentral.getProfileBitmapDefault();

			// With no default profile bitmap, the picture view and the minimum sizes are left
			// untouched.
			if (bitmap != null) {
				JalbetorProfileImageView profileImageView = (JalbetorProfileImageView) convertView
						.findViewById(R.id.card_main_entry_profile_picture);
				convertView.setMinimumHeight(itemSize);
				profileImageView.setMinimumHeight(itemSize);
				profileImageView.setMinimumWidth(itemSize);
				profileImageView.setImageBitmap(bitmap);
			}

			TextView profileNameView = (TextView) convertView.findViewById(R.id.card_main_entry_name);

			profileNameView.setText(name == null ? "" : name);
		} else {
			ViewHolder holder;
			// A view without a tag is a header view, which lacks the body row layout, so it is
			// replaced by a fresh body row.
			if (convertView == null || convertView.getTag() == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_contact_card, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String titleString = null;
			String subtitleString = null;
			int iconResource = R.drawable.ic_card_main;
			// Same header shift as getItem, so the ranges below select the same section that
			// supplied cardEntry.
			position--;
			if (position >= phonesStart && position < emailsStart) {
				Phone phoneEntry = (Phone) cardEntry;
				String phonePreFormat = phoneEntry.original;
				titleString = PhoneUtils.formatNumber(mContext, phonePreFormat);
				subtitleString = phoneEntry.type.name();
				iconResource = R.drawable.ic_card_main;
			} else if (position >= emailsStart && position < addressStart) {
				Email emailEntry = (Email) cardEntry;
				titleString = emailEntry.email;
				// An email with no type is labelled as home.
				subtitleString = emailEntry.type != null ? emailEntry.type.name() : EmailType.home.name();
				iconResource = R.drawable.ic_card_email;
			} else if (position >= addressStart && position < eventStart) {
				Address addressEntry = (Address) cardEntry;
				titleString = addressEntry.address1;
				subtitleString = addressEntry.address2;
				iconResource = R.drawable.ic_card_address;
			} else if (position >= eventStart && position < workStart) {
				Event eventEntry = (Event) cardEntry;
				titleString = eventEntry.type.name();
				subtitleString = eventEntry.description;
				iconResource = R.drawable.ic_card_birthday;
			} else if (position >= workStart && position < urlStart) {
				Work workEntry = (Work) cardEntry;
				titleString = workEntry.company;
				subtitleString = workEntry.position;
				iconResource = R.drawable.ic_card_job;
			} else if (position >= urlStart && position < aboutStart) {
				titleString = (String) cardEntry;
				iconResource = R.drawable.ic_card_website;
				subtitleString = mContext.getString(R.string.contact_card_url_subtitle);
			} else if (position >= aboutStart) {
				titleString = (String) cardEntry;
				iconResource = R.drawable.ic_card_info;
				subtitleString = mContext.getString(R.string.contact_card_information_subtitle);
			}
			holder.titleView.setText(titleString);
			holder.subtitleView.setText(subtitleString);
			holder.entryIcon.setImageResource(iconResource);
		}
		return convertView;
	}
}
