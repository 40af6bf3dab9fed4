/*
 * Shows an icon beside up to three text lines, hiding each line whose value is absent, and routes
 * taps on the description area or the icon area to the entry's onClick. Its holder type is named
 * TwoLineEntryViewHolder but carries all three lines plus the two clickable layouts. Both
 * listeners are replaced on each bind so a recycled row reports taps for the entry it currently
 * shows.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;

public class ThreeLineProfileEntryTemplate extends AbstractTemplate {
    /**
     * Keys for template data.
     */
    public static final String FIRST_LINE_KEY = "first_line";
    public static final String SECOND_LINE_KEY = "second_line";
    public static final String THIRD_LINE_KEY = "third_line";
    public static final String ICON_KEY = "icon";

    @Override
    public View getView(final ProfileEntry entry, Context context, View convertView, LayoutInflater inflater) {
        TwoLineEntryViewHolder viewHolder;
        if (convertView == null || !Integer.valueOf(AbstractTemplate.THREE_LINE_PROFILE_ENTRY).equals(convertView.getTag(R.id.template_id_key))) {
            convertView = inflater.inflate(R.layout.template_three_line_entry, null);

            // This nested TwoLineEntryViewHolder belongs to this class and differs from the one in
            // TwoLineProfileEntryTemplate; the id tag keeps the two from being mixed up on reuse.
            viewHolder = new TwoLineEntryViewHolder();
            viewHolder.firstLine = (JalbetorTextView) convertView.findViewById(R.id.entry_text);
            viewHolder.secondLine = (JalbetorTextView) convertView.findViewById(R.id.entry_second_line_text);
            viewHolder.thirdLine = (JalbetorTextView) convertView.findViewById(R.id.entry_third_line_text);
            viewHolder.entryDescriptionLayout = convertView.findViewById(R.id.entry_description_layout);
            viewHolder.entryIconLayout = convertView.findViewById(R.id.entry_icon_layout);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.entry_icon);

            convertView.setTag(viewHolder);
            convertView.setTag(R.id.template_id_key, AbstractTemplate.THREE_LINE_PROFILE_ENTRY);
        } else {
            viewHolder = (TwoLineEntryViewHolder) convertView.getTag();
        }

        // A missing icon key leaves the previous icon on a recycled row, unlike the text lines,
        // which are reset below.
        String iconId = entry.getTemplateData().get(ICON_KEY);
        if (iconId != null) {
            viewHolder.icon.setImageResource(Integer.valueOf(iconId));
        }

        String firstLine = entry.getTemplateData().get(FIRST_LINE_KEY);
        // Hiding first and showing only when a value exists resets lines left visible by the row's
        // previous entry; for example, an entry with only first_line shows one line with the other
        // two GONE.
        viewHolder.firstLine.setVisibility(View.GONE);
        if (firstLine != null) {
            viewHolder.firstLine.setText(firstLine);
            viewHolder.firstLine.setVisibility(View.VISIBLE);
        }

        String secondLine = entry.getTemplateData().get(SECOND_LINE_KEY);
        viewHolder.secondLine.setVisibility(View.GONE);
        if (secondLine != null) {
            viewHolder.secondLine.setText(secondLine);
            viewHolder.secondLine.setVisibility(View.VISIBLE);
        }

        String thirdLine = entry.getTemplateData().get(THIRD_LINE_KEY);
        viewHolder.thirdLine.setVisibility(View.GONE);
        if (thirdLine != null) {
            viewHolder.thirdLine.setText(thirdLine);
            viewHolder.thirdLine.setVisibility(View.VISIBLE);
        }

        // Both areas call the same entry.onClick, each passing its own layout as v, so the entry
        // receives whichever area was tapped.
        viewHolder.entryDescriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry.onClick(v.getContext(), v);
            }
        });

        viewHolder.entryIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry.onClick(v.getContext(), v);
            }
        });


        return convertView;
    }

    public static class TwoLineEntryViewHolder {
        View entryDescriptionLayout;
        View entryIconLayout;
        ImageView icon;
        JalbetorTextView firstLine;
        JalbetorTextView secondLine;
        JalbetorTextView thirdLine;
    }
}
