/*
 * Builds the two-line profile row for a contact's work history, where one Work record stands for a
 * group of groupSize records. getTemplateData turns the record into a title and subtitle, but when
 * the group holds more than one record the subtitle becomes a "view more" count instead. The same
 * groupSize > 1 test drives hasAction and the icon. A tap that does not just expand the row is
 * handed to the GroupedEntryClickListener with GROUP_TYPE so the parent can show the whole group.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.Work;
import com.jalbetor.ui.profile.GroupedEntryClickListener;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.MixPanelUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupedWorkEntry extends BaseEntry {

    /**
     * Key passed back to the listener so it can tell which group was tapped.
     */
    public static final String GROUP_TYPE = "group_type_work";
    private Work work;
    /**
     * Count of work records this row represents, including the one shown; 1 means a single plain
     * entry.
     */
    private int groupSize;
    private GroupedEntryClickListener parent;
    private Context context;

    public GroupedWorkEntry(Context context, Work work, int groupSize, GroupedEntryClickListener parent) {
        this.work = work;
        this.groupSize = groupSize;
        this.parent = parent;
        this.context = context;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.TWO_LINE_PROFILE_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        return hasAction() ? R.drawable.ic_entries_work_blue : R.drawable.ic_entries_work;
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
    public boolean isUnique() {
        return true;
    }

    @Override
    public boolean hasAction() {
        // Drives both the blue icon and the "view more" subtitle.
        return groupSize > 1;
    }

    @Override
    public void onClick(Context ctx, View view) {
        // The listener is called only when expandEntryViewIfNeeded returns false.
        if(!expandEntryViewIfNeeded(view))
            parent.onGroupedEntryClick(GROUP_TYPE);
    }

    @Override
    public Map<String, String> getTemplateData() {

        // Locale.US fixes English month names, giving a full month name and a four-digit year;
        // both dates are formatted even when zero, but a zero date is dropped from the subtitle
        // below.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMMMMMMM yyyy", Locale.US);

        String startedString = sdf.format(new Date(work.started));
        String finishedString = sdf.format(new Date(work.finished));

        startedString = StringUtils.capitalize(startedString);
        finishedString = StringUtils.capitalize(finishedString);
        String titleString;
        // Title falls back from a non-blank position to the company and then to an empty string,
        // so "title" never maps to null.
        if (work.position != null && work.position.trim().length() > 0) {
            titleString = work.position;
        } else if (work.company != null) {
            titleString = work.company;
        } else {
            titleString = "";
        }



        StringBuilder subtitleString = new StringBuilder();
        subtitleString.append(work.company != null ? work.company : "");
        // With company C, a nonzero start and a zero finish, the subtitle reads "C - <start> -
        // Present"; with both dates zero it is just "C", and with no company and no dates it is
        // empty.
        subtitleString.append(work.started != 0  ? " - "+ startedString : "");
        subtitleString.append(work.finished != 0 ? " - "+finishedString : work.started != 0 ? " - Present" : "");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title", titleString);
        // With groupSize 3 the format string receives 2, the number of records beyond the one
        // shown.
        map.put("subtitle", groupSize > 1 ? String.format(context.getResources().getString(R.string.grouped_entries_view_more), groupSize - 1) : subtitleString.toString());
        map.put("icon", String.valueOf(getEntryIcon()));
        return map;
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
    public void trackClick(Context ctx) {
        JSONObject mixJson = new JSONObject();
        try {
            mixJson.put("Info_Type", "Work");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MixPanelUtils.getInstance(ctx).trackMixPanelEvent("Profile_BasicInfo_Click", mixJson);

    }

    @Override
    public boolean hasLongClickAction() {
        return false;
    }

    @Override
    public void onLongClick(Context ctx, int position) {

    }
}
