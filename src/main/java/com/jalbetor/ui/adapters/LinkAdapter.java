/*
 * Builds the rows for a screen that links a contact's raw entries, split into a linked section and
 * a suggested section. Each section keeps its entries in insertion order, keyed by the hash of
 * origin name plus origin item id. Callers fill the sections through the add, init and move
 * methods. Each row position maps by arithmetic to a section title, a contact row, a "show more"
 * row or a final loading/search footer. A suggested row's button moves it to the linked section
 * and calls LinkActivity.merge, while a linked row's button opens a confirmation dialog whose OK
 * button unmerges.
 */
package com.jalbetor.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.ui.LinkActivity;
import com.jalbetor.ui.LinkActivity.ItemRawContact;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.HeaderAdapter;
import com.jalbetor.util.ImageUtils;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkAdapter extends HeaderAdapter {
	private final String TAG = LogUtils.makeLogTag(LinkAdapter.class);

	private LayoutInflater mInflater;
	/**
	 * The constructor fills both group keys, so get never returns null for LINKED_GROUP or
	 * SUGGESTED_GROUP, but any other group id makes the public methods fail on null. LinkedHashMap
	 * insertion order becomes row order within a section.
	 */
	private HashMap<Integer, LinkedHashMap<Integer, ItemRawContact>> mListRawContacts;
	private final DisplayImageOptions options;
	private Context mContext;
	private Long lContactId;
	private Long lGroupId;
	private String mLoadingString;
	private boolean isGlobalDirectoryLoading;
	/**
	 * Holds the open unlink confirmation so its OK and Cancel clicks can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Caps how many suggested rows are shown; the "show more" row raises it.
	 */
	private int suggestedMaxContactsSize = 5;
	
	/**
	 * Used as map keys; moveToGroup and addIfNotExitInOtherGroup treat any group other than
	 * LINKED_GROUP as having LINKED_GROUP as its other side.
	 */
	public static int LINKED_GROUP = 1;
	public static int SUGGESTED_GROUP = 2;

	public LinkAdapter(Context context, long contactid) {
		options = ImageUtils.generateDisplayImageOptions(false,
				ImageScaleType.IN_SAMPLE_POWER_OF_2);
		mListRawContacts = new HashMap<Integer, LinkedHashMap<Integer, ItemRawContact>>();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		lContactId = contactid;
		mListRawContacts.put(LINKED_GROUP,
				new LinkedHashMap<Integer, ItemRawContact>());
		mListRawContacts.put(SUGGESTED_GROUP,
				new LinkedHashMap<Integer, ItemRawContact>());
		// Starts in the loading state, so the footer shows the loading message until a caller
		// clears the flag.
		setIsGlobalDirectoryLoading(true);
		setLoadingMessageText(context.getString(R.string.link_loading));
	}

	/**
	 * Removing the key from the other group keeps an entry in at most one section. A key already
	 * in the target keeps its place, because put on an existing LinkedHashMap key does not
	 * reorder, while a new key goes to the end.
	 */
	public void moveToGroup(int group, ItemRawContact item) {
		if (isValidSource(item.originName)) {
			int uniqueHash = item.originName.concat(item.originItemId)
					.hashCode();
			int otherGroup = LINKED_GROUP == group ? SUGGESTED_GROUP
					: LINKED_GROUP;
			if (mListRawContacts.get(otherGroup).containsKey(uniqueHash))
				mListRawContacts.get(otherGroup).remove(uniqueHash);
			mListRawContacts.get(group).put(uniqueHash, item);
			notifyDataSetChanged();
		}
	}
	
	public int getSuggestedSectionSize() {
		// Example: 7 suggested with a cap of 5 gives 5 rows, and canShowMoreSuggestedContacts is
		// true because 5 < 7.
		return Math.min(suggestedMaxContactsSize, mListRawContacts.get(SUGGESTED_GROUP).size());
	}
	
	public boolean canShowMoreSuggestedContacts() {
		return suggestedMaxContactsSize < mListRawContacts.get(SUGGESTED_GROUP).size();
	}
	
	/**
	 * Unlike moveToGroup, this drops items with no display name, never takes an entry from the
	 * other group and does not notify, so the list isn't redrawn until something else notifies.
	 */
	public void addIfNotExitInOtherGroup(int group, ItemRawContact item) {
		if (isValidSource(item.originName) && item.name != null && !TextUtils.isEmpty(item.name.getDisplayName())) {
			int uniqueHash = item.originName.concat(item.originItemId)
					.hashCode();
			int otherGroup = LINKED_GROUP == group ? SUGGESTED_GROUP
					: LINKED_GROUP;
			if (!mListRawContacts.get(otherGroup).containsKey(uniqueHash))
				mListRawContacts.get(group).put(uniqueHash, item);
		}
	}

	/**
	 * Puts without looking at the other group, so the same key can sit in both sections; an
	 * existing key is replaced in place.
	 */
	public void initGroup(int group, ItemRawContact item) {
		if (isValidSource(item.originName)) {
			int uniqueHash = item.originName.concat(item.originItemId)
					.hashCode();
			mListRawContacts.get(group).put(uniqueHash, item);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The first item seen for a key wins and later duplicates are skipped. Notifies only when the
	 * group actually grew.
	 */
	public void addItemsToGroup(int groupId, ArrayList<ItemRawContact> items){
		LinkedHashMap<Integer, ItemRawContact> group = mListRawContacts.get(groupId);
		int numberOfContactsInGroup = group.size();
		for (ItemRawContact item : items) {
			if (isValidSource(item.originName)) {
				int uniqueHash = item.originName.concat(item.originItemId).hashCode();
				if (!group.containsKey(uniqueHash))
					group.put(uniqueHash, item);
			}
		}
		if (numberOfContactsInGroup != group.size())
			notifyDataSetChanged();
	}

	/**
	 * Looks up the name's hashCode in LinkActivity.oSources; only the "crowdsource" exclusion
	 * ignores case.
	 */
	private boolean isValidSource(String name) {
		return name != null && LinkActivity.oSources.get(name.hashCode()) != null && !name
				.equalsIgnoreCase("crowdsource");
	}
	
	public void setIsGlobalDirectoryLoading(boolean isLoading) {
		isGlobalDirectoryLoading = isLoading;
		notifyDataSetChanged();
	}

	public void setLoadingMessageText(String text) {
		mLoadingString = text;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the linked header (only when something is linked), the linked rows, the capped
		// suggested rows and the optional show-more row. The two trailing +1s are the suggested
		// header, which is always present, and the footer. Example: 2 linked and 7 suggested with
		// cap 5 gives 2+1+5+1+1+1 = 11, with show-more at 9 and the footer at 10.
		int linkedMembers = mListRawContacts.get(LINKED_GROUP).size();
		return linkedMembers
				+ (mListRawContacts.get(LINKED_GROUP).size() > 0 ? 1 : 0)
				+ getSuggestedSectionSize() + (canShowMoreSuggestedContacts() ? 1 : 0) + 1 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Rows are resolved through getRawContact instead, so no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With n linked, the linked title is at 0 and the suggested title at n+1; with none linked,
	 * the suggested title takes 0. A null result tells getHeaderView the row is not a title.
	 */
	private String getHeader(int position) {
		if (position == 0 && mListRawContacts.get(LINKED_GROUP).size() > 0)
			return mContext.getResources()
					.getString(R.string.link_linked_contacts);

		if (((mListRawContacts.get(LINKED_GROUP).size() + 1) == position && mListRawContacts
				.get(LINKED_GROUP).size() > 0)
				|| (position == 0 && mListRawContacts.get(LINKED_GROUP).size() == 0))
			return mContext.getResources().getString(
					R.string.link_suggested_links);
		return null;
	}

	private ItemRawContact getRawContact(int position) {
		ItemRawContact raw;
		// Header rows never reach this, so position is at least 1 here and position - 1 indexes
		// the linked list.
		if (position <= mListRawContacts.get(LINKED_GROUP).size()) {
			List<ItemRawContact> list = new ArrayList<ItemRawContact>(
					mListRawContacts.get(LINKED_GROUP).values());
			raw = list.get(position - 1);

		} else {
			// Subtracting 2 skips the linked header and the suggested header: with 2 linked,
			// position 4 maps to suggested index 0. With no linked contacts there is no linked
			// header, so only 1 is subtracted. The clamp keeps the index from going negative.
			int otPos = position - (mListRawContacts.get(LINKED_GROUP).size())
					- (mListRawContacts.get(LINKED_GROUP).size() > 0 ? 2 : 1);
			otPos = otPos > 0 ? otPos : 0;
			List<ItemRawContact> list = new ArrayList<ItemRawContact>(
					mListRawContacts.get(SUGGESTED_GROUP).values());
			raw = list.get(otPos);
		}
		return raw;
	}

	/**
	 * True for positions 1..n when n contacts are linked.
	 */
	private boolean isContactLinked(int position) {
		return mListRawContacts.get(LINKED_GROUP).size() > 0
				&& mListRawContacts.get(LINKED_GROUP).size() >= position;
	}

	@Override
	public View getHeaderView(final int position, View convertView,
			ViewGroup parent) {
		View v;
		final String header = getHeader(position);
		if (header != null) {
			v = mInflater.inflate(R.layout.profile_sticky_header, parent,
					false);
			CoreTextView mTitle = (CoreTextView) v
					.findViewById(R.id.header_title);
			mTitle.setBackgroundColor(mContext.getResources().getColor(
					R.color.profile_header_title_background));
			mTitle.setText(header);
		} else if (isGlobalDirectoryLoading && position + 1 == getCount()) {
			v = mInflater.inflate(R.layout.item_link_loading, parent, false);
			CoreTextView mLoadingText = (CoreTextView) v
					.findViewById(R.id.link_loading_text);
			mLoadingText.setText(mLoadingString);
		} else if (!isGlobalDirectoryLoading && position + 1 == getCount()) {
			v = mInflater.inflate(R.layout.item_link_loading, parent, false);
			v.findViewById(R.id.link_icon).setVisibility(View.GONE);
			((CoreTextView) v.findViewById(R.id.link_loading_text))
					.setText(R.string.link_loading_no_tap);
			// Casts mContext to LinkActivity, so the adapter must be built with that activity as
			// its context.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((LinkActivity) mContext).startSearch();
				}
			});
		} else if (canShowMoreSuggestedContacts() && position + 1 == getCount() - 1) {
			v = mInflater.inflate(R.layout.item_link_loading, parent, false);
			v.findViewById(R.id.link_icon).setVisibility(View.GONE);
			((CoreTextView) v.findViewById(R.id.link_loading_text))
					.setText(R.string.link_loading_more);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Grow the visible suggestions: 5 -> 10 -> 20 -> 500
					suggestedMaxContactsSize = suggestedMaxContactsSize != 5 ? 
							suggestedMaxContactsSize == 10 ? 20 : 500 : 10;
					notifyDataSetChanged();
				}
			});
		} else {
			v = mInflater.inflate(R.layout.item_link_linked, parent, false);
			CoreTextView mTitle = (CoreTextView) v
					.findViewById(R.id.link_contact_name);
			CoreTextView mSource = (CoreTextView) v
					.findViewById(R.id.link_contact_source);
			ImageView mPhoto = (ImageView) v
					.findViewById(R.id.link_profile_picture);
			ImageView mButton = (ImageView) v
					.findViewById(R.id.link_profile_button);
			boolean isContactLinked = isContactLinked(position);

			// The only remaining linked contact gets no button, so the linked section can't be
			// emptied from here.
			boolean isLastLinkedContact = isContactLinked
					&& mListRawContacts.get(LINKED_GROUP).size() == 1;
			if (!isLastLinkedContact) {
				mButton.setImageResource(isContactLinked ? R.drawable.ic_action_unmerge
						: R.drawable.ic_action_merge);
				mButton.setVisibility(View.VISIBLE);
			} else
				mButton.setVisibility(View.GONE);

			final ItemRawContact raw = getRawContact(position);
			if (raw != null) {
				mTitle.setText(raw.name != null ? raw.name.getDisplayName()
						: mContext.getString(R.string.contact_no_name));
				mSource.setText(capitalize(raw.originName));
				if (raw.picture != null && raw.picture.size() > 0) {
					String photoUri = raw.picture.get(0).smallUrl;
					if (photoUri != null) {
						ImageLoader.getInstance().displayImage(photoUri,
								mPhoto, options);
						mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else {
						mPhoto.setImageResource(R.drawable.item_contact_picture);
					}
				} else {
					mPhoto.setImageResource(R.drawable.item_contact_picture);
				}

				// One listener serves the row button and, passed twice to createDialog, the
				// dialog's OK and Cancel buttons; it tells them apart by view id. A row click
				// falls through to isContactLinked, rerun on the position captured when the row
				// was bound.
				mButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Analytics properties; a JSONException is swallowed, leaving whatever was
						// already put.
						JSONObject properties = new JSONObject();
						try {
							properties
									.put("name",
											raw.name != null ? raw.name
													.getDisplayName()
													: mContext
															.getString(R.string.contact_no_name));
							properties.put(
									"source",
									raw.originName);
							properties.put("ID",
									raw.itemId);
						} catch (JSONException e) {
						}

						if (v.getId() == R.id.dialog_button_ok) {
							if (dialog != null)
								dialog.dismiss();

							MixPanelUtils.getInstance()
									.trackMixPanelEvent(
											"Linked_Contacts_Unlink",
											properties);
							// Updates the sections locally before asking LinkActivity to unmerge.
							moveToGroup(SUGGESTED_GROUP, raw);
							LinkActivity.unmerge(mContext, raw, lContactId,
									lGroupId);
						} else if (v.getId() == R.id.dialog_button_cancel) {
							if (dialog != null)
								dialog.dismiss();
							MixPanelUtils.getInstance()
									.trackMixPanelEvent(
											"Linked_Contacts_Unlink_Cancel",
											properties);
						} else if (isContactLinked(position)) {
							MixPanelUtils.getInstance()
									.trackMixPanelEvent(
											"Linked_Contacts_Unlink_Click",
											properties);
							// Only shows the confirmation; the unlink itself happens in the OK
							// branch on the next click.
							dialog = JalbetorDialogBuilder.createDialog(
									mContext,
									String.format(
											mContext.getString(R.string.link_dialog_title),
											raw.name != null ? raw.name
													.getDisplayName() : "",
											raw.originName),
									mContext.getString(R.string.link_dialog_message),
									mContext.getString(R.string.link_dialog_unlink),
									mContext.getString(R.string.link_dialog_cancel),
									this, this);

						} else {
							MixPanelUtils.getInstance().trackMixPanelEvent(
									"Linked_Contacts_Link", properties);
							// Moves the row into the linked section, then asks LinkActivity to
							// merge it into the contact.
							moveToGroup(LINKED_GROUP, raw);
							LinkActivity.merge(mContext, raw, lContactId,
									lGroupId);
						}

					}
				});
			}
		}
		return v;
	}

	/**
	 * lGroupId stays null until this is called; merge and unmerge receive whatever it holds.
	 */
	public void setGroupId(long groupId) {
		this.lGroupId = groupId;

	}

	public void configurePinnedHeader(View header, int position, int alpha) {
		LinearLayout headerLayout = (LinearLayout) header;

		String sHeader = mContext.getResources().getString(
				R.string.link_linked_contacts);
		// Any position past the suggested header's slot, or any position when nothing is
		// linked, pins the suggested title.
		if (mListRawContacts.get(LINKED_GROUP).size() == 0
				|| (mListRawContacts.get(LINKED_GROUP).size() + 1) < position)
			sHeader = mContext.getResources().getString(
					R.string.link_suggested_links);

		CoreTextView lSectionHeader = (CoreTextView) headerLayout
				.findViewById(R.id.header_title);
		lSectionHeader.setText(sHeader);
		// Shifts alpha into the top byte and ORs it with the color, so the resulting alpha byte is
		// the bitwise OR of alpha and the color's own alpha.
		lSectionHeader.setBackgroundColor(alpha << 24 | (mContext.getResources().getColor(
				R.color.profile_header_title_background)));
	}

	@Override
	public int getPositionForSection(int section) {
		// Section indexing is not used; every position reports section 0 and there are no section
		// objects.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	public boolean hideFirstSection() {
		return false;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	/**
	 * Null becomes an empty string. The first letter is upper-cased, then every "Plus" becomes
	 * "+", e.g. "somePlus" gives "SomePlus" and then "Some+".
	 */
	public String capitalize(String line) {
		if (line == null)
			return "";
		line = (line.length() > 0) ? (Character.toUpperCase(line.charAt(0)) + line
				.substring(1)) : line;
		line = line.replace("Plus", "+");
		return line;
	}

}
