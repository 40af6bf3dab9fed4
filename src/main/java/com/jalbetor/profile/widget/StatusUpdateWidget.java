/*
 * Shows one raw contact's status updates for a single service, one image entry per update, and
 * opens them on tap. The constructor builds every entry at once, so the body line limit comes from
 * the constructor argument. A tap either deep-links to the update through the service or, for a
 * service without deep linking, opens a full-size copy of this section in a dialog when the body
 * text is cut off. setFragmentManager must be called before the dialog can appear.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.StatusUpdate;
import com.jalbetor.profile.ProfileDetailsFragment;
import com.jalbetor.profile.util.ServicesUtils;
import com.jalbetor.profile.widget.entries.BaseEntryView;
import com.jalbetor.profile.widget.entries.ImageEntryView;
import com.jalbetor.profile.widget.presenters.StatusUpdatePresenter;
import com.jalbetor.util.ContactPresenter;

public class StatusUpdateWidget extends SectionWidget {

	private static final int DEFAULT_MAX_LINES_BODY = 2;

	private int maxLinesBody;
	private ServicePresenter servicePresenter;
	private FragmentManager fragmentManager;
	
	private RawContact rawContact;
	private String serviceName;
	private String displayName;

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public StatusUpdateWidget(Context context, RawContact rawContact,
			String serviceName, String displayName) {
		this(context, rawContact, serviceName, displayName,
				DEFAULT_MAX_LINES_BODY);
	}

	public StatusUpdateWidget(Context context, RawContact rawContact,
			String serviceName, String displayName, int maxLinesBody) {
		// Passes no attributes, so the row cap and icon take their defaults.
		super(context, null);

		this.maxLinesBody = maxLinesBody;
		this.serviceName = serviceName;
		this.displayName = displayName;

		// Looked up once for the dialog title and the expanded copy's icon; onViewClicked repeats
		// the lookup to get the token.
		servicePresenter = CapabilityManager.getInstance()
				.getServiceAvailablesBySanitizeName(this.serviceName);

		this.rawContact = rawContact;

		for (final StatusUpdate statusUpdate : ContactPresenter
				.getStatusUpdates(rawContact)) {
			addEntry(statusUpdate);
		}
	}

	private void addEntry(StatusUpdate statusUpdate) {

		BaseEntryView baseEntryView;

		// Twitter entries get no line limit; other services cut the body at maxLinesBody lines.
		if (getContext().getString(R.string.service_twitter).equalsIgnoreCase(
				serviceName)) {
			baseEntryView = new ImageEntryView(getContext(),
					new StatusUpdatePresenter(this.serviceName, statusUpdate));
		} else if (getContext().getString(R.string.service_facebook)
				.equalsIgnoreCase(serviceName)) {
			// Replaces the stored name with the resource spelling, so later lookups and deep links
			// use that exact text.
			this.serviceName = getContext().getString(R.string.service_facebook);
			baseEntryView = new ImageEntryView(getContext(),
					new StatusUpdatePresenter(this.serviceName, statusUpdate));
			baseEntryView.getBody().setMaxLines(maxLinesBody);
		} else {
			baseEntryView = new ImageEntryView(getContext(),
					new StatusUpdatePresenter(this.serviceName, statusUpdate));
			baseEntryView.getBody().setMaxLines(maxLinesBody);
		}

		addContent(baseEntryView);
	}

	@Override
	protected OnClickListener createOnEntryClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof BaseEntryView) {
					BaseEntryView oClickedView = (BaseEntryView) v;

					if (oClickedView.getPayload() != null) {
						// For a service without deep linking, a cut-off body opens the dialog
						// while an uncut one still goes to onViewClicked; with no fragment
						// manager, a tap on a cut-off body does nothing.
						if (!doesSupportDeepLinking()) {
							if (oClickedView.getBody().isEllipsized()) {

								if (fragmentManager != null) {
									final String titleFormat = getContext()
											.getString(
													R.string.profile_text_social_updates_expanded);
									String sectionName = String.format(
											titleFormat,
											StatusUpdateWidget.this.servicePresenter
													.getHumanName());
									ProfileDetailsFragment profile = ProfileDetailsFragment
											.newInstance(
													sectionName,
													displayName,
													getExpandedCopy());
									profile.show(fragmentManager, "dialog");
								}

							} else {
								onViewClicked(oClickedView.getPayload());
							}
						} else {
							onViewClicked(oClickedView.getPayload());
						}
					}
				}
			}
		};
	}

	@Override
	protected void onViewClicked(Object payload) {
		if (payload != null) {
			StatusUpdate upd = (StatusUpdate) payload;
			ServicePresenter sp = CapabilityManager.getInstance()
					.getServiceAvailablesBySanitizeName(this.serviceName);
			// Passes an empty token when no service presenter matches the name.
			ServicesUtils.deepLinkContact(getContext(), serviceName,
					sp != null ? sp.getService().token : "", upd.statusId,
					this.displayName, upd.statusUrl);
		}
	}

	/**
	 * True for every service except LinkedIn, compared ignoring case.
	 */
	public boolean doesSupportDeepLinking() {
		return !getContext().getString(R.string.service_linkedin)
				.equalsIgnoreCase(serviceName);
	}

	@Override
	public SectionWidget getExpandedCopy() {
		// Integer.MAX_VALUE as the line limit lets each body show its full text in the copy; the
		// copy's icon comes from the service presenter.
		StatusUpdateWidget copy = new StatusUpdateWidget(getContext(),
				rawContact, serviceName, displayName, Integer.MAX_VALUE);
		copy.setIcon(servicePresenter.getEnabledResourceId());
		copy.maxRows = 0;
		return copy;
	}
}
