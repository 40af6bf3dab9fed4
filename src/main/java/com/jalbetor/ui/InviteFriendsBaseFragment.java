/*
 * Base list fragment for one invite channel: subclasses supply the adapter, the current selection
 * and the sending logic. This class keeps the FTUE flag across recreation and passes button clicks
 * to listeners set by the host activity. Subclasses pass their views to setListView,
 * setSendInvitesButton and setSkipButton, and a click does nothing while its listener is null.
 */
package com.jalbetor.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jalbetor.io.model.InviteDescriptor;
import com.jalbetor.ui.adapters.InviteContactDescriptor;

import java.util.Set;

public abstract class InviteFriendsBaseFragment extends ListFragment {

    /**
     * Same key string as the host activity's IS_FTUE, which the host puts in the fragment
     * arguments.
     */
    public static final String IS_FTUE = "isFTUE";

    protected Button sendInvitesButton;

    protected Button skipButton;

    protected OnSkipListener onSkipListener;

    protected OnSendListener onSendListener;

    protected boolean isFTUE;

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        this.onSkipListener = onSkipListener;
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Saved state takes precedence over the arguments, so a recreated fragment reads the flag
        // written in onSaveInstanceState; with neither present, isFTUE stays false.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;

        if (args != null) {
            isFTUE = args.getBoolean(IS_FTUE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_FTUE, isFTUE);
    }

    protected abstract BaseAdapter getAdapter();

    /**
     * Multiple-choice mode lets several contacts be checked at once; getAdapter is called here, so
     * the subclass adapter must be ready first.
     */
    protected void setListView(ListView listView) {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFocusable(false);
        listView.setScrollingCacheEnabled(true);
        listView.setAdapter(getAdapter());
    }

    protected void setSendInvitesButton(Button sendInvitesButton) {
        this.sendInvitesButton = sendInvitesButton;
        this.sendInvitesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host sets the listeners only when it switches tabs, so a click before that
                // is ignored.
                if (InviteFriendsBaseFragment.this.onSendListener != null)
                    InviteFriendsBaseFragment.this.onSendListener.onSendClicked(InviteFriendsBaseFragment.this);
            }
        });

    }

    protected void setSkipButton(Button skipButton) {
        this.skipButton = skipButton;
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (InviteFriendsBaseFragment.this.onSkipListener != null)
                    InviteFriendsBaseFragment.this.onSkipListener.onSkipClicked(InviteFriendsBaseFragment.this);
            }
        });
    }


    /**
     * The host's trackEvent accepts null here and then leaves out the selection count.
     */
    public abstract Set<InviteContactDescriptor> getSelectedFriends();

    /**
     * The host calls this from the send button and the confirm dialog and ignores the returned
     * InviteDescriptor.
     */
    public abstract InviteDescriptor inviteMarkedFriends();

    public interface OnSkipListener {
        void onSkipClicked(InviteFriendsBaseFragment inviteFriendsBaseFragment);
    }

    public interface OnSendListener {
        void onSendClicked(InviteFriendsBaseFragment inviteFriendsBaseFragment);
    }

}
