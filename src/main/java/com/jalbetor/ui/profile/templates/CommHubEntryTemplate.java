/*
 * Shows a horizontal list of communication services for a CommHubEntry and opens the matching
 * contact profile when one is tapped. The click listener is attached once, when the row is
 * inflated, and reads the service list from whatever adapter the list holds at click time. Each
 * bind builds a fresh CommHubAdapter from the entry's sources and service data and sets it on the
 * list.
 */
package com.jalbetor.ui.profile.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.jalbetor.R;
import com.jalbetor.ui.adapters.CommHubAdapter;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.entries.CommHubEntry;
import com.jalbetor.ui.widgets.HorizontalListView;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.profile.util.ServicesUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommHubEntryTemplate extends AbstractTemplate {
    @Override
    public View getView(final ProfileEntry entry, final Context context, View convertView, LayoutInflater inflater) {
        ViewHolder viewHolder;
        if (convertView == null || !Integer.valueOf(AbstractTemplate.COMM_HUB_ENTRY).equals(convertView.getTag(R.id.template_id_key))) {
            convertView = inflater.inflate(R.layout.template_comm_hub_entry, null);

            viewHolder = new ViewHolder();
            viewHolder.commHubView = (HorizontalListView) convertView.findViewById(R.id.profile_comm_hub_list);
            // The listener captures the context of the call that inflated the row, and later binds
            // of the recycled row keep using that context.
            viewHolder.commHubView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<CommHubAdapter.ServiceData> serviceDatas = ((CommHubAdapter) parent.getAdapter()).getServiceData();
                    CommHubAdapter.ServiceData sd = serviceDatas.get(position);
                    ServicesUtils.openContactProfile(context, sd.service.serviceName, sd.service.token, sd.service.serviceUserId, sd.contactDisplayName);
                    // Analytics errors, such as a JSONException from put, are swallowed so they do
                    // not propagate out of the click handler after the profile has already been
                    // opened.
                    try {
                        MixPanelUtils.getInstance(context).trackMixPanelEvent("Profile_CommHub_Click", new JSONObject()
                                .put("ServiceName", sd.service.serviceName));
                    } catch (Exception ignore) {
                    }
                }
            });

            convertView.setTag(viewHolder);
            convertView.setTag(R.id.template_id_key, AbstractTemplate.COMM_HUB_ENTRY);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An entry of another type leaves the list with whatever adapter it already had, which on
        // a recycled row is the previous entry's data.
        if (entry instanceof CommHubEntry) {
            CommHubEntry commHubEntry = (CommHubEntry) entry;
            CommHubAdapter adapter = new CommHubAdapter(context, new ArrayList<String>());
            for (String source : commHubEntry.getSources()) {
                adapter.addSource(source);
            }
            for (CommHubAdapter.ServiceData serviceData : commHubEntry.getServiceData()) {
                adapter.addServiceData(serviceData);
            }
            viewHolder.commHubView.setAdapter(adapter);
        }

        return convertView;
    }

    public static class ViewHolder {
        HorizontalListView commHubView;
    }
}
