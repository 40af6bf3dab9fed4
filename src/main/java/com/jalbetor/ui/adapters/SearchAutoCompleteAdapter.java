/*
 * Supplies contact display names as suggestion rows from an ObjectCursor of BasicContact. getItem
 * and getItemId move the cursor to the requested position and then fetch. getView inflates or
 * recycles item_suggestion rows through a ViewHolder, and setContacts swaps the cursor and
 * refreshes the list.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalbetor.R;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.io.model.interfaces.BasicContact;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class SearchAutoCompleteAdapter extends BaseAdapter implements Filterable{
	
	private ObjectCursor<BasicContact> contacts;

	public SearchAutoCompleteAdapter(Context context, ObjectCursor<BasicContact> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Replaces the cursor and calls notifyDataSetChanged, so the row count and names are read
	 * again from the new cursor.
	 */
	public void setContacts(ObjectCursor<BasicContact> contacts) {
		 this.contacts = contacts;
		 notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The row count comes straight from the cursor, so a row exists for every cursor row.
		return contacts.getCount();
	}

	@Override
	public String getItem(int position) {
		// Moves the shared cursor before fetch, so the name read belongs to this position.
		contacts.moveToPosition(position);
		return contacts.fetch().getDisplayName();
	}

	@Override
	public long getItemId(int position) {
		contacts.moveToPosition(position);
		// The row ID is the contact's ID, not the cursor position.
		return contacts.fetch().getID();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String contactName = getItem(position);
		ViewHolder holder;

		// Inflates only when no recycled view is passed in; otherwise it reuses the holder stored
		// in the view's tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_suggestion, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameTextView.setText(contactName);
		
		return convertView;
	}

	class ViewHolder {
		JalbetorTextView nameTextView;

		public ViewHolder(View view) {
			// The layout's text1 view is cast to JalbetorTextView.
			nameTextView = (JalbetorTextView) view.findViewById(R.id.text1);
		}
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				return new FilterResults();
			}
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
			}
		};
	}

}
