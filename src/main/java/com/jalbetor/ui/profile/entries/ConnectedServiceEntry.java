/*
 * Entry for an account the contact has on a connected service, under ConnectedServicesHeader at
 * priority 20. The title is the contact's full name on that service, and the icon is
 * SourcePresenter's blue variant because hasAction is true. A click that doesn't expand text opens
 * the contact's profile through ServicesUtils, using the service name, the service token, the user
 * id and the contact's display name. Tracking builds the event name from the capitalized service
 * name.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.io.model.Service;
import com.jalbetor.ui.presenters.SourcePresenter;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.ConnectedServicesHeader;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.profile.util.ServicesUtils;
import com.jalbetor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ConnectedServiceEntry extends BaseEntry {
	
	private Service service;
	private String serviceUserFullname;
	private String serviceUserId;
	/**
	 * Used only for the icon lookup; onClick uses the context passed to it.
	 */
	private Context context;
	private String contactDisplayName;
	
	public ConnectedServiceEntry(Service serv, String servUserFullname, String servUserId, Context context, String contactDisplayName) {
		this.service = serv;
		this.serviceUserFullname = servUserFullname;
		this.serviceUserId = servUserId;
		this.contactDisplayName = contactDisplayName;
		this.context = context;
	}

	@Override
	public int getTemplateId() {
		return AbstractTemplate.ONE_LINE_PROFILE_ENTRY;
	}

	@Override
	public int getEntryIcon() {
		SourcePresenter sourcePresenter = new SourcePresenter(service.serviceName);
		// hasAction is always true, so the pattern is always the blue one; a twitter service gives
		// "ic_service_twitter_blue".
		return sourcePresenter.getIcon(hasAction() ? SourcePresenter.ICON_STYLE_BLUE : SourcePresenter.ICON_STYLE_GREY, context);
	}
	
	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_SERVICES_CONNECTED_ENTRY;
	}
	
	@Override
	public boolean isHeader() {
		return false;
	}
	
	@Override
	public boolean isUnique() {
		return false;
	}
	
	@Override
	public boolean hasAction() {
		return true;
	}
	
	@Override
	public void onClick(Context context, View view) {
		if (!expandEntryViewIfNeeded(view)) {
			// Needs service.token as well as the user id, so a Service without a token passes null
			// through.
			ServicesUtils.openContactProfile(context, service.serviceName, service.token, serviceUserId, contactDisplayName);
		}
	}

	@Override
	public void trackClick(Context context) {
		// The event name places the service name, passed through StringUtils.capitalize, between
		// "Profile_ConnectedService_" and "_Click", and sends no properties.
		MixPanelUtils.getInstance(context).trackMixPanelEvent("Profile_ConnectedService_" + StringUtils.capitalize(service.serviceName) + "_Click", null);

	}

	@Override
	public Map<String, String> getTemplateData() {
		Map<String, String> data = new HashMap<String, String>();
		
		// The title is stored as given, so a null full name goes into the map as null.
		data.put("title", serviceUserFullname);
		data.put("icon", String.valueOf(getEntryIcon()));
		
		return data;
	}
	
	@Override
	public Class<?> getHeaderClass() {
		return ConnectedServicesHeader.class;
	}
	
	@Override
	public ProfileEntry getNewHeader() {
		return new ConnectedServicesHeader();
	}

	@Override
	public boolean hasLongClickAction() {
		return false;
	}

	@Override
	public void onLongClick(Context context, int position) {

	}
}
