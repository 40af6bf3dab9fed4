/*
 * Sticky section header for the connected-services part of a profile. Its title comes from a
 * string resource read through the application context. getTemplateData and getSectionTitle read
 * the same resource, so they always agree. It returns icon 0 and has no click or long-click action
 * or tracking, and it returns null for the header class and header instance it would belong under.
 */
package com.jalbetor.ui.profile.headers;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.ui.profile.HeaderEntry;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;

import java.util.HashMap;
import java.util.Map;

public class ConnectedServicesHeader implements ProfileEntry, HeaderEntry {
	@Override
	public int getTemplateId() {
		return AbstractTemplate.STICKY_HEADER_TEMPLATE;
	}

	@Override
	public int getEntryIcon() {
		return 0;
	}

	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_SERVICES_CONNECTED_HEADER;
	}

	@Override
	public boolean isHeader() {
		return true;
	}

	@Override
	public boolean isUnique() {
		return true;
	}

	@Override
	public boolean hasAction() {
		return false;
	}

	@Override
	public void onClick(Context context, View v) {

	}

	@Override
	public boolean hasLongClickAction() {
		return false;
	}

	@Override
	public void onLongClick(Context context, int viewId) {

	}

	@Override
	public Map<String, String> getTemplateData() {
		Map<String, String> templateData = new HashMap<String, String>();
		// Uses the application-wide context, so building the title needs no Context argument.
		templateData.put("title",
				JalbetorApplication.getAppContext().getString(R.string.header_connected_services));
		return templateData;
	}

	@Override
	public Class<?> getHeaderClass() {
		// Null because a header is not grouped under another header.
		return null;
	}

	@Override
	public ProfileEntry getNewHeader() {
		return null;
	}

	@Override
	public void trackClick(Context context) {

	}

	@Override
	public String getSectionTitle() {
		return JalbetorApplication.getAppContext().getString(R.string.header_connected_services);
	}
}
