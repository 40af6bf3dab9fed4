/*
 * Turns one Education record into a two-line basic-information row: a degree-or-institution title
 * and an institution-plus-date-range subtitle. The disableAction flag decides hasAction, which
 * picks the blue or plain icon that getTemplateData also puts in its map. A tap only asks the base
 * class to expand the row. trackClick sends one of two analytics events, depending on whether the
 * hosting context is a GroupedEntriesListActivity.
 */
package com.jalbetor.ui.profile.entries;

import android.content.Context;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.Education;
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

public class EducationEntry extends BaseEntry {

    private Education education;
    /**
     * False by default, so the single-argument constructor yields an actionable row with the blue
     * icon.
     */
    private boolean disableAction = false;

    public EducationEntry(Education aEducation) {
        education = aEducation;
    }

    public EducationEntry(Education aEducation, boolean aDisableAction) {
        education = aEducation;
        disableAction = aDisableAction;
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
        return disableAction == false;
    }

    @Override
    public void onClick(Context context, View aView) {
        // The boolean result of the base-class expansion is ignored, so a tap never does more than
        // expand.
        expandEntryViewIfNeeded(aView);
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

        // Four or more M letters make SimpleDateFormat print the full month name, so a start in
        // March 2010 renders as "March 2010".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMMMMMMM yyyy");
        // The started and finished fields go to Date as epoch milliseconds; a zero gives the epoch
        // date, which the zero checks in the subtitle builder keep out of the text.
        String started = simpleDateFormat.format(new Date(education.started));
        String finished = simpleDateFormat.format(new Date(education.finished));
        // Uppercases only the first character, for locales whose month names come out lowercase.
        started = StringUtils.capitalize(started);
        finished = StringUtils.capitalize(finished);

        String multiLineMessage;

        // An empty degree falls through to the institution, so the title is blank only when the
        // degree is null or empty and the institution is null.
        if (education.degree != null && !education.degree.equalsIgnoreCase("")) {
            multiLineMessage = education.degree;
        } else if ((education.institution != null)) {
            multiLineMessage = education.institution;
        } else {
            multiLineMessage = "";
        }

        StringBuilder singleLineMessageBuilder = new StringBuilder();
        singleLineMessageBuilder.append(education.institution != null ? education.institution : "");
        singleLineMessageBuilder.append((education.started != 0) ? " - " + started : "");
        // Worked cases: both dates set gives "Uni - March 2010 - June 2014"; only started gives
        // "Uni - March 2010 - Present"; neither gives just "Uni"; a finished date with no start
        // still appends " - June 2014".
        singleLineMessageBuilder.append((education.finished != 0) ? " - " + finished : (education.started != 0) ? " - Present" : "");

        String singleLineMessage = singleLineMessageBuilder.toString();

        Map<String, String> values = new HashMap<String, String>();
        values.put("title", multiLineMessage);
        values.put("subtitle", singleLineMessage);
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

        // A GroupedEntriesListActivity reports the see-more click; any other context reports the
        // plain basic-info click and logs its class name at debug level.
        if (context instanceof GroupedEntriesListActivity) {
            MixPanelUtils.getInstance(context).trackMixPanelEvent(
                    "Profile_BasicInfo_SeeMore_Click", properties);
        } else {
            LogUtils.LOGD("debug", context.getClass().getSimpleName());
            MixPanelUtils.getInstance(context).trackMixPanelEvent(
                    "Profile_BasicInfo_Click", properties);
        }
    }
}
