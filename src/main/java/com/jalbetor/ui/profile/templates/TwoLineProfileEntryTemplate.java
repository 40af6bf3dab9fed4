/*
 * Shows an icon, a title and an optional subtitle for an entry, inflating
 * template_double_line_entry or reusing a row tagged with TWO_LINE_PROFILE_ENTRY. The title and
 * icon keep their previous values when absent, while the subtitle is hidden unless it has visible
 * text. No click handling is set on this row.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class TwoLineProfileEntryTemplate extends AbstractTemplate {
    /**
     * Keys for template data.
     */
    public static final String TITLE_KEY = "title";
    public static final String SUBTITLE_KEY = "subtitle";
    public static final String ICON_KEY = "icon";

    @Override
    public View getView(ProfileEntry entry, Context context, View convertView, LayoutInflater inflater) {
        TwoLineEntryViewHolder viewHolder;
        if (convertView == null || !Integer.valueOf(AbstractTemplate.TWO_LINE_PROFILE_ENTRY).equals(convertView.getTag(R.id.template_id_key))) {
            convertView = inflater.inflate(R.layout.template_double_line_entry, null);

            viewHolder = new TwoLineEntryViewHolder();
            viewHolder.title = (JalbetorTextView) convertView.findViewById(R.id.entry_first_line_text);
            viewHolder.subtitle = (JalbetorTextView) convertView.findViewById(R.id.entry_second_line_text);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.entry_icon);

            convertView.setTag(viewHolder);
            convertView.setTag(R.id.template_id_key, AbstractTemplate.TWO_LINE_PROFILE_ENTRY);
        } else {
            viewHolder = (TwoLineEntryViewHolder) convertView.getTag();
        }

        String iconId = entry.getTemplateData().get(ICON_KEY);
        if (iconId != null) {
            // The icon string is parsed as an int resource id, so a non-numeric value throws
            // NumberFormatException.
            viewHolder.icon.setImageResource(Integer.valueOf(iconId));
        }

        String title = entry.getTemplateData().get(TITLE_KEY);
        if (title != null) {
            viewHolder.title.setText(title);
        }

        String subtitle = entry.getTemplateData().get(SUBTITLE_KEY);
        // The subtitle is hidden first so a recycled row never shows the last entry's subtitle; a
        // null, empty or whitespace-only value such as "  " stays hidden because trim() leaves
        // length 0.
        viewHolder.subtitle.setVisibility(View.GONE);
        if (subtitle != null && subtitle.trim().length() > 0) {
            viewHolder.subtitle.setText(subtitle);
            viewHolder.subtitle.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the three views found at inflation, so rebinding a recycled row skips findViewById.
     */
    public static class TwoLineEntryViewHolder {
        ImageView icon;
        JalbetorTextView title;
        JalbetorTextView subtitle;
    }
}
