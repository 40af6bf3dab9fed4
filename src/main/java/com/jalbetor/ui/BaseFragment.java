/*
 * Common base for the app's fragments, reached by hosts through OnBackPressedListener and
 * OnClickActionBarMenuListener. Back finishes the host activity. The action-bar menu dispatches on
 * the clicked view's id to add a contact, open SettingsActivity or send feedback. Subclasses call
 * onInviteBarButtonClick to log the tab title and open InviteFriendsActivity.
 */
package com.jalbetor.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class BaseFragment extends Fragment implements OnClickActionBarMenuListener, OnBackPressedListener {

    @Override
    public void onBackPressed() {
        // With no activity the fragment is detached, so there is nothing to finish.
        if(getActivity() !=null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClickActionBarMenu(View v) {
        // Ids matching no branch do nothing. An exception from any branch is logged instead of
        // being thrown back to the menu click.
        try {
            final int resId = v.getId();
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
            Log.e("BaseFragment", "Action bar menu action failed", ex);
        }
    }

    /**
     * A JSONException leaves the props without the Tab key, but the event is still sent and the
     * invite screen still opens.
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
