/*
 * Renders an icon, a title and a text button whose label comes from the template data, and passes
 * button taps to the entry's onClick. Each bind reads three optional keys; an absent key leaves
 * that widget as it was, which on a recycled row means the previous entry's value. The listener is
 * reassigned on each call so taps reach the current entry.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorButton;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class OneLineButtonProfileEntryTemplate extends AbstractTemplate {
    /**
     * Keys for template data.
     */
    public static final String TITLE_KEY = "title";
    public static final String BUTTON_TITLE_KEY = "button_title";
    public static final String ICON_KEY = "icon";

    @Override
    public View getView(final ProfileEntry entry, Context context, View convertView, LayoutInflater inflater) {
        OneLineEntryViewHolder viewHolder;
        // Reuse requires this template's id tag. It guarantees the default tag is this class's
        // OneLineEntryViewHolder, whose button is a JalbetorButton.
        if (convertView == null || !Integer.valueOf(AbstractTemplate.ONE_LINE_BUTTON_PROFILE_ENTRY).equals(convertView.getTag(R.id.template_id_key))) {
            convertView = inflater.inflate(R.layout.template_one_line_button_entry, null);

            viewHolder = new OneLineEntryViewHolder();
            viewHolder.title = (JalbetorTextView) convertView.findViewById(R.id.entry_text);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.entry_icon);
            viewHolder.button = (JalbetorButton) convertView.findViewById(R.id.entry_button);


            convertView.setTag(viewHolder);
            convertView.setTag(R.id.template_id_key, AbstractTemplate.ONE_LINE_BUTTON_PROFILE_ENTRY);
        } else {
            viewHolder = (OneLineEntryViewHolder) convertView.getTag();
        }

        String iconId = entry.getTemplateData().get(ICON_KEY);
        if (iconId != null) {
            // The icon string must parse as an int resource id; for example "42" becomes 42, while
            // an empty or non-numeric string throws NumberFormatException out of getView.
            viewHolder.icon.setImageResource(Integer.valueOf(iconId));
        }

        String title = entry.getTemplateData().get(TITLE_KEY);
        if (title != null) {
            viewHolder.title.setText(title);
        }

        String buttonTitle = entry.getTemplateData().get(BUTTON_TITLE_KEY);
        if (buttonTitle != null) {
            // A missing button_title keeps the label from the layout or from the last entry bound
            // to this row.
            viewHolder.button.setText(buttonTitle);
        }

        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's own context is passed on, not the context argument given to
                // getView.
                entry.onClick(v.getContext(), v);
            }
        });

        return convertView;
    }

    public static class OneLineEntryViewHolder {
        ImageView icon;
        JalbetorTextView title;
        JalbetorButton button;
    }
}
