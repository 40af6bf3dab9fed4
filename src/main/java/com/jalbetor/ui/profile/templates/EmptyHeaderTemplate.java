/*
 * Produces a full-width, zero-height placeholder row that carries only the template id tag and no
 * view holder.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;

public class EmptyHeaderTemplate extends AbstractTemplate {
    @Override
    public View getView(final ProfileEntry entry, Context context, View convertView, LayoutInflater inflater) {
        // A reused placeholder needs no rebinding because it shows nothing from the entry, so it
        // is returned as is.
        if (convertView == null || !Integer.valueOf(AbstractTemplate.EMPTY_HEADER_TEMPLATE).equals(convertView.getTag(R.id.template_id_key))) {
            convertView = new View(context);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            convertView.setTag(R.id.template_id_key, AbstractTemplate.EMPTY_HEADER_TEMPLATE);
        }
        return convertView;
    }
}
