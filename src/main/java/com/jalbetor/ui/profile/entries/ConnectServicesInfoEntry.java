/*
 * Unique centered-text entry under ConnectServicesHeader at priority 22. It shows the
 * connect_services_info_text string, has no icon and no action, and is not tracked. A click only
 * expands clipped text.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.ConnectServicesHeader;

import java.util.HashMap;
import java.util.Map;

public class ConnectServicesInfoEntry extends BaseEntry {
	
	/**
	 * Kept so the string is read from resources each time getTemplateData runs.
	 */
	private Context context;
	private boolean disableAction = false;
	
	public ConnectServicesInfoEntry(Context context) {
		this.context = context;
	}
	
	public ConnectServicesInfoEntry(Context context, boolean disableAction) {
		this.context = context;
		this.disableAction = disableAction;
	}

	@Override
	public int getTemplateId() {
		return AbstractTemplate.CENTERED_TEXT_ENTRY;
	}

	@Override
	public int getEntryIcon() {
		// 0 means no icon for this centered-text row.
		return 0;
	}
	
	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_CONNECT_SERVICES_INFORMATION_ENTRY;
	}
	
	@Override
	public boolean isHeader() {
		return false;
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
	public void onClick(Context context, View view) {
		expandEntryViewIfNeeded(view);
	}

	@Override
	public void trackClick(Context context) {
	}

	@Override
	public Map<String, String> getTemplateData() {
		Map<String, String> data = new HashMap<String, String>();
		// Uses the key "text", where the other entries use "title" and "icon".
		data.put("text", context.getResources().getString(R.string.connect_services_info_text));
		return data;
	}
	
	@Override
	public Class<?> getHeaderClass() {
		return ConnectServicesHeader.class;
	}
	
	@Override
	public ProfileEntry getNewHeader() {
		return new ConnectServicesHeader();
	}

	@Override
	public boolean hasLongClickAction() {
		return false;
	}

	@Override
	public void onLongClick(Context context, int position) {

	}
}
