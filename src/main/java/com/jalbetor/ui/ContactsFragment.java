/*
 * Hosts a two-tab contacts screen (address book and lists) and a sync-progress banner above it.
 * The nested TabManager, built in onCreateView, registers itself as the TabHost's listener. It
 * swaps child fragments in the tab content container, logs tab-switch analytics, then forwards
 * each change back to this fragment, which updates the center button's icon and click handler.
 * Menu clicks, activity results and back presses go to the child fragment whose tag matches the
 * current tab. The banner is redrawn from JalbetorApplication's sync status on attach, on resume
 * and whenever the upload-info broadcast arrives while attached.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalbetor.R;
import com.jalbetor.ui.listeners.OnBackPressedListener;
import com.jalbetor.ui.listeners.OnClickActionBarCenterButtonListener;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;

import java.util.HashMap;
import java.util.Locale;

public class ContactsFragment extends BaseFragment implements OnTabChangeListener {

    private final String TAG = LogUtils.makeLogTag(ContactsFragment.class);
    private TabHost mTabHost;
    private TabManager mTabManager;
    /**
     * These tags name the tabs and also the child fragments, because TabManager adds each fragment
     * under its tab's tag; that is what lets findFragmentByTag(getCurrentTabTag()) locate the
     * visible child.
     */
    public static final String TAB_ADDRESS_BOOK = "tab_address_book";
    public static final String TAB_LISTS = "tab_lists";

    private LinearLayout progressLayout;
    private JalbetorTextView sync_message_text;
    private JalbetorTextView sync_message_percent;
    private JalbetorTextView sync_message_step;
    private ImageButton actionBarCenterButton;

    /**
     * Kept so onDetach unregisters from the same activity the receiver was registered on; stays
     * null until the first onAttach.
     */
    private Activity myActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the options menu callbacks below, including onOptionsItemSelected, would
        // not be delivered to this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_contacts_tabs, container, false);

        mTabHost = (TabHost)root.findViewById(R.id.contacts_tabhost);
        // A TabHost found by id must be set up before any tab is added, or addTab fails.
        mTabHost.setup();

        // Set contacts synchrony information layout 
        progressLayout = (LinearLayout)root.findViewById(R.id.synch_message);
        sync_message_text = (JalbetorTextView)root.findViewById(R.id.synch_message_text);
        sync_message_percent = (JalbetorTextView)root.findViewById(R.id.synch_message_percent);
        sync_message_step = (JalbetorTextView)root.findViewById(R.id.synch_message_step);
        actionBarCenterButton = (ImageButton)root.findViewById(R.id.fake_bar_add_contact_button);

        // The constructor installs TabManager as the TabHost listener, so it has to exist before
        // the addTab calls. This fragment is passed twice: as the owner of the child fragment
        // manager and as the listener that gets tab changes forwarded.
        mTabManager = new TabManager(getSherlockActivity(), this, mTabHost, R.id.contacts_tabcontent, this);     

        // Adding the first tab to an empty TabHost makes it current and fires onTabChanged.
        // TabManager therefore creates AddressBookFragment right here, skips tracking because no
        // tab was shown before, and this fragment sets the add icon on the center button.
        mTabManager.addTab(mTabHost.newTabSpec(TAB_ADDRESS_BOOK).setIndicator(createTabView(mTabHost.getContext(), getSherlockActivity().getString(R.string.tab_address_book).toUpperCase(Locale.US))),
                AddressBookFragment.class, null);

        mTabManager.addTab(mTabHost.newTabSpec(TAB_LISTS).setIndicator(createTabView(mTabHost.getContext(), getSherlockActivity().getString(R.string.tab_lists).toUpperCase(Locale.US))),
                ListsFragment.class, null);              

        return root;
    }

    @Override
    public void onClickActionBarMenu(View v) {
        // Guards against calls while detached or before onCreateView has bound mTabHost; in those
        // cases the click is ignored.
        if (isAdded() && getChildFragmentManager() != null && mTabHost != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
            if (fragment != null) {
                // BaseFragment and BaseListFragment are handled as separate types; a child of any
                // other type gets no menu click.
                if (fragment instanceof BaseFragment) {
                    BaseFragment f = (BaseFragment) fragment;
                    f.onClickActionBarMenu(v);
                } else if (fragment instanceof BaseListFragment) {
                    BaseListFragment f = (BaseListFragment) fragment;
                    f.onClickActionBarMenu(v);
                }
            }
        }
    }

    /**
     * Inflated with no parent, so the tab view takes the label text as given; callers uppercase it
     * with Locale.US so the result does not depend on the device locale.
     */
    private static View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab, null);

        JalbetorTextView tv = (JalbetorTextView) view.findViewById(R.id.tab_title);
        tv.setText(text);

        return view;
    }	

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception here, for example mTabHost still null because the view was never created,
        // is swallowed and the result is dropped.
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Only the child of the currently selected tab receives the result; a hidden tab's
            // fragment does not.
            final Fragment f = getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }

        } catch (final Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each known item logs its own analytics event before acting; for the submenu id only the
        // event is logged.
        final int id = item.getItemId();
        if (id == R.id.menu_settings) {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Quick_Menu_Settings_Click", null);
            final Intent intent = new Intent(getSherlockActivity(), SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_add_contact) {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Quick_AddContact_Click", null);
            try {
                // If no activity can handle what PhoneUtils.addNewContact starts, an alert dialog
                // is shown instead of crashing.
                PhoneUtils.addNewContact(getActivity());
            } catch (ActivityNotFoundException e) {
                JalbetorCentral.getInstance().onCreateDialog(getSherlockActivity(), "", getString(R.string.native_contacts_disabled), getString(R.string.dialog_alert_capitalized_ok));
            }
        } else if (id == R.id.menu_search) {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Quick_ActionBar_Search_Click", null);
            final Intent intent = new Intent(getSherlockActivity(), SearchContactsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_invite_friends) {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Quick_Menu_Invite_Click", null);
            final Intent intent = new Intent(getSherlockActivity(), InviteFriendsActivity.class);
            // Tells InviteFriendsActivity which screen to treat as its parent, using
            // HomeActivity's class name.
            intent.putExtra("parent_activity", HomeActivity.class.getName()); // Pass the parent activity of this screen
            startActivity(intent);
        } else if (id == R.id.menu_send_feedback) {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Quick_Menu_Feedback_Click",null);
            EmailUtils.sendFeedback(getSherlockActivity(), 0);
        } else if (id == R.id.submenu) {
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Quick_Menu_Click", null);
        }
        // The superclass result is returned even when a branch above handled the item.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        try {
            // A child implementing OnBackPressedListener takes over the back press entirely;
            // otherwise BaseFragment's default runs. Any exception is swallowed.
            final Fragment fragment = getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
            if (fragment != null && fragment instanceof OnBackPressedListener) {
                OnBackPressedListener onBackPressedListener = (OnBackPressedListener)fragment;
                onBackPressedListener.onBackPressed();
            } else  {
                super.onBackPressed();
            }        
        } catch (Exception e) {}
    }

    /**
     * The broadcast's contents are ignored; the banner state is read again from
     * JalbetorApplication.
     */
    private BroadcastReceiver oSyncMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's contents are ignored; the banner state is read again from
            // JalbetorApplication.
            updateMessage();
        }
    };

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered on every attach and paired with the unregister in onDetach, so each
        // attach/detach cycle leaves one registration at most.
        activity.registerReceiver(oSyncMessageReceiver, new IntentFilter("com.jalbetor.UPLOAD_INFO"));
        myActivity = activity;
        // On a first attach the views are not bound yet, so this call changes nothing; onResume
        // redraws once the view exists.
        updateMessage();

    }

    public void onDetach() {
        super.onDetach();
        if (myActivity != null) {
            myActivity.unregisterReceiver(oSyncMessageReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessage();
    }

    /* (non-Javadoc)
     * Set UI components to show information related to contacts contrl and synch messagess.
     */
    private void updateMessage() {
        // progressLayout is null until onCreateView, so broadcasts received before then are
        // ignored.
        if (progressLayout != null) {
            // Everything is hidden first, so any step value not handled below leaves the banner
            // hidden; for example step 0 shows nothing.
            sync_message_percent.setVisibility(View.GONE);
            sync_message_step.setVisibility(View.GONE);
            sync_message_text.setVisibility(View.GONE);

            progressLayout.setVisibility(View.GONE);

            // Step -1 shows only the text. Steps 1 and 2 add a percent and a step counter out of
            // 3; step 3 shows the counter but no percent. For step 2 the step string is formatted
            // with 2 and "3".
            switch (JalbetorApplication.getStatusSyncStep()) {
            case -1:
                sync_message_text.setText(JalbetorApplication.getStatusSyncText());
                sync_message_percent.setVisibility(View.GONE);
                sync_message_step.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);	
                sync_message_text.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                sync_message_text.setText(JalbetorApplication.getStatusSyncText());
                sync_message_percent.setText(String.format(getString(R.string.synchronizing_contacts_percent),JalbetorApplication.getStatusSyncPercent()));
                sync_message_step.setText(String.format(getString(R.string.synchronizing_contacts_step),JalbetorApplication.getStatusSyncStep(),"3"));
                sync_message_percent.setVisibility(View.VISIBLE);
                sync_message_step.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);	
                sync_message_text.setVisibility(View.VISIBLE);
                break;
            case 3:
                sync_message_text.setText(JalbetorApplication.getStatusSyncText());
                sync_message_step.setText(String.format(getString(R.string.synchronizing_contacts_step),JalbetorApplication.getStatusSyncStep(),"3"));
                sync_message_percent.setVisibility(View.GONE);
                sync_message_step.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);	
                sync_message_text.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // The icon changes only for the two known tags; for any other tag the previous icon stays.
        if (TAB_ADDRESS_BOOK.equals(tabId)) {
            actionBarCenterButton.setImageResource(R.drawable.ic_action_add);	
        } else if (TAB_LISTS.equals(tabId)) {
            actionBarCenterButton.setImageResource(R.drawable.ic_action_lists);	
        }

        // The listener is replaced on every tab change and reads the current tab at click time, so
        // it always targets the child that is visible when clicked.
        actionBarCenterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Fragment f = getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                if (f != null && f instanceof OnClickActionBarCenterButtonListener) {
                    OnClickActionBarCenterButtonListener listener = (OnClickActionBarCenterButtonListener) f;
                    listener.onClickActionBarCenterButton(v);
                }
            }
        });
    }

    /**
     * Helper class that manages the tabs of a TabHost by showing and hiding child fragments.
     * Each tab gets an empty dummy view as its content, and the TabManager swaps the matching
     * fragment into the container whenever the selected tab changes.
     */
    public static class TabManager implements TabHost.OnTabChangeListener {

        /**
         * Keyed by tab tag, which is the same string used as the child fragment's tag.
         */
        private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
        /**
         * Null until the first tab change; onTabChanged uses this to skip analytics for the
         * initial selection.
         */
        TabInfo mLastTab;
        private final TabHost mTabHost;
        private final int mContainerId;
        Context mContext;
        private final Fragment mFragment;
        private OnTabChangeListener onTabChangeListener;

        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
            /**
             * Created lazily on the first selection of the tab, or recovered from saved state in
             * addTab.
             */
            private Fragment fragment;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * TabHost needs a content view for each tab; this supplies an empty one, while the real
         * content is the fragment placed in mContainerId.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabManager(Context ctx, Fragment fragment, TabHost tabHost, int containerId, OnTabChangeListener onTabChangeListener) {
            mContext = ctx;
            mFragment = fragment;
            mTabHost = tabHost;
            mContainerId = containerId;
            
            this.onTabChangeListener = onTabChangeListener;

            // Replaces any listener already set on the TabHost, which is why changes are forwarded
            // to onTabChangeListener manually.
            mTabHost.setOnTabChangedListener(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);

            // Check to see if we already have a fragment for this tab, probably
            // from a previously saved state.  If so, deactivate it, because our
            // initial state is that a tab isn't shown.
            info.fragment = mFragment.getChildFragmentManager().findFragmentByTag(tag);
            // A restored fragment that is already detached is left as it is; any other is hidden
            // so that only a selection shows it.
            if (info.fragment != null && !info.fragment.isDetached()) {
                mFragment.getChildFragmentManager().beginTransaction().hide(info.fragment).commit();
            }

            // The tab info must be stored before mTabHost.addTab, because adding the first tab
            // fires onTabChanged, which looks the tab up in mTabs.
            mTabs.put(tag, info);
            mTabHost.addTab(tabSpec);
        }

        @Override
        public void onTabChanged(String tabId) {

            // Skipped for the first selection, so only user-driven switches are logged.
            if (mLastTab != null) {
                trackTabChange(tabId);        
            }
            
            
            // An unknown tabId gives null: the last tab is hidden, no fragment is shown, and
            // mLastTab becomes null.
            TabInfo newTab = mTabs.get(tabId);
            // Reselecting the current tab runs no transaction, but the listener below is still
            // notified.
            if (mLastTab != newTab) {
                FragmentTransaction ft = mFragment.getChildFragmentManager().beginTransaction();
                
                if (mLastTab != null) {      
                    if (mLastTab.fragment != null) {
                        ft.hide(mLastTab.fragment);
                    }
                }
                if (newTab != null) {
                    if (newTab.fragment == null) {
                        // The fragment is created with the tab's arguments and added under the tab
                        // tag, so later lookups by the current tab tag find it.
                        newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                        ft.add(mContainerId, newTab.fragment, newTab.tag);
                    } else {
                        ft.show(newTab.fragment);
                    }
                }

                mLastTab = newTab;
                // The commit is queued rather than run at once, so the new fragment is not
                // attached when this method returns.
                ft.commit();

            }
            
            // Must call listener manually because this manager is the TabHost's listener
            if (onTabChangeListener != null) {
                onTabChangeListener.onTabChanged(tabId);
            }
            
        }

        /**
         * Logs one event per known tab tag; any other tag returns without logging.
         */
        private void trackTabChange(String tabId) {
            String event = null;            
            if (TAB_ADDRESS_BOOK.equals(tabId)) {
                event = "Tab_Contacts_AddressBook_Click";
            } else if (TAB_LISTS.equals(tabId)) {
                event = "Tab_Contacts_Lists_Click";
            } else {
                // Track only Address Book and Lists tabs click
                return;
            }
            MixPanelUtils.getInstance(mContext).trackMixPanelEvent(event, null);
        }


    }

}
