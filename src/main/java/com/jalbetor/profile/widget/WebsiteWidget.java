/*
 * Lists a contact's websites as entries and opens the tapped one in an app that can view it. The
 * list is rebuilt only when it differs from the last one shown, compared element by element in
 * order.
 */
package com.jalbetor.profile.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.presenters.WebsitePresenter;
import com.jalbetor.util.ContactPresenter;

import java.util.ArrayList;

public class WebsiteWidget extends SectionWidget {

	private ArrayList<String> cache = new ArrayList<String>();

	public WebsiteWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showWebsites(FullContact oContact) {
	
		ArrayList<String> websites = ContactPresenter.getWebsites(oContact);

		if (!websites.equals(cache)) {
			cache = websites;
			removeContent();

			for (final String website : websites) {
				BaseEntryView baseEntryView = new BaseEntryView(getContext(),
						new WebsitePresenter(website));

				// Turns off link detection and link movement in the body so the tap reaches the
				// entry's click listener, which passes the payload to onViewClicked as an address
				// string.
				baseEntryView.getBody().setAutoLinkMask(0);
				baseEntryView.getBody().setMovementMethod(null);
				addContent(baseEntryView);
			}
		}

	}

	@Override
	protected void onViewClicked(Object payload) {
		if (payload != null) {
			Uri webpage = Uri.parse((String) payload);
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app can open this address; the tap is ignored.
			}
		}
	}
}
