/*
 * Runs the invite-friends screen as a TabHost whose tabs each show the fragment for one invite
 * channel, email or SMS. onCreate reads the FTUE flag from the intent and asks ABTestManager for
 * the title, the tab order and whether to show one tab or all tabs. It then builds TabDescriptors
 * and hands them to the inner TabManager. TabManager creates or reattaches an
 * InviteFriendsBaseFragment on each tab change and passes it this activity's skip and send
 * listeners, so fragment buttons call back into skipInvites or inviteMarkedFriends. Every tracked
 * event gets the current tab, the selection count and the test flags added before it goes to
 * MixPanel.
 */
package com.jalbetor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.ui.adapters.InviteContactDescriptor;
import com.jalbetor.ui.widgets.JalbetorDialog;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity {

    /**
     * Intent extra key; when true the screen is part of the first-time flow, which changes the
     * title, hides the up arrow and moves on to HomeActivity after an invite finishes.
     */
    public static final String IS_FTUE = "isFTUE";

    private static final String TAG = LogUtils.makeLogTag(InviteFriendsActivity.class);

    /**
     * Tab tags; they also serve as the fragment tags in the fragment manager and are reported as
     * "Current Tab" and "First Tab".
     */
    private static final String EMAIL_TAG = "Email";
    private static final String SMS_TAG = "SMS";

    /**
     * Assigned in onCreate before any tab is added, because adding the first tab selects it and
     * TabManager.onTabChanged hands these listeners to the fragment.
     */
    private InviteFriendsBaseFragment.OnSkipListener onSkipListener;
    private InviteFriendsBaseFragment.OnSendListener onSendListener;
    private boolean isFTUE;
    private TabHost mTabHost;
    private TabManager mTabManager;
    /**
     * From the "Invite_Tabs" test; when false, only the head of tabList is added and the tab bar
     * is hidden.
     */
    private boolean hasMultipleTabs;
    /**
     * Ordered tab list; its head is the only tab in single-tab mode and is always reported as
     * "First Tab".
     */
    private LinkedList<TabDescriptor> tabList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.hasHoneycomb()) {
        }

        super.onCreate(savedInstanceState);

        // Defaults to false when the extra is absent.
        isFTUE = getIntent().getBooleanExtra(IS_FTUE, false);

        ABTestManager abTestManager = ABTestManager.getInstance(this);
        hasMultipleTabs = abTestManager.isTestEnabled("Invite_Tabs", true);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Both test branches below overwrite this value, so outside FTUE the title is always
        // invite_friends_title.
        int titleStringId = R.string.invite_friends_title;
        if (isFTUE) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // A/B test picks the FTUE title text
        if (abTestManager.isTestEnabled("FTUE_Invite_Copy", true)) {
            // Example: FTUE with "FTUE_Invite_Copy" enabled shows
            // invite_friends_invite_contacts_title; with it disabled,
            // invite_friends_verify_contacts_title.
            titleStringId = isFTUE ? R.string.invite_friends_invite_contacts_title : R.string.invite_friends_title;
   		} else {
            titleStringId = isFTUE ? R.string.invite_friends_verify_contacts_title : R.string.invite_friends_title;
        }
        getSupportActionBar().setTitle(titleStringId);

        // setup Content View
        setContentView(R.layout.activity_invites);

        // define Skip button listener
        onSkipListener = new InviteFriendsBaseFragment.OnSkipListener() {
            public void onSkipClicked(InviteFriendsBaseFragment inviteFriendsBaseFragment) {
                skipInvites();
                trackEvent("Invite_Skip_Click", null);
            }
        };

        // define Send button listener
        onSendListener = new InviteFriendsBaseFragment.OnSendListener() {
            public void onSendClicked(InviteFriendsBaseFragment inviteFriendsBaseFragment) {
                inviteFriendsBaseFragment.inviteMarkedFriends();
                trackEvent("Invite_Send_Click", null);
            }
        };

        // get Tab Host
        mTabHost = (TabHost) findViewById(R.id.invites_tabhost);
        // setup() is needed before adding tabs to a TabHost found by id rather than hosted by a
        // TabActivity.
        mTabHost.setup();
        // TabManager registers itself as the tab-change listener, so it must exist before any tab
        // is added.
        mTabManager = new TabManager(mTabHost, R.id.invites_tabcontent);

        // init list of tabs
        Bundle args = new Bundle();
        // This one Bundle is shared by every tab's fragment as its arguments; the fragment reads
        // IS_FTUE from it in onCreate.
        args.putBoolean(InviteFriendsBaseFragment.IS_FTUE, isFTUE);

        // we will sort by AB Testing Order
        tabList = getSortedTabList();

		if (hasMultipleTabs) {
			for (TabDescriptor tabDescriptor : tabList) {
				mTabManager.addTab(tabDescriptor, args);
			}
		} else {
            // Only add the first tab and hide the tab bar
			mTabManager.addTab(tabList.peek(), args);
            mTabHost.getTabWidget().setVisibility(android.view.View.GONE);
		}
		// Tracked only after the tabs exist, because trackEvent reads tabList and the current tab
		// tag.
		trackEvent("Invite_View", null);
	}

    /**
     * Builds both tab descriptors with their inflated indicator views and orders them by the
     * "SMS_Invite_Tab_First" test: when enabled, SMS comes first, otherwise email. The returned
     * list always has two entries.
     */
    private LinkedList<TabDescriptor> getSortedTabList() {
        ABTestManager abTestManager = ABTestManager.getInstance(this);

        TabDescriptor emailInviteTab =
                new TabDescriptor(EMAIL_TAG, InviteFriendsEmailFragment.class,
                    createTabView(mTabHost.getContext(), getString(R.string.invite_friends_via_email_button)));

        TabDescriptor smsInviteTab =
                new TabDescriptor(SMS_TAG, InviteFriendsSMSFragment.class,
                    createTabView(mTabHost.getContext(), getString(R.string.invite_friends_via_sms_button)));

        LinkedList<TabDescriptor> tabs = new LinkedList<TabDescriptor>();

        if (abTestManager.isTestEnabled("SMS_Invite_Tab_First", false)) {
            tabs.add(smsInviteTab);
            tabs.add(emailInviteTab);
        } else {
            tabs.add(emailInviteTab);
            tabs.add(smsInviteTab);
        }

        return tabs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for INVITE_FRIENDS_REQUEST, whatever its resultCode, ends the first-time flow
        // at HomeActivity; outside FTUE the screen stays open.
        if (requestCode == INVITE_FRIENDS_REQUEST)
            if (isFTUE)
                goToActivityScreenAndFinish(HomeActivity.class);
    }

    @Override
    protected void onInviteSuccess() {
        hideLoadProgress();
        // Uses the application context so the toast does not depend on this activity, which may
        // finish on the next line.
        Toast.makeText(JalbetorApplication.getAppContext(), R.string.invite_toast_success_text, Toast.LENGTH_SHORT).show();
        if (isFTUE)
            goToActivityScreenAndFinish(HomeActivity.class);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a confirm dialog whose message is pluralised by numFriends. OK sends the invites from
     * the fragment of the current tab, and cancel skips to HomeActivity.
     */
    private void showConfirmationDialog(int numFriends) {
        JalbetorDialog dialog = JalbetorDialogBuilder.createLightDialog(this);
        setInteractiveDialog(dialog);

        dialog.getTitle().setText(R.string.invite_dialog_confirm_title);

        // numFriends only selects the plural form; no format arguments are passed.
        String confirmDialogMessage = getResources().getQuantityString(R.plurals.invite_dialog_confirm_message, numFriends);
        dialog.getMessage().setText(confirmDialogMessage);

        dialog.getOkButton().setText(R.string.invite_dialog_confirm_ok);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // hide dialog
                hideInteractiveDialog();

                // The tab tag equals the fragment tag given in onTabChanged, so this lookup
                // returns the visible tab's fragment.
                String tag = mTabHost.getCurrentTabTag();
                InviteFriendsBaseFragment inviteFriendsBaseFragment = (InviteFriendsBaseFragment)
                        getSupportFragmentManager().findFragmentByTag(tag);
                inviteFriendsBaseFragment.inviteMarkedFriends();

                trackEvent("Invite_Confirm_Click", null);
            }
        });

        dialog.getCancelButton().setText(R.string.invite_dialog_confirm_skip);
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideInteractiveDialog();
                skipInvites();
                trackEvent("Invite_Confirm_Skip", null);
            }
        });
    }

    /**
     * Unlike a finished invite, skipping goes to HomeActivity whether or not this is FTUE.
     */
    private void skipInvites() {
        // just move to next activity screen
        Toast.makeText(JalbetorApplication.getAppContext(), R.string.invite_toast_skip_text, Toast.LENGTH_SHORT).show();
       	goToActivityScreenAndFinish(HomeActivity.class);
    }

    /**
     * Helper class that manages the tabs of a TabHost and swaps the matching
     * fragment into a container whenever the selected tab changes. Each tab
     * gets an empty dummy view as its TabHost content; the real content is the
     * fragment attached to the container.
     */
    class TabManager implements TabHost.OnTabChangeListener {
        private final TabHost mTabHost;
        private final int mContainerId;
        /**
         * Maps each tab tag to its TabInfo; onTabChanged looks the selected tab up here.
         */
        private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
        /**
         * The tab whose fragment is attached, or null before the first selection.
         */
        TabInfo mLastTab;

        final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
            /**
             * Null until the tab is first selected, unless addTab recovered a fragment with the
             * same tag from saved state.
             */
            private Fragment fragment;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * Supplies a zero-size empty View as each tab's TabHost content; the visible content is
         * the fragment in the container.
         */
        class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabManager(TabHost tabHost, int containerId) {
            mTabHost = tabHost;
            mContainerId = containerId;
            mTabHost.setOnTabChangedListener(this);
        }

        public void addTab(TabDescriptor tabDescriptor, Bundle args) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabDescriptor.tag).setIndicator(tabDescriptor.indicatorView);
            tabSpec.setContent(new DummyTabFactory(InviteFriendsActivity.this));
            // Equals tabDescriptor.tag; it keys mTabs and the fragment lookup below.
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tabDescriptor.tag, tabDescriptor.clss, args);

            // Check to see if we already have a fragment for this tab, probably
            // from a previously saved state.  If so, deactivate it, because our
            // initial state is that a tab isn't shown.
            info.fragment = getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment restored by the framework may already be attached; detaching it lets
            // onTabChanged attach only the selected tab's fragment.
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }

            mTabs.put(tag, info);
            // mTabs must hold the entry before this call, because adding the first tab selects it
            // and onTabChanged looks the tag up in mTabs.
            mTabHost.addTab(tabSpec);
        }

        public void onTabChanged(String tabId) {
            TabInfo newTab = mTabs.get(tabId);
            // Reselecting the current tab does nothing.
            if (mLastTab != newTab) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (mLastTab != null) {
                    if (mLastTab.fragment != null) {
                        ft.detach(mLastTab.fragment);
                    }
                }
                if (newTab != null) {
                    if (newTab.fragment == null) {
                        // The fragment is added under the tab tag, so later lookups by tab tag
                        // find it.
                        newTab.fragment = Fragment.instantiate(InviteFriendsActivity.this, newTab.clss.getName(), newTab.args);
                        ft.add(mContainerId, newTab.fragment, newTab.tag);
                    } else {
                        ft.attach(newTab.fragment);
                    }

                    // Listeners are set on every switch, so a fragment recovered from saved state,
                    // whose listener fields start out null, gets them too.
                    if (newTab.fragment instanceof InviteFriendsBaseFragment) {
                        InviteFriendsBaseFragment inviteFriendsBaseFragment = (InviteFriendsBaseFragment) newTab.fragment;
                        inviteFriendsBaseFragment.setOnSkipListener(onSkipListener);
                        inviteFriendsBaseFragment.setOnSendListener(onSendListener);
                    }
                }

                mLastTab = newTab;
                ft.commit();
                // Runs the transaction at once so that the fragment can be found by tag right
                // away, for example by trackEvent.
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * Uses the invite_tab layout by default.
     */
    private View createTabView(final Context context, final String text) {
        return createTabView(context, text, R.layout.invite_tab);
    }

    private View createTabView(final Context context, final String text, int layout) {
        // Inflated with no parent; the layout must contain a CoreTextView with id tab_title.
        View view = LayoutInflater.from(context).inflate(layout, null);
        CoreTextView tv = (CoreTextView) view.findViewById(R.id.tab_title);
        tv.setText(text);
        return view;
    }

    public enum InviteMode {
        viaSms,
        viaEmail
    }

    @Override
    public void onBackPressed() {
        trackEvent("Invite_NativeBack_Click", null);

        // In FTUE, starts SignUpServicesActivity with CLEAR_TOP, which removes activities above an
        // existing instance in the task; super.onBackPressed then finishes this screen.
        if (isFTUE) {
            // Restart FTUE flow on Native back press
            Intent i = new Intent(this, SignUpServicesActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            startActivity(i);
        }

        super.onBackPressed();
    }

    /**
     * Everything TabManager.addTab needs for one tab: its tag, the fragment class to create, and
     * the indicator view.
     */
    final class TabDescriptor {

        final String tag;
        final Class<?> clss;
        final View indicatorView;

        public TabDescriptor(String tag, Class<?> clss, View indicatorView) {
            this.tag = tag;
            this.clss = clss;
            this.indicatorView = indicatorView;
        }
    }

    @Override
    public void trackEvent(String eventName, JSONObject properties) {
        // A null map is replaced by a new one; a map passed by the caller gets the extra keys
        // added to it.
        if (properties == null)
            properties = new JSONObject();

        try {
            String currentTabTag = mTabHost.getCurrentTabTag();
            // If no fragment has this tag, the lookup returns null, instanceof is false, and
            // "Selected" is left out.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTabTag);

            // Add Number of Selected friends
            if (fragment instanceof InviteFriendsBaseFragment) {
                InviteFriendsBaseFragment inviteFriendsBaseFragment = (InviteFriendsBaseFragment) fragment;
                Set<InviteContactDescriptor> selection = inviteFriendsBaseFragment.getSelectedFriends();
                if (selection != null)
                    properties.put("Selected", selection.size());
            }

            // Add common properties
            properties.put("FTUE", isFTUE);
            properties.put("Multiple Tabs", hasMultipleTabs);
            properties.put("Current Tab", currentTabTag);
            // Example: with the SMS-first test enabled this is always "SMS", even when the user is
            // on the email tab.
            properties.put("First Tab", tabList.peek().tag);

        } catch (JSONException e) {
        }

        // Sent even if a put failed, with whatever properties were added before the failure.
        MixPanelUtils.getInstance(this).trackMixPanelEvent(eventName, properties);
    }
}
