/*
 * Shows a paged list of updates in a ListView, loaded through DataApi loaders and refreshed on
 * resume, on contact content changes, on sync broadcasts and when the list is scrolled to its end.
 * Each finished load feeds the adapter, then recomputes the count badge on pager tab 4 by
 * comparing contacts with updates dated today against a descriptor stored as JSON in
 * JalbetorCentral. A contact id from setContactWithBirthday or a birthday click loads the full
 * contact and then opens either a recipient chooser or a message fragment over the list. The
 * fields bRunning and offset are shared by every load path and limit loads to one at a time.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.Virality;
import com.jalbetor.io.model.contact.contact.Email;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.interfaces.Update;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.UpdateCursorAdapter;
import com.jalbetor.ui.listeners.OnPageChangedListener;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.PagerSlidingTabStrip;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.MixPanelUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class UpdatesFragment extends BaseListFragment implements UpdateCursorAdapter.OnUpdateClickListener, OnPageChangedListener, AbsListView.OnScrollListener {

    /**
     * Reloads with bIgnoreBusyState set, so the adapter-count check in loadUpdates is skipped but
     * a load already running still blocks it; nothing happens while detached.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (getActivity() != null)
                loadUpdates(false, true);
        }
    };

    /**
     * Set in onAttach and used for the loaders, the analytics calls and unregistering in onDetach,
     * including calls that may run when getActivity() is already null.
     */
    private Activity myActivity = null;

	private DataApi dataApi;

	private ListView updatesListView;

	private UpdateCursorAdapter mAdapter;

	private CoreTextView emptyList;

	private ViewGroup root;

    private LinearLayout progressLayout;

    private CoreTextView sync_message_text;

    private CoreTextView sync_message_percent;

	/**
	 * Start row passed to dataApi.loadUpdates; it grows by 20 for each paging request and nothing
	 * in this class resets it.
	 */
	private int offset = 0;

	/**
	 * True from the start of a load until its completion callback; every loadUpdates call made in
	 * between is dropped.
	 */
	private boolean bRunning = false;

    /**
     * Computed by the global layout listener and handed to the adapter only when the adapter is
     * first created.
     */
    private int rowHeight;
    private int minItem;
	private int maxItem;

	private Context mContext;

    private Virality virality = CapabilityManager.getInstance().getVirality();
	private UpdateCountDescriptor lastUpdateCountDescriptor;
	private Fragment birthdayFragment;

    /**
     * Gson-serialised snapshot of today's day and zero-based month plus the contact ids whose
     * updates fall on that date; the HashSet makes the badge count contacts, not rows.
     */
    static class UpdateCountDescriptor {
        HashSet<Long> contactIdSet = new HashSet<Long>();
        int day;
        int month;
    }

    private final static String SELECTED_CONTACT_ID = "selected_contact_id";
    /**
     * Pending contact whose birthday screen should open; 0 means none.
     */
    private long contactWithBirthday = 0;

    public void setContactWithBirthday(long contactId) {
        contactWithBirthday = contactId;
        // Before the fragment is added the id just waits; onActivityCreated consumes it.
        if (isAdded())
            showHappyBirthdayScreenIfNeeded();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataApi = new DataApi(getActivity().getApplicationContext());
		mContext = getActivity().getApplicationContext();
        // Pixel bounds used to clamp the computed row height.
        maxItem = getResources().getDimensionPixelSize(R.dimen.update_item_max_height);
        minItem = getResources().getDimensionPixelSize(R.dimen.update_item_min_height);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.fragment_updates, container, false);
        root.setBackgroundColor(Color.WHITE);

		progressLayout = (LinearLayout) root.findViewById(R.id.synch_message);
        sync_message_text = (CoreTextView)root.findViewById(R.id.synch_message_text);
        sync_message_percent = (CoreTextView)root.findViewById(R.id.synch_message_percent);

		emptyList = (CoreTextView) root.findViewById(R.id.empty_message);
		emptyList.setText(getActivity().getString(R.string.updates_empty));

		updatesListView = (ListView) root.findViewById(android.R.id.list);
		updatesListView.setItemsCanFocus(true);
		updatesListView.setCacheColorHint(0xffffffff);
		updatesListView.setEmptyView(emptyList);
        updatesListView.setSelector(android.R.color.transparent);
        updatesListView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A third of the list height, clamped to the bounds: a 900 px list gives
                        // 300, which becomes 250 if the maximum is 250. It runs on every layout
                        // pass.
                        int nRowHeight = updatesListView.getHeight() / 3;
                        if (minItem > nRowHeight)
                            nRowHeight = minItem;
                        if (maxItem < nRowHeight)
                            nRowHeight = maxItem;
                        rowHeight = nRowHeight;
                    }
                });
        updatesListView.setOnScrollListener(this);

        View inviteFriendsView = root.findViewById(R.id.fake_bar_invite_friends_button);

        // The invite button is wired or hidden according to the Virality capability.
        if (virality.isShowInviteOnBottomMenu()) {
            inviteFriendsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInviteBarButtonClick("Updates");
                }
            });
        } else {
            inviteFriendsView.setVisibility(View.GONE);
        }

		return root;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// First load; onResume reloads only after an adapter exists, so this call creates it.
		loadUpdates(false, false);

        // Consumes a birthday contact set before the fragment was added.
        showHappyBirthdayScreenIfNeeded();
    }

    private void showHappyBirthdayScreenIfNeeded() {
        if (contactWithBirthday != 0) {
            loadContactInfo(contactWithBirthday);
            contactWithBirthday = 0;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		updateMessage();
		
		// Skipped before the first load so onResume does not start a second initial load.
		if (mAdapter != null) {
			loadUpdates(false, true);
		}

        KeyguardManager oKeygueardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        final boolean bScreenLocked = oKeygueardManager.inKeyguardRestrictedInputMode();

        // Counts a view only when the screen is unlocked and the tab is the visible page.
        if (!bScreenLocked && getUserVisibleHint())
            MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Updates_View", null);
	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int nVisibleItemCount, int nTotalItemCount) {
        // Fires once the last row is on screen, e.g. first 15, visible 5, total 20, so it also
        // fires on a first layout whose rows all fit; loadUpdates decides whether another page is
        // fetched.
        if ((firstVisibleItem + nVisibleItemCount) >= nTotalItemCount)
            loadUpdates(true, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    }

    public void resetAdapter() {
        // The next completed load builds a new adapter, applies rowHeight again and sets it on the
        // list.
        mAdapter = null;
    }

    private void loadUpdates(final boolean bMoreRecords, boolean bIgnoreBusyState) {
        // The count check ends paging once a page comes back short: with offset 20 and 20 rows
        // loaded, the next request moves offset to 40; if only 35 rows return, 35 < 40 blocks
        // further scroll loads. Refresh callers pass bIgnoreBusyState to skip that check, but
        // never the bRunning check.
        if (!bRunning && (mAdapter == null || mAdapter.getCount() >= offset || bIgnoreBusyState)) {
            if (bMoreRecords)
                offset += 20;
            bRunning = true;
            ObjectCursorLoader<Update> oLoader = dataApi.loadUpdates(offset, 0).createLoaderForUI(this);
            // The completion listener is the only place bRunning is cleared, so a load that never
            // completes blocks every later load.
            oLoader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<Update>>() {

                @Override
                public void onLoadComplete(Loader<ObjectCursor<Update>> objectCursorLoader,
                        ObjectCursor<Update> updates) {
                    if (mAdapter == null) {
                        mAdapter = new UpdateCursorAdapter(mContext, updates, UpdatesFragment.this);
                        mAdapter.setItemHeight(rowHeight);
                        updatesListView.setAdapter(mAdapter);
                    } else {
                        // The flag decides whether the adapter is told to redraw the visible rows.
                        mAdapter.setUpdates(updates, shouldNotifyDataSetChanged(updates));
                    }

                    showUpdateNumberCount(updates);

                    bRunning = false;
                }
            });
            oLoader.forceLoad();
        }
    }

    private boolean shouldNotifyDataSetChanged(ObjectCursor<Update> oInboundCursor) {
        // Returns true when the new cursor has no more rows than the last visible position;
        // otherwise visible positions from first to one before last are compared by contact id,
        // and the first mismatch returns true. It moves the inbound cursor's position as a side
        // effect.
        boolean bNotify = oInboundCursor.getCount() <= updatesListView.getLastVisiblePosition();
        if (!bNotify) {
            for (int offSet = updatesListView.getFirstVisiblePosition(); offSet < updatesListView.getLastVisiblePosition(); offSet++) {
                oInboundCursor.moveToPosition(offSet);
                if (oInboundCursor.fetch().getContact().getID() != mAdapter.getItemId(offSet))
                    return true;
            }
        }
        return bNotify;
    }

    private void loadContactInfo(final long contactId) {
        // Builds its own DataApi on the attached activity and uses createLoader, not the UI-bound
        // loader used for the list.
        DataApi dataApi = new DataApi(myActivity);

        ObjectCursorLoader<FullContact> oFullContactCursorLoader =
                dataApi.loadFullContactByContactId(String.valueOf(contactId)).createLoader();
        oFullContactCursorLoader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectCursor<FullContact>>() {

            @Override
            public void onLoadComplete(Loader<ObjectCursor<FullContact>> loader,
                                       ObjectCursor<FullContact> data) {
                // Only the first row is read; the cursor is closed after the birthday screen is
                // chosen.
                FullContact oFullContact = data.fetch();
                showFullContactInfo(oFullContact);
                data.close();
            }
        });
        oFullContactCursorLoader.forceLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible the stored view counter is raised and checked before
        // being written back.
        if (isVisibleToUser) {
            MixPanelUtils.getInstance(myActivity).trackMixPanelEvent("Updates_View", null);

            if (CapabilityManager.getInstance().getVirality().isShowLoveJalbetor()) {
                int nviewCount = JalbetorCentral.getInt("number_of_updates_tab_views", 0);
                nviewCount++;
                showLoveJalbetorPopupIfNeeded(nviewCount);
                JalbetorCentral.putInt("number_of_updates_tab_views", nviewCount);
            }
        }
    }

    private void showLoveJalbetorPopupIfNeeded(int nviewCount) {
        int nShowCount = JalbetorCentral.getInt("number_of_love_jalbetor_dialog_views", 0);
        int nViewLimit1 = getResources().getInteger(R.integer.love_jalbetor_dialog_updates_tab_open_limit_1);
        int nViewLimit2 = getResources().getInteger(R.integer.love_jalbetor_dialog_updates_tab_open_limit_2);

        // Shows the share popup at most twice: with limits 5 and 20, view 5 shows it and sets the
        // show count to 1, views 6 to 19 do nothing, view 20 shows it again, and with a show count
        // of 2 neither branch matches again.
        if ((nviewCount == nViewLimit1 && nShowCount == 0) ||
                (nviewCount >= nViewLimit2 && nShowCount == 1)) {
            Intent oShareIntent = new Intent(myActivity, ShareActivity.class);
            oShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            oShareIntent.putExtra("shareType", ShareFragment.ShareType.love_jalbetor);
            startActivity(oShareIntent);
            nShowCount++;
            JalbetorCentral.putInt("number_of_love_jalbetor_dialog_views", nShowCount);
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch only logs an analytics event or starts a screen; the item is always passed
		// on to the superclass.
		final int nItemID = item.getItemId();
		if (nItemID == R.id.menu_settings) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Updates_Menu_Settings_Click", null);
			final Intent oSettingsActivity = new Intent(getActivity(), SettingsActivity.class);
			startActivity(oSettingsActivity);
		} else if (nItemID == R.id.menu_invite_friends) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Updates_Menu_Invite_Click", null);
			final Intent oInviteIntent = new Intent(getActivity(), InviteFriendsActivity.class);
			startActivity(oInviteIntent);
		} else if (nItemID == R.id.menu_send_feedback) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Updates_Menu_Feedback_Click", null);
            EmailUtils.sendFeedback(getActivity(), 0);
		} else if (nItemID == R.id.submenu) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Updates_Menu_Click", null);
		}
		return super.onOptionsItemSelected(item);
	}


    private void gotoProfile(final long contactId) {
        MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Updates_Contact_Profile_Click", null);
        // Opens the contact's profile through an ACTION_VIEW intent on its content URI.
        Intent oIntentAction = new Intent(Intent.ACTION_VIEW, JalbetorContract.JalbetorContacts.buildContactUri(String
                .valueOf(contactId)));
        startActivity(oIntentAction);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the birthday message is sent, pops from the first back-stack entry inclusive,
        // which empties the whole back stack.
        if (requestCode == HappyBirthdayMessageFragment.SEND_REQUEST_CODE &&
                getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {

            int nEntryID = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getId();
            getActivity().getSupportFragmentManager().popBackStack(nEntryID, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
	public void onBackPressed() {
        // Removes the birthday screen with a slide-out animation and clears the reference, so the
        // next back press goes to the superclass.
        if (birthdayFragment != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.nothing, R.anim.slide_out_to_bottom);
            ft.remove(birthdayFragment);
            ft.commit();
            birthdayFragment = null;
        } else {
            super.onBackPressed();
        }
	}

    @Override
    public void onHappyBirthdayClick(UpdateCursorAdapter updateCursorAdapter, Long contactId) {
        loadContactInfo(contactId);
    }

    @Override
    public void onItemClick(final UpdateCursorAdapter adapter, final Long contactId) {
        gotoProfile(contactId);
    }

    @Override
    public void onPageChanged(int page) {
        // Opening tab 4 stores the current descriptor as seen, so later badges only count contacts
        // added since, and hides the badge now.
        if (page == 4) {
            if (lastUpdateCountDescriptor != null) {
                JalbetorCentral.putString("update_count_descriptor", new Gson().toJson(lastUpdateCountDescriptor));
            }
            if (isAdded()) {
                HomeActivity activity = (HomeActivity) getActivity();
                PagerSlidingTabStrip tabs = activity.getTabs();
                if (tabs != null) {
                    View tabContainerView = tabs.getTabView(4);
                    if (tabContainerView != null) {
                        CoreTextView countView = (CoreTextView) tabContainerView.findViewById(R.id.tab_updates);
                        countView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void showUpdateNumberCount(ObjectCursor<Update> oCursor) {
		// Runs after every list load and returns early while detached.
		HomeActivity activity = (HomeActivity) getActivity();

		if (activity != null) {
            activity.hideLoadProgress();
			int count = oCursor.getCount();
            // Shows the empty message only when the load returned no rows.
            emptyList.setVisibility(count != 0 ? View.GONE : View.VISIBLE);
			lastUpdateCountDescriptor = getUpdatesCount(oCursor);
            PagerSlidingTabStrip tabs = activity.getTabs();
            if (tabs == null)
                return;
			View tabContainerView = tabs.getTabView(4);

			if (tabContainerView != null) {

				CoreTextView countView = (CoreTextView) tabContainerView.findViewById(R.id.tab_updates);

				// While tab 4 is showing, the new descriptor is stored at once and the badge stays
				// hidden.
				if (activity.getPager().getCurrentItem() == 4) {
					JalbetorCentral.putString("update_count_descriptor", new Gson().toJson(lastUpdateCountDescriptor));
					countView.setVisibility(View.GONE);
				} else {
					UpdateCountDescriptor descriptor = new Gson().fromJson(JalbetorCentral.getString("update_count_descriptor", ""),
							UpdateCountDescriptor.class);
					// On the same day the badge counts only unseen contacts: stored {1, 2} and
					// today {1, 2, 3} give 1. With no stored descriptor, or one from another date,
					// every contact for today counts, here 3.
					if (descriptor != null && (descriptor.day == lastUpdateCountDescriptor.day && descriptor.month == lastUpdateCountDescriptor
							.month)) {
						int visibleCount = lastUpdateCountDescriptor.contactIdSet.size();
						for (Long id : lastUpdateCountDescriptor.contactIdSet) {
							if (descriptor.contactIdSet.contains(id)) {
								--visibleCount;
							}
						}
						countView.setText(String.valueOf(visibleCount));
						countView.setVisibility(visibleCount == 0 ? View.GONE : View.VISIBLE);
					} else {
						countView.setText(String.valueOf(lastUpdateCountDescriptor.contactIdSet.size()));
						countView.setVisibility(lastUpdateCountDescriptor.contactIdSet.isEmpty() ? View.GONE : View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Collects only the leading run of rows dated today; the loop stops at the first row with
	 * another date, so today's rows after it are not counted.
	 */
	private UpdateCountDescriptor getUpdatesCount(ObjectCursor<Update> oCursor) {
		UpdateCountDescriptor descriptor = new UpdateCountDescriptor();
		Calendar today = Calendar.getInstance();
		Calendar updateCal = Calendar.getInstance();
		descriptor.day = today.get(Calendar.DAY_OF_MONTH);
		descriptor.month = today.get(Calendar.MONTH);

		if (oCursor.getCount() > 0 && oCursor.moveToFirst()) {
			do {
				Update oActualUpdate = oCursor.fetch();
				Long contactId = oActualUpdate.getContact().getID();
				// A leap year, so that an update of February 29 stays on that day.
				updateCal.set(Calendar.YEAR, 2000);
				updateCal.set(Calendar.DAY_OF_MONTH, oActualUpdate.getDay());
				// Year, day and month are set before any get, so the date is computed from all
				// three fields together.
				updateCal.set(Calendar.MONTH, oActualUpdate.getMonth() - 1); // Calendar months are zero-based
				if (updateCal.get(Calendar.DAY_OF_MONTH) != descriptor.day || updateCal.get(Calendar.MONTH) != descriptor.month) {
					break;
				} else {
					descriptor.contactIdSet.add(contactId);
				}
			} while (oCursor.moveToNext());
		}

		return descriptor;
	}

    private void showFullContactInfo(FullContact oFullContact) {
        HashSet<Long> phoneIds = new HashSet<Long>();
        ArrayList<Phone> phones = new ArrayList<Phone>();
        ArrayList<String> phones_strings = new ArrayList<String>();

        for (WeightedField<Phone> phone : oFullContact.getPhones()) {
            // Phones are de-duplicated by normalized number, keeping the first occurrence of each.
            if (phoneIds.add(phone.getValue().normalized)) {
                phones.add(phone.getValue());
            }
        }
        ArrayList<Email> emails = oFullContact.getEmails();

        int size = phones.size() + emails.size();
        // More than one address opens the chooser, exactly one goes straight to the message
        // screen, and none opens nothing.
        if (size > 1) {
            Bundle b = new Bundle();
            b.putSerializable("phones_key", phones);
            b.putSerializable("emails_key", emails);

            gotoHappyBdayFragment(b, HappyBirthdayFragment.class.getName());

        } else if (size == 1) {
            // A phone is preferred; the email is used only when no phone exists.
            String recipoient_key;
            String recipoient_type_key;
            if (!phones.isEmpty()) {
                recipoient_key = phones.get(0).original;
                recipoient_type_key = Phone.class.getName();
            } else {
                recipoient_key = emails.get(0).email;
                recipoient_type_key = Email.class.getName();
            }

            MixPanelUtils.getInstance().trackMixPanelEvent(!phones.isEmpty() ? "Happy_Birthday_Sms_Click" : "Happy_Birthday_Email_Click", null);

            Bundle b = new Bundle();
            b.putString("recipoient_key", recipoient_key);
            b.putString("recipoient_type_key", recipoient_type_key);

            gotoHappyBdayFragment(b, HappyBirthdayMessageFragment.class.getName());

        }
    }

    private void gotoHappyBdayFragment(final Bundle b, final String className) {
        // Posting defers the transaction until after the current loader callback has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(
                        R.anim.slide_in_from_bottom,
                        R.anim.nothing,
                        R.anim.nothing,
                        R.anim.slide_out_to_bottom
                );
                // Kept so onBackPressed can remove this fragment; the transaction also adds a
                // back-stack entry that onActivityResult later pops.
                birthdayFragment = Fragment.instantiate(getActivity(), className, b);
                ft.replace(R.id.updates_view, birthdayFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers the sync receiver and the contacts observer; updateMessage does nothing until
        // onCreateView has set the progress views.
        activity.registerReceiver(oSyncMessageReceiver, new IntentFilter(JalbetorConfig.HOME_BROADCAST_UPLOAD_INFO));
        activity.getContentResolver().registerContentObserver(JalbetorContract.JalbetorContacts.CONTENT_URI, true, mObserver);
        myActivity = activity;
        updateMessage();
    }

    @Override
    public void onDetach() {
        // Unregisters both listeners that onAttach registered, using the stored activity.
        super.onDetach();
        if (myActivity != null) {
            myActivity.unregisterReceiver(oSyncMessageReceiver);
        }
        if (myActivity != null) {
            myActivity.getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    private BroadcastReceiver oSyncMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the sync banner and then reloads the list, skipping the reload while
            // detached.
            updateMessage();
            // load data and show.
            if (getActivity() != null)
                loadUpdates(false, true);
        }
    };

    public void updateMessage() {
        if (progressLayout != null) {
            // All banner views are hidden first, so any step other than -1 or 1 leaves the banner
            // hidden.
            sync_message_percent.setVisibility(View.GONE);
            sync_message_text.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            switch (JalbetorApplication.getStatusSyncStep()) {
                // Step -1 shows only the status text, with no percentage.
                case -1: {
                    sync_message_text.setText(JalbetorApplication.getStatusSyncText());
                    sync_message_percent.setVisibility(View.GONE);

                    progressLayout.setVisibility(View.VISIBLE);
                    sync_message_text.setVisibility(View.VISIBLE);
                }
                break;
                // Step 1 shows the status text together with the formatted sync percentage.
                case 1: {
                    sync_message_text.setText(JalbetorApplication.getStatusSyncText());
                    sync_message_percent.setText(String.format(getString(R.string.synchronizing_contacts_percent), JalbetorApplication.getStatusSyncPercent()));
                    sync_message_percent.setVisibility(View.VISIBLE);

                    progressLayout.setVisibility(View.VISIBLE);
                    sync_message_text.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
        }
    }
}
