/*
 * Backs an editable list of one contact card's fields. Row 0 shows the name and profile picture,
 * the middle rows show each phone, email, address, event, work entry and URL from the card's
 * global raw contact followed by the about text, and the last row adds a blank mobile phone.
 * Section start offsets computed from the global lists map each row to its section, and
 * notifyDataSetChanged recomputes them, so every edit that changes list sizes ends there. Text
 * edits write straight into the entry, while type and label spinner choices rebuild the entry
 * through changeEntryType. Labels come from membership: an entry counts as personal or business
 * when the card's personal or work raw contact holds an equal element.
 */
package com.jalbetor.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.io.model.ContactCards;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.CardRawContact;
import com.jalbetor.io.model.contact.Email;
import com.jalbetor.io.model.contact.Event;
import com.jalbetor.io.model.contact.Name;
import com.jalbetor.io.model.contact.Phone;
import com.jalbetor.io.model.contact.RawContact;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.io.model.contact.types.EmailType;
import com.jalbetor.io.model.contact.types.EventType;
import com.jalbetor.io.model.contact.types.PhoneType;
import com.jalbetor.ui.adapters.ContactCardEditTypeAdapter.ContactCardEditType;
import com.jalbetor.ui.widgets.JalbetorProfileImageView;
import com.jalbetor.ui.widgets.RecyclingImageView;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the TextWatcher for the header row's name field, so name edits arrive in the
 * onTextChanged at the end of the class.
 */
