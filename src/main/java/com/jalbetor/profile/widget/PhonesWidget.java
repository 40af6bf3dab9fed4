/*
 * A profile section that lists a contact's phones, one entry view each, and marks the first phone
 * in set order as primary. addPhones rebuilds only when the phone set differs from the cached one.
 * A long press opens a dialog whose primary action stores that number as primary in DBManager and
 * clears the cache, so the next addPhones redraws. Tapping an entry calls the number carried as
 * the click payload.
 */
package com.jalbetor.profile.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.DBManager;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.PhoneEntryPresenter;
import com.jalbetor.util.PhoneUtils;
import com.google.common.collect.Iterators;

import java.util.Set;

public class PhonesWidget extends SectionWidget {
	private Set<WeightedField<Phone>> cached;
	private boolean bShouldFormat;
	private Dialog dialog;

	public PhonesWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Skipped in the layout editor preview, where bShouldFormat stays false.
		if (!this.isInEditMode()) {
			bShouldFormat = PhoneUtils.shouldFormat(context);
		}
	}

	public void resetCache() {
		cached = null;
	}

	public void addPhones(final FullContact fullContact) {
		final Set<WeightedField<Phone>> phones = fullContact.getPhones();
		// elementsEqual compares in iteration order, so the same phones in a new order also
		// trigger a rebuild.
		if (cached == null
				|| !Iterators.elementsEqual(cached.iterator(), phones
						.iterator())) {
			cached = phones;
			removeContent();

			boolean isPrimary = true;
			for (WeightedField<Phone> phone : phones) {
				PhoneEntryPresenter entryPresenter = new PhoneEntryPresenter(
						phone.getValue(), bShouldFormat, isPrimary);
				BaseEntryView entryView = new BaseEntryView(getContext(),
						entryPresenter);
				final long contactId = fullContact.getContactId();
				final String phoneNumber = phone.getValue().original;
				
				entryView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						dialog = JalbetorDialogBuilder.createClipboardAndPrimaryDialogue(getContext(), phoneNumber, 
								new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								DBManager.getInstance().markPhoneAsPrimary(contactId, phoneNumber);
								// Without clearing, an unchanged set would compare equal and the
								// list would not be rebuilt.
								resetCache();
								if (dialog != null && dialog.isShowing())
									dialog.dismiss();
								
							}
						});
						// Returning true consumes the long press, so the view's click is not also
						// triggered.
						return true;
					}
				});

				addContent(entryView);

				isPrimary = false;
			}
		}
	}

	@Override
	protected void onViewClicked(Object payload) {
		String phoneNumber = (String) payload;
		PhoneUtils.makePhoneCall(getContext(), phoneNumber, PhoneUtils.FROM_PROFILE_PHONE_NUMBER_ENTRY);
	}

}
