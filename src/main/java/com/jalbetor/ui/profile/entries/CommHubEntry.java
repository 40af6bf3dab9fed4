/*
 * Unique entry at priority 2 under an EmptyHeader, using the COMM_HUB_ENTRY template. Its
 * template-data map is empty. Its content is the list of source names and the CommHubAdapter
 * service data, both exposed through getters. Click, long click and tracking do nothing.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.ui.adapters.CommHubAdapter;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.EmptyHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommHubEntry extends BaseEntry {
	private ArrayList<String> sources;

	public ArrayList<String> getSources() {
		return sources;
	}

	private ArrayList<CommHubAdapter.ServiceData> serviceData;

	public ArrayList<CommHubAdapter.ServiceData> getServiceData() {
		return serviceData;
	}

    /**
     * Both lists are kept by reference, so later changes by the caller show through the getters.
     */
    public CommHubEntry(ArrayList<String> sources, ArrayList<CommHubAdapter.ServiceData> serviceData) {
        this.sources = sources;
		this.serviceData = serviceData;
    }

	@Override
	public int getTemplateId() {
		return AbstractTemplate.COMM_HUB_ENTRY;
	}

	@Override
	public int getEntryIcon() {
		// 0 stands for no icon resource, since this template takes no icon from the entry.
		return 0;
	}
	
	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_COMM_HUB;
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
	public boolean hasLongClickAction() {
		return false;
	}

	@Override
	public void onLongClick(Context context, int position) {

	}

	@Override
	public void onClick(Context context, View view) {
		//NO click action
	}

	@Override
	public void trackClick(Context context) {
	}

	@Override
	public Map<String, String> getTemplateData() {
		return new HashMap<String, String>();
	}
	
	@Override
	public Class<?> getHeaderClass() {
		return EmptyHeader.class;
	}
	


	@Override
	public ProfileEntry getNewHeader() {
		return new EmptyHeader();
	}
}
