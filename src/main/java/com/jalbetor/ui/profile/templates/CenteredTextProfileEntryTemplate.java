/*
 * Renders an entry's single text value in a centered text layout, reusing a recycled row only when
 * its id tag shows this template built it.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class CenteredTextProfileEntryTemplate extends AbstractTemplate {
    /**
     * Keys for template data.
     */
    public static final String TEXT_KEY = "text";

    @Override
    public View getView(final ProfileEntry entry, Context context, View convertView, LayoutInflater inflater) {
        CenteredTextProfileEntryTemplate.CenteredTextEntryViewHolder viewHolder;
        // A row built by another template has a different holder in its default tag, so it is
        // never cast here; a fresh layout is inflated instead.
        if (convertView == null || !Integer.valueOf(AbstractTemplate.CENTERED_TEXT_ENTRY).equals(convertView.getTag(R.id.template_id_key))) {
            convertView = inflater.inflate(R.layout.template_centered_text_entry, null);

            viewHolder = new CenteredTextProfileEntryTemplate.CenteredTextEntryViewHolder();
            viewHolder.text = (JalbetorTextView) convertView.findViewById(R.id.message_text);

            convertView.setTag(viewHolder);
            convertView.setTag(R.id.template_id_key, AbstractTemplate.CENTERED_TEXT_ENTRY);
        } else {
            viewHolder = (CenteredTextProfileEntryTemplate.CenteredTextEntryViewHolder) convertView.getTag();
        }

        String text = entry.getTemplateData().get(TEXT_KEY);
        // With no text value the TextView is left unchanged, so a recycled row keeps the text of
        // the entry it last showed.
        if (text != null) {
            viewHolder.text.setText(text);
        }

        return convertView;
    }

    public static class CenteredTextEntryViewHolder {
        JalbetorTextView text;
    }
}
