/*
 * Wraps one status update from a connected service as a non-header profile row drawn with the
 * three-line template: the message on the first line, a relative time on the second, and the
 * service's icon. A click first gives the base class the chance to expand the row. Otherwise, a
 * tap on the icon area is passed to the listener given at construction or set later. The row is
 * grouped under the basic information header, and clicks are reported to MixPanel as a basic-info
 * click.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.ui.presenters.SourcePresenter;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.TimeAgo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusUpdateEntry extends BaseEntry {

    /**
     * Callback for taps on the row; the entry passes itself so the receiver can read its service,
     * user id and status update.
     */
    public interface OnStatusUpdateEntryClickListener {
		void onIconClick(StatusUpdateEntry statusUpdateEntry);

		void onDescriptionClick(StatusUpdateEntry statusUpdateEntry);
	}

	private Service service;
	private String serviceUserId;
	private StatusUpdate statusUpdate;
	/**
	 * Kept because getEntryIcon and getTemplateData take no context parameter but need one for
	 * icon lookup and time formatting.
	 */
	private Context context;
	/**
	 * May be null; onClick then does nothing beyond the expansion check.
	 */
	private OnStatusUpdateEntryClickListener onStatusUpdateEntryClickListener;

	public StatusUpdateEntry(Service service, String serviceUserId, StatusUpdate statusUpdate, Context context,
			OnStatusUpdateEntryClickListener onStatusUpdateEntryClickListener) {
		this.service = service;
		this.serviceUserId = serviceUserId;
		this.statusUpdate = statusUpdate;
		this.context = context;
		this.onStatusUpdateEntryClickListener = onStatusUpdateEntryClickListener;
	}

	public Service getService() {
		return service;
	}

	public StatusUpdate getStatusUpdate() {
		return statusUpdate;
	}

	public String getServiceUserId() {
		return serviceUserId;
	}

	public OnStatusUpdateEntryClickListener getOnStatusUpdateEntryClickListener() {
		return onStatusUpdateEntryClickListener;
	}

	public void setOnStatusUpdateEntryClickListener(OnStatusUpdateEntryClickListener onStatusUpdateEntryClickListener) {
		this.onStatusUpdateEntryClickListener = onStatusUpdateEntryClickListener;
	}

	@Override
	public int getTemplateId() {
		return AbstractTemplate.THREE_LINE_PROFILE_ENTRY;
	}

	@Override
	public int getEntryIcon() {
		// hasAction always returns true here, so the blue icon name pattern is the one always
		// chosen; the pattern still holds its %1$s placeholder when it is handed to
		// SourcePresenter, which was built with the service name.
		SourcePresenter sp = new SourcePresenter(service.serviceName);
		return sp.getIcon(hasAction() ? "ic_service_%1$s_blue" : "ic_service_%1$s_grey", context);
	}

	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_STATUS_UPDATE_ENTRY;
	}

	@Override
	public boolean isHeader() {
		return false;
	}

	@Override
	public boolean hasAction() {
		return true;
	}

	@Override
	public boolean isUnique() {
		return false;
	}

	@Override
	public void onClick(Context context, View v) {

        // If the base class expands the row, the click is consumed and the listener is not called.
        if (expandEntryViewIfNeeded(v)) {
            return;
        }

		// Only a tap whose view id is entry_icon_layout reaches the listener; any other id, a null
		// view or a null listener leaves the click with no further effect.
		if (null != onStatusUpdateEntryClickListener && v != null) {

			switch (v.getId()) {
			case R.id.entry_icon_layout:
				onStatusUpdateEntryClickListener.onIconClick(this);
				break;

			default:
				break;
			}
		}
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
		templateData.put("first_line", statusUpdate.message);
		// The relative time is built with the context stored at construction, not the one passed
		// to onClick.
		templateData.put("second_line", TimeAgo.time(statusUpdate.time, context, false));
		// The icon is a drawable resource id carried as its decimal string, because the template
		// map holds only strings.
		templateData.put("icon", String.valueOf(getEntryIcon()));
		return templateData;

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
		// If adding the property fails, the stack trace is printed and the event is still sent
		// with whatever props holds.
		try {
			props.put("Info_Type", "Status Update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MixPanelUtils.getInstance(context).trackMixPanelEvent("Profile_BasicInfo_Click", props);
	}
}
