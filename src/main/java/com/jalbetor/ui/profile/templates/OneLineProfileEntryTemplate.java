/*
 * Shows an icon and one line of title text for an entry, inflating a new row unless the recycled
 * one carries this template's id tag. Both values are optional keys in the entry's template data,
 * and no click handling is attached here.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class OneLineProfileEntryTemplate extends AbstractTemplate {
    /**
     * Keys for template data.
     */
    public static final String TITLE_KEY = "title";
    public static final String ICON_KEY = "icon";

    @Override
    public View getView(ProfileEntry entry, Context context, View convertView, LayoutInflater inflater) {
        OneLineEntryViewHolder viewHolder;
        // The id-tag check guarantees the default tag holds this class's OneLineEntryViewHolder
        // before the cast in the else branch.
        if (convertView == null || !Integer.valueOf(AbstractTemplate.ONE_LINE_PROFILE_ENTRY).equals(convertView.getTag(R.id.template_id_key))) {
            convertView = inflater.inflate(R.layout.template_one_line_entry, null);

            viewHolder = new OneLineEntryViewHolder();
            viewHolder.title = (JalbetorTextView) convertView.findViewById(R.id.entry_text);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.entry_icon);

            convertView.setTag(viewHolder);
            convertView.setTag(R.id.template_id_key, AbstractTemplate.ONE_LINE_PROFILE_ENTRY);
        } else {
            viewHolder = (OneLineEntryViewHolder) convertView.getTag();
        }

        String iconId = entry.getTemplateData().get(ICON_KEY);
        if (iconId != null) {
            // The icon value is a drawable id held as a decimal string; a value that does not
            // parse throws NumberFormatException.
            viewHolder.icon.setImageResource(Integer.valueOf(iconId));
        }

        String title = entry.getTemplateData().get(TITLE_KEY);
        if (title != null) {
            viewHolder.title.setText(title);
        }

        return convertView;
    }

    public static class OneLineEntryViewHolder {
        ImageView icon;
        JalbetorTextView title;
    }
}
