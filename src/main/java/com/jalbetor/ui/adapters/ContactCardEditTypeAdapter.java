/*
 * Backs a drop-down selector for picking a contact card entry type. The closed view shows only the
 * icon of the type chosen at construction. Each drop-down row shows the name and icon at its
 * position. Both come from resource arrays that must list types in the same order as
 * ContactCardEditType.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class ContactCardEditTypeAdapter extends BaseAdapter {
	
	public enum ContactCardEditType {
		address, event, businessPhone, email, faxPhone, homePhone, about, work, mainPhone, mobilePhone, pagerPhone, url
	}

	Context mContext;
	LayoutInflater mInflater;
	TypedArray mImagesArray;
	String[] mTypesArray;
	ContactCardEditType selectedType;

	public ContactCardEditTypeAdapter(Context context, ContactCardEditType selectedType) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImagesArray = mContext.getResources().obtainTypedArray(R.array.contact_card_icons_array);
		mTypesArray = mContext.getResources().getStringArray(R.array.contact_card_types_array);
		this.selectedType = selectedType;
	}

	@Override
	public int getCount() {
		// The icon array sets the row count, so the names array needs at least as many entries for
		// getDropDownView.
		return mImagesArray.length();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows are identified only by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_contact_card_edit_type, null);
		JalbetorTextView tv = (JalbetorTextView) view.findViewById(R.id.contact_card_type_name);
		ImageView iv = (ImageView) view.findViewById(R.id.contact_card_type_icon);
		view.setBackgroundResource(R.color.bg_transparent);
		tv.setVisibility(View.GONE);
		// Ignores position: the icon is looked up by the enum ordinal, so event, ordinal 1, uses
		// the second icon; a missing entry yields -1.
		iv.setImageResource(mImagesArray.getResourceId(selectedType.ordinal(), -1));
		iv.setPadding(0, 0, 0, 0);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_contact_card_edit_type, null);
		JalbetorTextView tv = (JalbetorTextView) view.findViewById(R.id.contact_card_type_name);
		ImageView iv = (ImageView) view.findViewById(R.id.contact_card_type_icon);
		tv.setText(mTypesArray[position]);
		iv.setImageResource(mImagesArray.getResourceId(position, -1));

		return view;
	}
}
