/*
 * Binds one text value into a left-aligned text layout, following the same inflate-or-reuse steps
 * keyed on R.id.template_id_key as the other templates.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class LeftAlignedTextEntryTemplate extends AbstractTemplate {
    /**
     * Keys for template data.
     */
    public static final String TEXT_KEY = "text";

    @Override
    public View getView(final ProfileEntry entry, Context context, View convertView, LayoutInflater inflater) {
        LeftAlignedTextEntryTemplate.ViewHolder viewHolder;
        if (convertView == null || !Integer.valueOf(AbstractTemplate.LEFT_ALLIGNED_TEXT_ENTRY).equals(convertView.getTag(R.id.template_id_key))) {
            convertView = inflater.inflate(R.layout.template_left_aligned_text_only_entry, null);

            viewHolder = new LeftAlignedTextEntryTemplate.ViewHolder();
            viewHolder.text = (JalbetorTextView) convertView.findViewById(R.id.message_text);

            // The holder goes in the default tag and the id in the keyed tag; the reuse branch
            // depends on both being set together on the same view.
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.template_id_key, AbstractTemplate.LEFT_ALLIGNED_TEXT_ENTRY);
        } else {
            viewHolder = (LeftAlignedTextEntryTemplate.ViewHolder) convertView.getTag();
        }

        String text = entry.getTemplateData().get(TEXT_KEY);
        // A missing text value leaves the previous text in place on a recycled row.
        if (text != null) {
            viewHolder.text.setText(text);
        }

        return convertView;
    }

    public static class ViewHolder {
        JalbetorTextView text;
    }
}
