/*
 * One-line entry in the basic-information section that shows free-form about text. hasAction is
 * false, so the icon is the plain status drawable and a click only expands clipped text. Tracking
 * sends "Profile_BasicInfo_Click" with Info_Type set to About.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.MixPanelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutEntry extends BaseEntry {
	
	private String about;
	private boolean disableAction = false;
	
	public AboutEntry(String about) {
		this.about = about;
	}
	
	public AboutEntry(String about, boolean disableAction) {
		this.about = about;
		this.disableAction = disableAction;
	}

	@Override
	public int getTemplateId() {
		return AbstractTemplate.ONE_LINE_PROFILE_ENTRY;
	}

	@Override
	public int getEntryIcon() {
		// hasAction is always false here, so this always yields ic_entries_status.
		return hasAction() ? R.drawable.ic_entries_status_blue : R.drawable.ic_entries_status;
	}
	
	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_ABOUT_ENTRY;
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
		return false;
	}
	
	@Override
	public void onClick(Context context, View view) {
		// The result of the expand call is ignored because there is no further action to fall back
		// to.
		expandEntryViewIfNeeded(view);
	}
	
	@Override
	public Map<String, String> getTemplateData() {
		Map<String, String> data = new HashMap<String, String>();
		// A null about becomes an empty title, so the template always gets a string.
		data.put("title", about == null ? "" : about);
		// The icon goes in as the decimal string of the resource id, because map values are
		// strings.
		data.put("icon", String.valueOf(getEntryIcon()));
		return data;
	}
	
	@Override
	public Class<?> getHeaderClass() {
		return BasicInformationHeader.class;
	}
	
	@Override
	public ProfileEntry getNewHeader() {
		return new BasicInformationHeader();
	}

	@Override
	public void trackClick(Context context) {
		JSONObject props = new JSONObject();
		// If put throws, the error is printed and the event is still sent with whatever props
		// holds.
		try {
			props.put("Info_Type", "About");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MixPanelUtils.getInstance(context).trackMixPanelEvent("Profile_BasicInfo_Click", props);
	}

	@Override
	public boolean hasLongClickAction() {
		return false;
	}

	@Override
	public void onLongClick(Context context, int position) {

	}
}
