/*
 * Gives ListFragment subclasses the same shared behaviour as BaseFragment. Back finishes the host
 * activity. The action-bar menu dispatches on the view id to add a contact, open SettingsActivity
 * or send feedback. onInviteBarButtonClick logs the tab title and opens InviteFriendsActivity.
 */
package com.jalbetor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.ui.listeners.OnBackPressedListener;
import com.jalbetor.ui.listeners.OnClickActionBarMenuListener;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseListFragment extends ListFragment implements OnClickActionBarMenuListener, OnBackPressedListener {

    @Override
    public void onBackPressed() {
        if(getActivity() !=null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClickActionBarMenu(View v) {
        try {
            final int resId = v.getId();
            // An ActivityNotFoundException from adding a contact becomes a dialog. Other
            // exceptions fall to the outer catch, which prints the stack trace instead of logging
            // it.
            if (resId == R.id.item_add_contact) {
                try {
                    PhoneUtils.addNewContact(v.getContext());
                } catch (ActivityNotFoundException ex) {
                    JalbetorDialogBuilder.createDialog(getActivity(), null, v.getContext().getString(R.string.native_contacts_disabled), v.getContext().getString(R.string.dialog_alert_capitalized_ok));
                }
            } else if (resId == R.id.item_settings) {
                Intent intent = new Intent(v.getContext(), SettingsActivity.class);
                startActivity(intent);
            } else if (resId == R.id.item_feedback) {
                EmailUtils.sendFeedback(v.getContext(),0);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The event is tracked and the activity started even when putting the Tab key fails.
     */
    protected void onInviteBarButtonClick(String tabTitle) {
        JSONObject props = new JSONObject();
        try {
            props.put("Tab", tabTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Invite_Icon_Clicked", props);

        Intent intent = new Intent(getActivity(), InviteFriendsActivity.class);
        startActivity(intent);
    }
}
