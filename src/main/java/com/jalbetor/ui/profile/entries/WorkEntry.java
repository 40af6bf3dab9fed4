/*
 * Shows one work record as a two-line profile row under the basic information header. The title is
 * built from the position or the company, and the subtitle from the company and a date range. The
 * optional disableAction flag turns off the action, which also switches the icon to its non-blue
 * variant. Clicks only expand the row, and trackClick sends a different MixPanel event depending
 * on whether the context is the grouped-entries list screen.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.ui.GroupedEntriesListActivity;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkEntry extends BaseEntry {

	private Work work;
	/**
	 * False unless the two-argument constructor sets it; hasAction reports its inverse.
	 */
	private boolean disableAction = false;

	public WorkEntry(Work work) {
		super();
		this.work = work;
	}

	public WorkEntry(Work work, boolean disableAction) {
		super();
		this.work = work;
		this.disableAction = disableAction;
	}

	@Override
	public int getTemplateId() {
        return AbstractTemplate.TWO_LINE_PROFILE_ENTRY;
	}

	@Override
	public int getEntryIcon() {
        return hasAction() ? R.drawable.ic_entries_work_blue :  R.drawable.ic_entries_work;
	}

	@Override
	public Integer getPriority() {
		return ProfileEntry.PRIORITY_WORK_ENTRY;
	}

	@Override
	public boolean isHeader() {
		return false;
	}

	@Override
	public boolean hasAction() {
		return !disableAction;
	}

	@Override
	public boolean isUnique() {
		return true;
	}

	@Override
	public void onClick(Context context, View v) {
        //Expand layout if needed
        if (expandEntryViewIfNeeded(v)) {
            return;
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
		// Both dates are formatted even when their value is 0, but the subtitle uses them only
		// when nonzero. The long values go to Date as milliseconds since the epoch, and four or
		// more M letters give the full month name in the default locale and time zone, such as
		// "March 2015".
		String started = new SimpleDateFormat("MMMMMMMMM yyyy").format(new Date(work.started));
		String finished = new SimpleDateFormat("MMMMMMMMM yyyy").format(new Date(work.finished));

		// Uppercases only the first character, so a month name that the locale writes in lower
		// case still starts with a capital.
		started = StringUtils.capitalize(started);
		finished = StringUtils.capitalize(finished);

		// Position wins over company; with both null the title stays empty.
		String title = "";
		if (work.position != null)
			title = work.position;
		else if (work.company != null)
			title = work.company;

		StringBuilder subtitle = new StringBuilder();
		subtitle.append(work.company != null ? work.company : "");
		subtitle.append(work.started != 0 ? " - " + started : "");
		// A missing end date shows " - Present" only when a start date exists. For example,
		// company "Acme", a start in March 2015 and finished 0 give "Acme - March 2015 - Present".
		// A null company leaves the subtitle starting with " - ".
		subtitle.append(work.finished != 0 ? " - " + finished : work.started != 0 ? " - Present" : "");

		Map<String, String> templateData = new HashMap<String, String>();
		templateData.put("title", title);
		templateData.put("subtitle", subtitle.toString());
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
		try {
			props.put("Info_Type", "Work");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// From the grouped-entries list, the click counts as a see-more click; from any other
		// context, the context's class name is logged and a plain basic-info click is tracked.
		if (context instanceof GroupedEntriesListActivity) {
			MixPanelUtils.getInstance(context).trackMixPanelEvent("Profile_BasicInfo_SeeMore_Click",
					props);
		}
		else {
			LogUtils.LOGD("debug", context.getClass().getSimpleName());
			MixPanelUtils.getInstance(context).trackMixPanelEvent("Profile_BasicInfo_Click",
				props);

		}
	}
}