public class ContactCardEditAdapter extends BaseAdapterWithAddContact implements
		TextWatcher {

	/**
	 * Constant order matters: getView selects the label spinner by ordinal and reads a choice back
	 * with values()[spinnerPosition], so constants pair by index with the entries of the label
	 * string array.
	 */
	public static enum ContactCardEntryLabel {
		personal, business, all, hidden
	};

	private final Context mContext;
	/**
	 * Zero-based offsets of each section within the run phones, emails, addresses, events, work,
	 * URLs, about; a row's entry index is its list position minus one for the header. A section is
	 * empty when its start equals the next start, and aboutStart is where the single about row
	 * sits when about is non-null.
	 */
	private int phonesStart, emailsStart, addressStart, eventStart, workStart,
			urlStart, aboutStart;
	private ContactCards contactCard;
	/**
	 * Same object as contactCard.global; the rows and offsets come only from this raw contact,
	 * while contactCard.personal and contactCard.work only decide labels.
	 */
	private CardRawContact globalRawContact;

	/**
	 * Holder for a recycled edit row; textWatcher remembers the listener attached to entryTextView
	 * so it can be removed before the row is bound to another entry.
	 */
	private class ViewHolder {
		TextWatcher textWatcher;
		Spinner entryTypeSpinner;
		AutoCompleteTextView entryTextView;
		Spinner entryLabelSpinner;
		RecyclingImageView entryDeleteButton;

		public ViewHolder(View view) {
			entryTypeSpinner = (Spinner) view
					.findViewById(R.id.card_entry_type_spinner);
			entryTextView = (AutoCompleteTextView) view
					.findViewById(R.id.card_entry_text_field);
			entryLabelSpinner = (Spinner) view
					.findViewById(R.id.card_entry_label_spinner);
			entryDeleteButton = (RecyclingImageView) view
					.findViewById(R.id.card_entry_delete);
		}

	}

	/**
	 * Offsets are computed here directly, since notifyDataSetChanged, the other place that
	 * computes them, is not called during construction.
	 */
	public ContactCardEditAdapter(Context context, ContactCards contactCard) {
		mContext = context;
		this.contactCard = contactCard;
		readContactCard();
		calculateIndexes();
	}

	/**
	 * notifyDataSetChanged recomputes the section offsets from the new global contact before the
	 * rows are refreshed.
	 */
	public void setContactCard(ContactCards contactCard) {
		this.contactCard = contactCard;
		readContactCard();
		notifyDataSetChanged();
	}

	private void readContactCard() {
		this.globalRawContact = contactCard.global;
	}

	/**
	 * Each start is the previous start plus the size of the previous list, with a null list
	 * counting as zero. Example: 2 phones, 1 email, no addresses, events or work, and 1 URL give
	 * phonesStart 0, emailsStart 2, addressStart 3, eventStart 3, workStart 3, urlStart 3,
	 * aboutStart 4.
	 */
	private void calculateIndexes() {
		phonesStart = 0;
		emailsStart = phonesStart
				+ (globalRawContact.phone == null ? 0
						: globalRawContact.phone.size());
		addressStart = emailsStart
				+ (globalRawContact.email == null ? 0
						: globalRawContact.email.size());
		eventStart = addressStart
				+ (globalRawContact.address == null ? 0
						: globalRawContact.address.size());
		workStart = eventStart
				+ (globalRawContact.event == null ? 0
						: globalRawContact.event.size());
		urlStart = workStart
				+ (globalRawContact.work == null ? 0
						: globalRawContact.work.size());
		aboutStart = urlStart
				+ (globalRawContact.url == null ? 0
						: globalRawContact.url.size());
	}

	/**
	 * Offsets are recalculated before super, so rows requested after the notification are mapped
	 * with the new list sizes; adding, deleting and changing the type of an entry all pass through
	 * here.
	 */
	@Override
	public void notifyDataSetChanged() {
		calculateIndexes();
		super.notifyDataSetChanged();
	}

	/**
	 * Sum of all entry lists, plus one for a non-null about, plus 2 for the header and the
	 * trailing new-entry row. With the example above and a non-null about this is 2+1+1+1+2 = 7. A
	 * null global contact yields just the two fixed rows.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (globalRawContact != null) {
			count = (globalRawContact.address == null ? 0
					: globalRawContact.address.size())
					+ (globalRawContact.event == null ? 0
							: globalRawContact.event.size())
					+ (globalRawContact.work == null ? 0
							: globalRawContact.work.size())
					+ (globalRawContact.email == null ? 0
							: globalRawContact.email.size())
					+ (globalRawContact.phone == null ? 0
							: globalRawContact.phone.size())
					+ (globalRawContact.url == null ? 0
							: globalRawContact.url.size())
					+ (globalRawContact.about == null ? 0 : 1);
		}
		return count + 2;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// The row position becomes a zero-based entry index. In the seven-row example, row 3
		// becomes index 2, which lies in the half-open range from emailsStart 2 to addressStart 3
		// and returns email 0.
		position = position - 1;
		// the first row is the header and the last row is the "new entry" row
		if ((position == -1) || (position + 1 == (getCount() - 1))) {
			return item;
		}
		if ((position >= phonesStart) && (position < emailsStart)) {
			item = globalRawContact.phone.get(position - phonesStart);
		} else if ((position >= emailsStart) && (position < addressStart)) {
			item = globalRawContact.email.get(position - emailsStart);
		} else if ((position >= addressStart) && (position < eventStart)) {
			item = globalRawContact.address.get(position - addressStart);
		} else if ((position >= eventStart) && (position < workStart)) {
			item = globalRawContact.event.get(position - eventStart);
		} else if ((position >= workStart) && (position < urlStart)) {
			item = globalRawContact.work.get(position - workStart);
		} else if ((position >= urlStart) && (position < aboutStart)) {
			item = globalRawContact.url.get(position - urlStart);
		} else if (globalRawContact.about != null) {
			item = globalRawContact.about;
		}
		return item;
	}

	/**
	 * Takes a row position, like getItem. Phones are split by their PhoneType into mobile,
	 * business, home and, for any other type, main phone, so phones created as fax or pager (type
	 * other) read back as main phone. A row in no section keeps the address default unless the
	 * last test selects about.
	 */
	public ContactCardEditType getEntryType(int position) {
		position = position - 1;
		ContactCardEditType type = ContactCardEditType.address;
		if ((position >= phonesStart) && (position < emailsStart)) {
			Phone phoneEntry = (Phone) getItem(position + 1);
			if (phoneEntry.type == PhoneType.mobile) {
				type = ContactCardEditType.mobilePhone;
			} else if (phoneEntry.type == PhoneType.work) {
				type = ContactCardEditType.businessPhone;
			} else if (phoneEntry.type == PhoneType.home) {
				type = ContactCardEditType.homePhone;
			} else {
				type = ContactCardEditType.mainPhone;
			}
		} else if ((position >= emailsStart) && (position < addressStart)) {
			type = ContactCardEditType.email;
		} else if ((position >= addressStart) && (position < eventStart)) {
			type = ContactCardEditType.address;
		} else if ((position >= eventStart) && (position < workStart)) {
			type = ContactCardEditType.event;
		} else if ((position >= workStart) && (position < urlStart)) {
			type = ContactCardEditType.work;
		} else if ((position >= urlStart) && (position < aboutStart)) {
			type = ContactCardEditType.url;
		} else if (position + 1 >= aboutStart) {
			type = ContactCardEditType.about;
		}
		return type;
	}

	/**
	 * Takes a row position. In each section, the entry's presence in the personal and work lists
	 * of the same kind (contains, so equals) picks all, personal, business or hidden. A row
	 * outside the sections, such as the about row, keeps the all default. Only the phone branch
	 * checks the personal and work lists for null before calling contains.
	 */
	public ContactCardEntryLabel getEntryLabel(int position) {
		position = position - 1;
		ContactCardEntryLabel label = ContactCardEntryLabel.all;
		Object entry = getItem(position + 1);
		if ((position >= phonesStart) && (position < emailsStart)) {
			boolean isPersonal = contactCard.personal.phone != null
					&& contactCard.personal.phone.contains(entry);
			boolean isBusiness = contactCard.work.phone != null
					&& contactCard.work.phone.contains(entry);
			if (isPersonal && isBusiness) {
				label = ContactCardEntryLabel.all;
			} else if (isPersonal) {
				label = ContactCardEntryLabel.personal;
			} else if (isBusiness) {
				label = ContactCardEntryLabel.business;
			} else {
				label = ContactCardEntryLabel.hidden;
			}
		} else if ((position >= emailsStart) && (position < addressStart)) {
			boolean isPersonal = contactCard.personal.email.contains(entry);
			boolean isBusiness = contactCard.work.email.contains(entry);
			if (isPersonal && isBusiness) {
				label = ContactCardEntryLabel.all;
			} else if (isPersonal) {
				label = ContactCardEntryLabel.personal;
			} else if (isBusiness) {
				label = ContactCardEntryLabel.business;
			} else {
				label = ContactCardEntryLabel.hidden;
			}
		} else if ((position >= addressStart) && (position < eventStart)) {
			boolean isPersonal = contactCard.personal.address.contains(entry);
			boolean isBusiness = contactCard.work.address.contains(entry);
			if (isPersonal && isBusiness) {
				label = ContactCardEntryLabel.all;
			} else if (isPersonal) {
				label = ContactCardEntryLabel.personal;
			} else if (isBusiness) {
				label = ContactCardEntryLabel.business;
			} else {
				label = ContactCardEntryLabel.hidden;
			}
		} else if ((position >= eventStart) && (position < workStart)) {
			boolean isPersonal = contactCard.personal.event.contains(entry);
			boolean isBusiness = contactCard.work.event.contains(entry);
			if (isPersonal && isBusiness) {
				label = ContactCardEntryLabel.all;
			} else if (isPersonal) {
				label = ContactCardEntryLabel.personal;
			} else if (isBusiness) {
				label = ContactCardEntryLabel.business;
			} else {
				label = ContactCardEntryLabel.hidden;
			}
		} else if ((position >= workStart) && (position < urlStart)) {
			boolean isPersonal = contactCard.personal.work.contains(entry);
			boolean isBusiness = contactCard.work.work.contains(entry);
			if (isPersonal && isBusiness) {
				label = ContactCardEntryLabel.all;
			} else if (isPersonal) {
				label = ContactCardEntryLabel.personal;
			} else if (isBusiness) {
				label = ContactCardEntryLabel.business;
			} else {
				label = ContactCardEntryLabel.hidden;
			}
		} else if ((position >= urlStart) && (position < aboutStart)) {
			boolean isPersonal = contactCard.personal.url.contains(entry);
			boolean isBusiness = contactCard.work.url.contains(entry);
			if (isPersonal && isBusiness) {
				label = ContactCardEntryLabel.all;
			} else if (isPersonal) {
				label = ContactCardEntryLabel.personal;
			} else if (isBusiness) {
				label = ContactCardEntryLabel.business;
			} else {
				label = ContactCardEntryLabel.hidden;
			}
		}
		return label;
	}

	/**
	 * Ids are the row positions themselves, so an id names a row slot rather than an entry and
	 * shifts when entries are added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Null for the header and new-entry rows. For edit rows, the listeners created below
		// capture this object and act on it directly.
		final Object cardEntry = getItem(position);
		// The header is inflated fresh on every call and gets no tag, so it is never taken as a
		// recycled edit row in the last branch.
		if (position == 0) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// A third of the display width becomes the minimum square size of the profile picture;
			// for example, a width of 1080 pixels gives 360.
			double width = display.getWidth() / 3D;
			int itemSize = (int) width;
			convertView = View.inflate(parent.getContext(),
					R.layout.item_contact_card_edit_main, null);
			String name = null;
			// The card's display name is preferred; without a name or display name, the current
			// user's full name is shown.
			if (globalRawContact.name == null
					|| globalRawContact.name.displayName == null) {
				name = JalbetorCentral.getInstance().getCurrentUser()
						.getFullName();
			} else {
				name = globalRawContact.name.displayName;
			}
			Bitmap bitmap = JalbetorCentral.getProfileBitmapDefault();
			if (bitmap != null) {
				JalbetorProfileImageView profileImageView = (JalbetorProfileImageView) convertView
						.findViewById(R.id.card_main_entry_profile_picture);
				convertView.setMinimumHeight(itemSize);
				profileImageView.setMinimumHeight(itemSize);
				profileImageView.setMinimumWidth(itemSize);
				profileImageView.setImageBitmap(bitmap);
			}
			AutoCompleteTextView profileNameView = (AutoCompleteTextView) convertView
					.findViewById(R.id.card_main_entry_name);
			profileNameView.setText(name != null ? name : "");
			// This adapter is the listener, so typing here reparses the name into all three raw
			// contacts through onTextChanged.
			profileNameView.addTextChangedListener(this);
		} else if (position == (getCount() - 1)) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_contact_card_edit_new, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createNewEntry(position);
				}
			});
		} else {
			final ViewHolder holder;
			// Only edit rows carry a ViewHolder tag, so a recycled header or new-entry view is
			// dropped and a fresh edit row is inflated. On reuse, the old row-level click listener
			// is cleared.
			if ((convertView != null) && (convertView.getTag() != null)) {
				convertView.setOnClickListener(null);
				holder = (ViewHolder) convertView.getTag();
			} else {
				// only inflate if not reused
				convertView = View.inflate(parent.getContext(),
						R.layout.item_contact_card_edit, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			String titleString = null;

			final ContactCardEditType entryType = getEntryType(position);
			// realPos is the zero-based index that setEntryValue expects, whereas getEntryType,
			// getEntryLabel, changeEntryType and deleteEntry take the row position.
			final int realPos = position - 1;
			if ((realPos >= phonesStart) && (realPos < emailsStart)) {
				Phone phoneEntry = (Phone) cardEntry;
				String original = phoneEntry.original;
				// Phones display the formatted form of the text as typed, kept in original.
				titleString = PhoneUtils.formatNumber(mContext, original);
			} else if ((realPos >= emailsStart) && (realPos < addressStart)) {
				titleString = ((Email) cardEntry).email;
			} else if ((realPos >= addressStart) && (realPos < eventStart)) {
				titleString = ((Address) cardEntry).address1;
			} else if ((realPos >= eventStart) && (realPos < workStart)) {
				titleString = ((Event) cardEntry).description;
			} else if ((realPos >= workStart) && (realPos < urlStart)) {
				Work workEntry = (Work) cardEntry;
				titleString = workEntry.company;
			} else if ((realPos >= urlStart) && (realPos < aboutStart)) {
				// URL and about entries are plain strings, so the entry itself is the text.
				titleString = (String) cardEntry;
			} else if (realPos >= aboutStart) {
				titleString = (String) cardEntry;
			}

			// The previous watcher belongs to whatever entry this recycled view showed before.
			// Removing it before setText keeps the new text from being written into that old
			// entry.
			if (holder.textWatcher != null) {
				holder.entryTextView.removeTextChangedListener(holder.textWatcher);
			}
			holder.entryTextView.setText(titleString);
			holder.textWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Runs on each change and writes the whole current text into the captured
					// entry, then logs a "CC_Edit_Field" event with the entry's type; a JSON
					// failure only skips the log.
					setEntryValue(cardEntry, realPos, s.toString());
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("Type", entryType.name());
						MixPanelUtils.getInstance().trackMixPanelEvent(
								"CC_Edit_Field", jsonObject);
					} catch (JSONException e) {

					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};

			holder.entryTextView.addTextChangedListener(holder.textWatcher);

			final ContactCardEditTypeAdapter typeAdapter = new ContactCardEditTypeAdapter(
					mContext, entryType);

			// The listener is cleared before setAdapter and setSelection, so the previous row's
			// listener is not reached while this row is set up. It is attached again in a Runnable
			// posted to the view's queue, which runs after the current binding. The selection is
			// the type's ordinal, matching values()[spinnerPos] below.
			holder.entryTypeSpinner.setOnItemSelectedListener(null);
			holder.entryTypeSpinner.setAdapter(typeAdapter);
			holder.entryTypeSpinner.setSelection(entryType.ordinal());

			holder.entryTypeSpinner.post(new Runnable() {
				@Override
				public void run() {
					holder.entryTypeSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int spinnerPos, long id) {
									// Picking a type rebuilds the entry as that type while keeping
									// its current label; the rebuilt entry is appended at the end
									// of its new section.
									changeEntryType(cardEntry, position,
											ContactCardEditType.values()[spinnerPos],
											getEntryLabel(position));
									try {
										JSONObject jsonObject = new JSONObject();
										jsonObject
												.put("Type",
														ContactCardEditType.values()[spinnerPos]
																.name());
										MixPanelUtils.getInstance()
												.trackMixPanelEvent(
														"CC_Edit_Field",
														jsonObject);
									} catch (JSONException e) {

									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
				}
			});

			final ArrayAdapter<CharSequence> labelAdapter = ArrayAdapter
					.createFromResource(mContext,
							R.array.contact_card_labels_array,
							android.R.layout.simple_spinner_item);
			labelAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Same pattern as the type spinner: clear the listener, set adapter and selection by
			// label ordinal, then attach the listener in a posted Runnable.
			holder.entryLabelSpinner.setOnItemSelectedListener(null);
			holder.entryLabelSpinner.setAdapter(labelAdapter);
			holder.entryLabelSpinner
					.setSelection(getEntryLabel(position).ordinal());
			holder.entryLabelSpinner.post(new Runnable() {
				@Override
				public void run() {
					holder.entryLabelSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int spinnerPosition, long id) {
									ContactCardEntryLabel label = ContactCardEntryLabel.values()[spinnerPosition];
									// A label change also goes through changeEntryType with the
									// current type. The entry is deleted and recreated, moves to
									// the end of its section, and lands in the personal and work
									// copies the label selects. The event logs the field type and
									// the label text taken from the spinner adapter.
									changeEntryType(cardEntry, position,
											getEntryType(position), label);
									try {
										JSONObject jsonObject = new JSONObject();
										jsonObject
												.put("Field",
														getEntryType(position)
																.name());
										jsonObject.put("Type", parent
												.getAdapter().getItem(
														spinnerPosition));
										MixPanelUtils.getInstance()
												.trackMixPanelEvent(
														"CC_Edit_Type",
														jsonObject);
									} catch (JSONException e) {

									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
				}
			});

			holder.entryDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// deleteEntry does not refresh, so notifyDataSetChanged is needed here to
					// recompute the offsets and redraw.
					deleteEntry(cardEntry, position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	/**
	 * position is unused. The new phone goes only into the global phone list, so it starts
	 * labelled hidden until a label is chosen. It is marked verified with a fixed code.
	 */
	private void createNewEntry(int position) {
		Phone newCardEntry = new Phone();
		newCardEntry.verified = true;
		newCardEntry.verifiedCode = -1928374650;
		newCardEntry.type = PhoneType.mobile;
		if (globalRawContact.phone == null) {
			globalRawContact.phone = new ArrayList<Phone>();
		}
		globalRawContact.phone.add(newCardEntry);
		notifyDataSetChanged();
	}

	/**
	 * Builds a fresh entry of the chosen type holding contentString; null content becomes an empty
	 * value. Fax, pager and main phones all get PhoneType.other. A type with no case returns null.
	 */
	private Object createNewEntryWithContent(ContactCardEditType type,
			String contentString) {
		Object newEntry = null;
		switch (type) {
			case about:
				if (contentString != null) {
					newEntry = contentString;
				} else {
					newEntry = "";
				}
				break;
			case address:
				Address address = new Address();
				address.address1 = (contentString == null ? "" : contentString);
				newEntry = address;
				break;
			case businessPhone:
				Phone businessPhone = new Phone();
				businessPhone.type = PhoneType.work;
				businessPhone.original = contentString != null ? contentString : "";
				// normalizeDigitsOnly keeps only the digits, so "(555) 123-4567" gives
				// "5551234567" and normalized becomes 5551234567; text with no digits leaves
				// normalized unset.
				if (contentString != null
						&& StringUtils.isNotEmpty(PhoneNumberUtil.normalizeDigitsOnly(contentString))) {
					businessPhone.normalized = Long.valueOf(PhoneNumberUtil.normalizeDigitsOnly(contentString));
				}
				newEntry = businessPhone;
				break;
			case email:
				Email email = new Email();
				email.email = (contentString == null ? "" : contentString);
				email.type = EmailType.home;
				newEntry = email;
				break;
			case event:
				Event event = new Event();
				event.description = (contentString == null ? "" : contentString);
				event.type = EventType.birthday;
				newEntry = event;
				break;
			case faxPhone:
				Phone fax = new Phone();
				fax.type = PhoneType.other;
				fax.original = contentString != null ? contentString : "";
				if (contentString != null
						&& StringUtils.isNotEmpty(PhoneNumberUtil.normalizeDigitsOnly(contentString))) {
					fax.normalized = Long.valueOf(PhoneNumberUtil.normalizeDigitsOnly(contentString));
				}
				newEntry = fax;
				break;
			case homePhone:
				Phone home = new Phone();
				home.type = PhoneType.home;
				home.original = contentString != null ? contentString : "";
				if (contentString != null
						&& StringUtils.isNotEmpty(PhoneNumberUtil.normalizeDigitsOnly(contentString))) {
					home.normalized = Long.valueOf(PhoneNumberUtil.normalizeDigitsOnly(contentString));
				}
				newEntry = home;
				break;
			case mainPhone:
				Phone mainPhone = new Phone();
				mainPhone.type = PhoneType.other;
				mainPhone.original = contentString != null ? contentString : "";
				if (contentString != null
						&& StringUtils.isNotEmpty(PhoneNumberUtil.normalizeDigitsOnly(contentString))) {
					mainPhone.normalized = Long.valueOf(PhoneNumberUtil.normalizeDigitsOnly(contentString));
				}
				newEntry = mainPhone;
				break;
			case mobilePhone:
				Phone mobilePhone = new Phone();
				mobilePhone.type = PhoneType.mobile;
				mobilePhone.original = contentString != null ? contentString : "";
				if (contentString != null
						&& StringUtils.isNotEmpty(PhoneNumberUtil.normalizeDigitsOnly(contentString))) {
					mobilePhone.normalized = Long.valueOf(PhoneNumberUtil.normalizeDigitsOnly(contentString));
				}
				newEntry = mobilePhone;
				break;
			case pagerPhone:
				Phone pager = new Phone();
				pager.type = PhoneType.other;
				pager.original = contentString != null ? contentString : "";
				if (contentString != null
						&& StringUtils.isNotEmpty(PhoneNumberUtil.normalizeDigitsOnly(contentString))) {
					pager.normalized = Long.valueOf(PhoneNumberUtil.normalizeDigitsOnly(contentString));
				}
				newEntry = pager;
				break;
			case url:
				if (contentString != null) {
					newEntry = contentString;
				} else {
					newEntry = "";
				}
				break;
			case work:
				Work work = new Work();
				// content is "company@position"
				String[] workArray = (contentString != null ? contentString : "")
						.split("@");
				work.company = workArray[0];
				work.position = workArray.length > 1 ? contentString
						.split("@")[1] : null;
				newEntry = work;
				break;
			default:
				break;
		}
		return newEntry;
	}

	/**
	 * Takes the zero-based index (realPos), not the row position. Phone, email, address, event and
	 * work entries are changed in place. A phone's normalized value changes only when the new text
	 * has digits, so clearing every digit keeps the previous number. Work edits set only company.
	 */
	private void setEntryValue(Object entry, int position, String value) {
		if ((position >= phonesStart) && (position < emailsStart)) {
			((Phone) entry).original = value;
			if (value != null
					&& StringUtils.isNotEmpty(PhoneNumberUtil.normalizeDigitsOnly(value))) {
				((Phone) entry).normalized = Long.valueOf(PhoneNumberUtil.normalizeDigitsOnly(value));
			}
		} else if ((position >= emailsStart) && (position < addressStart)) {
			((Email) entry).email = value;
		} else if ((position >= addressStart) && (position < eventStart)) {
			((Address) entry).address1 = value;
		} else if ((position >= eventStart) && (position < workStart)) {
			((Event) entry).description = value;
		} else if ((position >= workStart) && (position < urlStart)) {
			((Work) entry).company = value;
		} else if ((position >= urlStart) && (position < aboutStart)) {
			// URLs are immutable strings, so the global slot is replaced by index, and the same
			// old text is replaced in the personal and work lists by value.
			String oldUrl = globalRawContact.url.get(position - urlStart);
			globalRawContact.url.set(position - urlStart, value);
			replaceUrl(contactCard.personal, oldUrl, value);
			replaceUrl(contactCard.work, oldUrl, value);
		} else if (position >= aboutStart) {
			// about is one string per raw contact and is set in all three.
			globalRawContact.about = value;
			contactCard.personal.about = value;
			contactCard.work.about = value;
		}
	}

	/**
	 * Replaces only the first occurrence of oldUrl; a null list, or one without oldUrl, is left
	 * unchanged.
	 */
	private void replaceUrl(RawContact rawContact, String oldUrl, String newUrl) {
		if (rawContact.url != null) {
			int index = rawContact.url.indexOf(oldUrl);
			if (index >= 0) {
				rawContact.url.set(index, newUrl);
			}
		}
	}

	/**
	 * Takes a row position and reverses what createNewEntryWithContent parses. For example,
	 * company "Acme" with position "Engineer" gives "Acme@Engineer", and no position gives just
	 * "Acme".
	 */
	private String getContentString(Object entry, int position) {
		String contentString = null;
		position = position - 1;
		if ((position >= phonesStart) && (position < emailsStart)) {
			contentString = ((Phone) entry).original;
		} else if ((position >= emailsStart) && (position < addressStart)) {
			contentString = ((Email) entry).email;
		} else if ((position >= addressStart) && (position < eventStart)) {
			contentString = ((Address) entry).address1;
		} else if ((position >= eventStart) && (position < workStart)) {
			contentString = ((Event) entry).description;
		} else if ((position >= workStart) && (position < urlStart)) {
			contentString = ((Work) entry).company
					+ (((Work) entry).position != null ? "@"
							+ ((Work) entry).position : "");
		} else if ((position >= urlStart) && (position < aboutStart)) {
			contentString = (String) entry;
		} else if (position >= aboutStart) {
			contentString = (String) entry;
		}
		return contentString;
	}

	/**
	 * Takes a row position. The label is read before anything is removed, because it depends on
	 * the entry still being in the personal and work lists. The global copy is removed by index,
	 * the personal and work copies by equals (first match only), and a hidden entry is removed
	 * from the global list alone.
	 */
	private void deleteEntry(Object cardEntry, int position) {
		position = position - 1;
		RawContact privateRawContact = null, workRawContact = null;
		ContactCardEntryLabel label = getEntryLabel(position + 1);
		if (label == ContactCardEntryLabel.personal
				|| label == ContactCardEntryLabel.all) {
			privateRawContact = contactCard.personal;
		}
		if (label == ContactCardEntryLabel.business
				|| label == ContactCardEntryLabel.all) {
			workRawContact = contactCard.work;
		}
		if ((position >= phonesStart) && (position < emailsStart)) {
			globalRawContact.phone.remove(position - phonesStart);
			if (privateRawContact != null) {
				privateRawContact.phone.remove(cardEntry);
			}
			if (workRawContact != null) {
				workRawContact.phone.remove(cardEntry);
			}
		} else if ((position >= emailsStart) && (position < addressStart)) {
			globalRawContact.email.remove(position - emailsStart);
			if (privateRawContact != null) {
				privateRawContact.email.remove(cardEntry);
			}
			if (workRawContact != null) {
				workRawContact.email.remove(cardEntry);
			}
		} else if ((position >= addressStart) && (position < eventStart)) {
			globalRawContact.address.remove(position - addressStart);
			if (privateRawContact != null) {
				privateRawContact.address.remove(cardEntry);
			}
			if (workRawContact != null) {
				workRawContact.address.remove(cardEntry);
			}
		} else if ((position >= eventStart) && (position < workStart)) {
			globalRawContact.event.remove(position - eventStart);
			if (privateRawContact != null) {
				privateRawContact.event.remove(cardEntry);
			}
			if (workRawContact != null) {
				workRawContact.event.remove(cardEntry);
			}
		} else if ((position >= workStart) && (position < urlStart)) {
			globalRawContact.work.remove(position - workStart);
			if (privateRawContact != null) {
				privateRawContact.work.remove(cardEntry);
			}
			if (workRawContact != null) {
				workRawContact.work.remove(cardEntry);
			}
		} else if ((position >= urlStart) && (position < aboutStart)) {
			globalRawContact.url.remove(position - urlStart);
			if (privateRawContact != null) {
				privateRawContact.url.remove(cardEntry);
			}
			if (workRawContact != null) {
				workRawContact.url.remove(cardEntry);
			}
		} else if (position >= aboutStart) {
			// The about row clears about in all three raw contacts instead of removing a list
			// element.
			globalRawContact.about = null;
			contactCard.personal.about = null;
			contactCard.work.about = null;
		}
	}

	private void addEntry(Object entry, ContactCardEditType type,
			RawContact rawContact) {
		// The phone list is created for every type, even when the entry is not a phone.
		if (rawContact.phone == null) {
			rawContact.phone = new ArrayList<Phone>();
		}

		switch (type) {
			// about ignores rawContact and writes all three contacts, so calling this once per
			// target, as changeEntryType does, sets the same text repeatedly.
			case about:
				String aboutText = "";
				if (entry != null) {
					aboutText = (String) entry;
				}
				globalRawContact.about = aboutText;
				contactCard.personal.about = aboutText;
				contactCard.work.about = aboutText;
				break;
			case address:
				if (rawContact.address == null) {
					rawContact.address = new ArrayList<Address>();
				}
				rawContact.address.add((Address) entry);
				break;
			case businessPhone:
				rawContact.phone.add((Phone) entry);
				break;
			case email:
				if (rawContact.email == null) {
					rawContact.email = new ArrayList<Email>();
				}
				rawContact.email.add((Email) entry);
				break;
			case event:
				if (rawContact.event == null) {
					rawContact.event = new ArrayList<Event>();
				}
				rawContact.event.add((Event) entry);
				break;
			case faxPhone:
				rawContact.phone.add((Phone) entry);
				break;
			case homePhone:
				rawContact.phone.add((Phone) entry);
				break;
			case mainPhone:
				rawContact.phone.add((Phone) entry);
				break;
			case mobilePhone:
				rawContact.phone.add((Phone) entry);
				break;
			case pagerPhone:
				rawContact.phone.add((Phone) entry);
				break;
			case url:
				if (rawContact.url == null) {
					rawContact.url = new ArrayList<String>();
				}
				// A null URL entry is stored as an empty string.
				rawContact.url.add((entry != null ? (String) entry : ""));
				break;
			case work:
				if (rawContact.work == null) {
					rawContact.work = new ArrayList<Work>();
				}
				rawContact.work.add((Work) entry);
				break;
			default:
				break;
		}
	}

	/**
	 * Type and label changes work by replacement. The old entry is deleted using its current
	 * label, then one new object built from its text is added to the global list and to each copy
	 * the new label selects, so those lists share that object. For example, changing a home phone
	 * "555 1234" to email yields an Email "555 1234" of EmailType.home.
	 */
	private void changeEntryType(Object entry, int position,
			ContactCardEditType type, ContactCardEntryLabel label) {
		RawContact privateRawContact = null, workRawContact = null;

		// Content is read before deleteEntry, which takes the entry out of its lists.
		String contentString = getContentString(entry, position);
		// The personal and work copies are chosen from the new label.
		if (label == ContactCardEntryLabel.personal
				|| label == ContactCardEntryLabel.all) {
			privateRawContact = contactCard.personal;
		}
		if (label == ContactCardEntryLabel.business
				|| label == ContactCardEntryLabel.all) {
			workRawContact = contactCard.work;
		}

		// deleteEntry maps the position with the offsets from before the change; they are
		// recalculated only by the notification at the end.
		deleteEntry(entry, position);

		Object newEntry = createNewEntryWithContent(type, contentString);
		addEntry(newEntry, type, globalRawContact);
		if (privateRawContact != null) {
			addEntry(newEntry, type, privateRawContact);
		}
		if (workRawContact != null) {
			addEntry(newEntry, type, workRawContact);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Every change in the header name field parses the full text into a new Name, which the
	 * global, work and personal raw contacts then share.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String fullName = s.toString();
		Name newName = Name.parse(fullName);
		contactCard.global.name = newName;
		contactCard.work.name = newName;
		contactCard.personal.name = newName;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
