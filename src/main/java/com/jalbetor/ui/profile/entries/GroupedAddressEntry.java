/*
 * Stands for a contact's addresses as one two-line row that shows a single address, plus a "view
 * more" subtitle counting the rest. A tap not consumed by expansion either hands off to the
 * GroupedEntryClickListener with the address group key, when the group has several addresses, or
 * opens the lone address in whatever app handles its map URI. If no app handles it, an error
 * dialog appears. The stored constructor context is used only for resource lookups in
 * getTemplateData.
 */
package com.jalbetor.ui.profile.entries;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.model.contact.Address;
import com.jalbetor.io.model.contact.types.AddressType;
import com.jalbetor.ui.profile.GroupedEntryClickListener;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.profile.templates.AbstractTemplate;
import com.jalbetor.ui.profile.headers.BasicInformationHeader;
import com.jalbetor.util.MixPanelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupedAddressEntry extends BaseEntry {

    private Address address;
    private GroupedEntryClickListener parent;
    /**
     * Number of addresses this row stands for; 1 or less means the row shows and opens its own
     * address.
     */
    private int groupSize;
    private Context context;

    public GroupedAddressEntry(Context aContext, Address aAddress, int aGroupSize, GroupedEntryClickListener aParent) {
        address = aAddress;
        groupSize = aGroupSize;
        parent = aParent;
        context = aContext;
    }

    @Override
    public int getTemplateId() {
        return AbstractTemplate.TWO_LINE_PROFILE_ENTRY;
    }

    @Override
    public int getEntryIcon() {
        return R.drawable.ic_entries_location_blue;
    }

    @Override
    public Integer getPriority() {
        return ProfileEntry.PRIORITY_ADDRESS_ENTRY;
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
        return true;
    }

    @Override
    public boolean hasLongClickAction() {
        return false;
    }

    @Override
    public void onClick(Context context, View aView) {
        if (!expandEntryViewIfNeeded(aView)) {
            if (groupSize > 1) {
                // Passes GROUP_TYPE so the listener knows which group the tap belongs to.
                parent.onGroupedEntryClick(GroupedAddressEntry.GROUP_TYPE);
            } else {
                // getAddressForMap must yield a URI string; an empty or null result makes the tap
                // do nothing.
                String addressFormatted = address == null ? "" : address.getAddressForMap();
                if (addressFormatted != null && !"".equals(addressFormatted)) {
                    try {
                        // ACTION_VIEW with the address URI lets the system pick a handler; the
                        // onClick parameter context, not the stored field, starts it.
                        Intent it = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(addressFormatted));
                        context.startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        JalbetorDialogBuilder
                                .createDialog(
                                        context,
                                        context.getString(R.string.login_alert_title_error),
                                        context.getString(R.string.dialog_alert_error_location),
                                        context.getString(R.string.dialog_alert_capitalized_ok));
                    }
                }
            }
        }
    }

    @Override
    public void onLongClick(Context context, int viewId) {
    }

    @Override
    public Map<String, String> getTemplateData() {
        Map<String, String> values = null;

        if (address != null) {
            String addressFormatted = address == null ? "" : address.getFormattedAddress();
            String type = "";
            if (address.type != null && address.type != AddressType.other) {
                type = address.type.toString();
            }

            values = new HashMap<String, String>();
            values.put("title", addressFormatted);
            // The count excludes the shown address, so a group of 4 reads as 3 more; a single
            // address shows its type instead, blank for null or other.
            values.put("subtitle", groupSize > 1 ? String.format(context.getResources().getString(R.string.grouped_entries_view_more), groupSize - 1)
                    : type);
            values.put("icon", String.valueOf(getEntryIcon()));

        }

        // Null when address is null, so callers get no map for a missing model.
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
            properties.put("Info_Type", "Address");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        MixPanelUtils.getInstance(context).trackMixPanelEvent(
                "Profile_BasicInfo_Click", properties);
    }

    /**
     * Key sent to the listener to identify the address group.
     */
    public static final String GROUP_TYPE = "group_type_address";
}
