/*
 * Groups a contact's social statuses by source, showing for each source an about-text entry and a
 * list of status updates, and rebuilds only when the set of source and status keys changes. Raw
 * contacts are first scanned into a source-keyed sorted map, whose order sets the display order.
 * The entries are then added through the base section's addContent.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.util.ContactPresenter;

import java.util.TreeMap;
import java.util.TreeSet;

public class StatusUpdateGroupWidget extends SectionGroupWidget {

	/**
	 * Keys from the last rebuild; an equal key set on the next call leaves the shown entries
	 * untouched.
	 */
	private TreeSet<String> cache = new TreeSet<String>();

	public StatusUpdateGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addStatusUpdates(FullContact oContact,
			FragmentManager fragmentManager) {

		TreeMap<ContactPresenter.StatusSource, RawContact> newEntryMap = new TreeMap<ContactPresenter.StatusSource, RawContact>();
		TreeSet<String> entries = new TreeSet<String>();

		for (RawContact oRawContact : oContact.getRawContacts()) {

			// Raw contacts with neither about text nor updates add no key, so they cannot trigger
			// a rebuild.
			if (TextUtils.isEmpty(oRawContact.about)
					&& ContactPresenter.getStatusUpdates(oRawContact).isEmpty()) {
				continue;
			}

			ContactPresenter.StatusSource source = ContactPresenter.StatusSource
					.getSource(oRawContact.originName);

			String statusId = "";

			if (oRawContact.statusUpdate != null) {
				if (!TextUtils.isEmpty(oRawContact.statusUpdate.statusId)) {
					statusId = oRawContact.statusUpdate.statusId;
				}
			}

			if (source != null) {
				// The key is the source text plus the status id, or the source alone when there is
				// no id, so a new latest status forces a rebuild. A later raw contact of the same
				// source replaces the earlier one in the map.
				String key = source + statusId;

				entries.add(key);
				newEntryMap.put(source, oRawContact);
			}
		}

		if (!entries.equals(cache)) {
			cache = entries;
			removeContent();

			for (ContactPresenter.StatusSource source : newEntryMap.keySet()) {

				RawContact oRawContact = newEntryMap.get(source);
				boolean firstTimeAbout = true;

				if (!TextUtils.isEmpty(oRawContact.about)) {
					AboutTextWidget aboutWidget = new AboutTextWidget(
							getContext(), oRawContact);
					aboutWidget.setIcon(source.getIconResourceId());

					addContent(aboutWidget);
					firstTimeAbout = false;
				}

				if (!ContactPresenter.getStatusUpdates(oRawContact).isEmpty()) {
					StatusUpdateWidget widget = new StatusUpdateWidget(
							getContext(), oRawContact, source.getName(),
							ContactPresenter.getDisplayName(oContact));
					widget.setFragmentManager(fragmentManager);

					// The source icon appears once per source: on the about entry when one exists,
					// otherwise on the status widget.
					if (firstTimeAbout) {
						widget.setIcon(source.getIconResourceId());
					}
					addContent(widget);
				}
			}

		}
	}

	@Override
	public boolean shouldDrawSectionSeparator() {
		return false;
	}

	@Override
	protected void onViewClicked(Object value) {
	}

}
