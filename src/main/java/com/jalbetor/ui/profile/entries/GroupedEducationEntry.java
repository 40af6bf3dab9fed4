/*
 * Shows a contact's education records as one two-line row. With a single record it shows degree
 * and date range like a standalone education row; with several it shows this record's institution
 * and a "view more" count. Whether the row is actionable, and so gets the blue icon, depends only
 * on the group holding more than one record. Any tap not consumed by expansion goes to the
 * GroupedEntryClickListener with the education group key.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.Education;
import com.jalbetor.ui.profile.GroupedEntryClickListener;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.MixPanelUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupedEducationEntry extends BaseEntry {

    private Education education;
    private GroupedEntryClickListener parent;
    private int groupSize;
    private Context context;

    public GroupedEducationEntry(Context aContext, Education aEducation, int aGroupSize, GroupedEntryClickListener aParent) {
        education = aEducation;
        groupSize = aGroupSize;
        parent = aParent;
        context = aContext;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.TWO_LINE_PROFILE_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        return hasAction() ? R.drawable.ic_entries_education_blue : R.drawable.ic_entries_education;
    }

    @Override
    public Integer getPriority() {
        return ProfileEntry.PRIORITY_EDUCATION_ENTRY;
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
        // Example: groupSize 3 gives true and the blue icon; groupSize 1 gives false and the plain
        // icon.
        return groupSize > 1;
    }

    @Override
    public void onClick(Context context, View aView) {
        if (!expandEntryViewIfNeeded(aView)) {
            // Fires regardless of groupSize, so a single-record row also reports to the listener.
            parent.onGroupedEntryClick(GroupedEducationEntry.GROUP_TYPE);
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

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMMMMMMM yyyy");
        // Dates are epoch milliseconds; zeros are kept out of the subtitle by the checks in the
        // builder below.
        String started = simpleDateFormat.format(new Date(education.started));
        String finished = simpleDateFormat.format(new Date(education.finished));
        started = StringUtils.capitalize(started);
        finished = StringUtils.capitalize(finished);

        String multiLineMessage;

        // Only null is checked here, so an empty degree string becomes an empty single-record
        // title.
        if (education.degree != null) {
            multiLineMessage = education.degree;
        } else if ((education.institution != null)) {
            multiLineMessage = education.institution;
        } else {
            multiLineMessage = "";
        }

        StringBuilder singleLineMessageBuilder = new StringBuilder();
        singleLineMessageBuilder.append(education.institution != null ? education.institution : "");
        singleLineMessageBuilder.append((education.started != 0) ? " - " + started : "");
        // The single-record subtitle, e.g. "Uni - March 2010 - Present" when only started is set.
        singleLineMessageBuilder.append((education.finished != 0) ? " - " + finished : (education.started != 0) ? " - Present" : "");

        String singleLineMessage = singleLineMessageBuilder.toString();

        Map<String, String> values = new HashMap<String, String>();
        // Grouped rows are titled with the institution alone, or blank if it is null, and drop the
        // date line.
        values.put("title", groupSize > 1 ? (education.institution != null ? education.institution : "" ) : multiLineMessage);
        // For 3 records the formatted string gets 2, the records not shown on this row.
        values.put("subtitle", groupSize > 1 ? String.format(context.getResources().getString(R.string.grouped_entries_view_more), groupSize - 1)
                : singleLineMessage);
        values.put("icon", String.valueOf(getEntryIcon()));

        return values;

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

        JSONObject properties = new JSONObject();
        try {
            properties.put("Info_Type", "Education");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MixPanelUtils.getInstance(context).trackMixPanelEvent(
                "Profile_BasicInfo_Click", properties);
    }

    /**
     * Key sent to the listener to identify the education group.
     */
    public static final String GROUP_TYPE = "group_type_education";

}
