/*
 * Entry for a service the contact is not yet connected to, shown with the add-button template
 * under an EmptyHeader at priority 23. Its icon comes from SourcePresenter's grey pattern, looked
 * up with the context given at construction. A click that doesn't expand text runs the
 * BaseActivity login for Facebook or Google Plus. Any other service goes through
 * ServiceAddClickListener with a Service built from the name and an empty string.
 */
package com.jalbetor.ui.profile.entries;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalbetor.io.model.Service;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.listeners.ServiceAddClickListener;
import com.jalbetor.ui.presenters.ServicePresenter;
import com.jalbetor.ui.presenters.SourcePresenter;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.EmptyHeader;

import java.util.HashMap;
import java.util.Map;

public class ConnectServiceEntry extends BaseEntry {

	private String serviceName;
	private String serviceNameFull;
	/**
	 * Used only for the icon lookup; onClick works with the context passed to it.
	 */
	private Context context;

	public ConnectServiceEntry(String serviceName, String serviceNameFull, Context context) {
		this.serviceName = serviceName;
		this.serviceNameFull = serviceNameFull;
		this.context = context;
	}

	public String getServiceName() {
		return this.serviceName;
	}

	@Override
	public int getTemplateId() {
		return AbstractTemplate.ONE_LINE_ADD_BUTTON_PROFILE_ENTRY;
	}

	@Override
	public int getEntryIcon() {
		SourcePresenter sourcePresenter = new SourcePresenter(serviceName);
		// -1 if serviceName matches no SourcePresenter type, 0 if the matched type has no grey
		// drawable.
		return sourcePresenter.getIcon(SourcePresenter.ICON_STYLE_GREY, context);
	}
	
	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_CONNECT_SERVICES_ENTRY;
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
		if (!expandEntryViewIfNeeded(view)) {
			Service serv = new Service(serviceName, "");
		    // serviceName must be non-null here; it is lowercased and compared with lowercase type
		    // names, so "GooglePlus" matches googlePlus, whose toString is "googleplus".
		    if (serviceName.toLowerCase().equals(ServicePresenter.Type.facebook.toString())) {
                ((BaseActivity) context).loginFacebook();
		    }
		    else if(serviceName.toLowerCase().equals(ServicePresenter.Type.googlePlus.toString())){
		    	((BaseActivity) context).loginGooglePlus();
		    }
		    else {
		    	// The view handed over is whatever currently has focus, which can be null.
		    	new ServiceAddClickListener(serv, (Activity)context).onClick(((Activity)context).getCurrentFocus());
		    }
		}
	}

	@Override
	public void trackClick(Context context) {
	}
	@Override
	public Map<String, String> getTemplateData() {
		Map<String, String> data = new HashMap<String, String>();
		// serviceNameFull is the text shown; serviceName is only the lookup key for the icon and
		// the click.
		data.put("title", serviceNameFull);
		data.put("icon", String.valueOf(getEntryIcon()));
		return data;
	}
	
	@Override
	public Class<?> getHeaderClass() {
		return EmptyHeader.class;
	}
	
	@Override
	public ProfileEntry getNewHeader() {
		return new EmptyHeader();
	}

	@Override
	public boolean hasLongClickAction() {
		return false;
	}

	@Override
	public void onLongClick(Context context, int position) {

	}
}
