/*
 * Wraps one Email record as a profile entry. The address is both the body and the payload, the
 * annotation is the email type turned into a label by DataType, and there is no title.
 */
package com.jalbetor.profile.widget.presenters;

import android.content.Context;

import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.util.DataType;

public class EmailEntryPresenter extends BaseEntryPresenter {

	private Email mEmail;

	public EmailEntryPresenter(final Email email) {
		mEmail = email;
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public String getBody(Context context) {
		return mEmail.email;
	}

	@Override
	public String getAnnotation(Context context) {
		return DataType.emailTypeToString(context, mEmail.type);
	}

	@Override
	public Object getPayload() {
		return mEmail.email;
	}
}
