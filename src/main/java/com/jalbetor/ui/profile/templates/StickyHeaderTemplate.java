/*
 * Renders a section header row with a title from the template data on the profile header
 * background color. The row is inflated from profile_sticky_header or reused when tagged with
 * STICKY_HEADER_TEMPLATE.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class StickyHeaderTemplate extends AbstractTemplate {
    /**
     * Keys for template data.
     */
    public static final String TITLE_KEY = "title";

    @Override
    public View getView(final ProfileEntry entry, Context context, View convertView, LayoutInflater inflater) {
        StickyHeaderViewHolder viewHolder;

        if (convertView == null || !Integer.valueOf(AbstractTemplate.STICKY_HEADER_TEMPLATE).equals(convertView.getTag(R.id.template_id_key))) {
            convertView = inflater.inflate(R.layout.profile_sticky_header, null);

            viewHolder = new StickyHeaderViewHolder();
            viewHolder.title = (JalbetorTextView) convertView.findViewById(R.id.header_title);

            convertView.setTag(viewHolder);
            convertView.setTag(R.id.template_id_key, AbstractTemplate.STICKY_HEADER_TEMPLATE);
        } else {
            viewHolder = (StickyHeaderViewHolder) convertView.getTag();
        }

        String text = entry.getTemplateData().get(TITLE_KEY);
        // Without a title value a recycled header keeps the title it last showed.
        if (text != null) {
            viewHolder.title.setText(text);
        }

        // The background is set on every bind, not only at inflation, so any recycled header ends
        // up with the same color.
        convertView.setBackgroundColor(context.getResources().getColor(R.color.profile_header_title_background));

        return convertView;
    }

    public static class StickyHeaderViewHolder {
        JalbetorTextView title;
    }
}
