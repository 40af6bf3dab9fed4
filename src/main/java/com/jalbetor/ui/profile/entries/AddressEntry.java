/*
 * Two-line basic-information entry for one Address. The title is the formatted address and the
 * subtitle is the address type, unless that type is other. The first click on a clipped row
 * expands its text. Otherwise the click opens the map URI from getAddressForMap with ACTION_VIEW,
 * and an error dialog appears when no activity handles it.
 */
package com.jalbetor.ui.profile.entries;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.types.AddressType;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.MixPanelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEntry extends BaseEntry {

	/**
	 * Public and read at bind and click time, so reassigning it changes what later renders and
	 * opens.
	 */
	public Address address;

    public AddressEntry(Address address) {
        this.address = address;
    }

	@Override
	public int getTemplateId() {
		return AbstractTemplate.TWO_LINE_PROFILE_ENTRY;
	}

	@Override
	public int getEntryIcon() {
		// hasAction is always true here, so the icon is always ic_entries_location_blue.
		return hasAction() ? R.drawable.ic_entries_location_blue : R.drawable.ic_entries_location;
	}
	
	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_ADDRESS_ENTRY;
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
		// When the click expanded clipped text, that click is consumed, and the next click opens
		// the map.
		if (!expandEntryViewIfNeeded(view)) {
			// A null address maps to "", which the check below skips, just as it skips a null or
			// empty result from getAddressForMap.
			String googleAddress = address == null ? "" : address.getAddressForMap();
			if (googleAddress != null && !"".equals(googleAddress)) {
				try {
					Intent i = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri
							.parse(googleAddress));

					// NEW_TASK is needed for startActivity from a Context that is not an Activity;
					// CLEAR_TOP removes activities above an existing instance of the target.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					JalbetorDialogBuilder.createDialog(context, context.getString(R.string.login_alert_title_error),
							context.getString(R.string.dialog_alert_error_location),
							context.getString(R.string.dialog_alert_capitalized_ok));
				}
			}
		}
	}
	
	@Override
	public Map<String, String> getTemplateData() {
		// A null address returns a null map, not an empty one.
		Map<String, String> data = null;
		if (address != null) {
			// A null type or AddressType.other gives an empty subtitle; any other type uses its
			// toString text.
			String subtitle = address.type != null && address.type != AddressType.other ? address.type.toString() : "";
			data = new HashMap<String, String>();
			data.put("title", address == null ? "" : address.getFormattedAddress());
			data.put("subtitle", subtitle);
			data.put("icon", String.valueOf(getEntryIcon()));
		}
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
		try {
			props.put("Info_Type", "Address");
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
