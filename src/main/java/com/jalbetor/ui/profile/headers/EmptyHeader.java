/*
 * Header row that uses the empty-header template and carries no text: its template data map is
 * empty and its section title is the empty string. It returns icon 0, has no click or long-click
 * action or tracking, and returns null for its own header class and header instance.
 */
package com.jalbetor.ui.profile.headers;

import android.content.Context;
import android.view.View;

import com.jalbetor.ui.profile.HeaderEntry;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;

import java.util.HashMap;
import java.util.Map;

public class EmptyHeader implements ProfileEntry, HeaderEntry {
	@Override
	public int getTemplateId() {
		return AbstractTemplate.EMPTY_HEADER_TEMPLATE;
	}

	@Override
	public int getEntryIcon() {
		return 0;
	}

	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_EMPTY_HEADER;
	}

	@Override
	public boolean isHeader() {
		return true;
	}

	@Override
	public boolean hasAction() {
		return false;
	}

	@Override
	public boolean isUnique() {
		return true;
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
		// A new empty map on each call, so anything a caller adds does not carry over to later
		// calls.
		return new HashMap<String, String>();
	}

	@Override
	public Class<?> getHeaderClass() {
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
		// Empty rather than null, so callers reading a section title always get a string.
		return "";
	}
}
