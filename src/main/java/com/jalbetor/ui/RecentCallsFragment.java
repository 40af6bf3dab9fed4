/*
 * Shows the merged call history in a list and keeps it current by reloading whenever it resumes,
 * the contacts provider changes, a local call-sync-finished broadcast arrives, an entry is
 * deleted, or five seconds after an add-contact screen returns. Each reload builds a fresh cursor
 * loader whose completion callback creates the adapter the first time and swaps its data after
 * that. A long press records the call dates of the pressed row in callLogDates, and the delete
 * listeners read that list to remove matching rows from both the app's call log provider and the
 * platform CallLog. Receivers and the observer are registered in onAttach and removed in onDetach,
 * and updateMessage shows the contact-sync banner from application-wide status.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.data.DataApi;
import com.jalbetor.data.ObjectCursor;
import com.jalbetor.data.ObjectCursorLoader;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.Virality;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.service.RecentCallsService;
import com.jalbetor.ui.adapters.BaseAdapterWithAddContact;
import com.jalbetor.ui.adapters.RecentCallsCursorAdapter;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecentCallsFragment extends BaseListFragment implements AdapterView.OnItemLongClickListener, BaseAdapterWithAddContact.OnAddContactClickListener {

	/**
	 * Sent with both add-contact paths in onAddContactClick; onActivityResult only schedules the
	 * delayed reload when this code comes back.
	 */
	public static final int ADD_CONTACT_REQUEST_CODE = 100;

	private Activity mActivity;

	private CoreTextView emptyList;

	private LinearLayout progressLayout;
	private CoreTextView sync_message_percent, sync_message_text;

	private RecentCallsCursorAdapter mAdapter;
	/**
	 * Written only by onItemLongClick and read by the two delete listeners, so a delete always
	 * acts on the row pressed most recently; index 0 is the pressed row's own call.
	 */
	private ArrayList<Long> callLogDates;
	private DataApi dataApi;

	/**
	 * Reloads the recent calls when the contacts change
	 */
	private final ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// The check skips reloads while the fragment has no activity, because the list view
			// and the data access object both depend on it.
			if (getActivity() != null) {
				loadRecentCalls();
			}
		}
	};

	/**
	 * Broadcast receiver to get notified when calls are synced
	 */
	private final BroadcastReceiver callLogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// isAdded is checked too, since the broadcast can arrive while the fragment is
			// detached from its activity.
			if (getActivity() != null && isAdded()) {
				loadRecentCalls();
			}
		}
	};

	/**
	 * Listener in charge of deleting call log item integrated with
	 * {@link JalbetorContract.JalbetorCallLog} provider and native
	 * {@link android.provider.CallLog.Calls}.
	 */
	private View.OnClickListener deleteCallListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Deletes only the first recorded date, matching by exact date in both stores. With
			// callLogDates [t0, t1], only rows dated t0 go, and t1 stays.
			if (callLogDates.size() > 0) {
				getActivity().getContentResolver().delete(JalbetorContract.JalbetorCallLog.CONTENT_URI,
						"jalbetor_call_log_date=?", new String[]
								{callLogDates.get(0).toString()});
				getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI,
						CallLog.Calls.DATE + "=?", new String[] { callLogDates.get(0).toString() });
				loadRecentCalls();

				MixPanelUtils.getInstance().trackMixPanelEvent("Quick_DeleteCall_Click", null);
			}
		}
	};

	private View.OnClickListener deleteGroupCallListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds one OR clause per date and reuses the same argument array for both stores.
			// With three dates the app selection is "jalbetor_call_log_date=? OR
			// jalbetor_call_log_date=? OR jalbetor_call_log_date=?" and args holds the three dates
			// as strings.
			if (callLogDates.size() > 1) {
				String[] args = new String[callLogDates.size()];
				StringBuilder selectionBuilder = new StringBuilder();
				StringBuilder nativeSelectionBuilder = new StringBuilder();
				for (int i = 0; i < callLogDates.size(); i++) {
					if (i != 0) {
						selectionBuilder.append(" OR ");
						nativeSelectionBuilder.append(" OR ");
					}
					selectionBuilder.append("jalbetor_call_log_date");
					nativeSelectionBuilder.append(CallLog.Calls.DATE);
					selectionBuilder.append("=?");
					nativeSelectionBuilder.append("=?");
					args[i] = callLogDates.get(i).toString();
				}
				getActivity().getContentResolver().delete(JalbetorContract.JalbetorCallLog.CONTENT_URI,
						selectionBuilder.toString(), args);
				getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI,
						nativeSelectionBuilder.toString(), args);
				loadRecentCalls();

				MixPanelUtils.getInstance().trackMixPanelEvent("Quick_DeleteGroupCall_Click", null);
			}
		}
	};

	private BroadcastReceiver oSyncMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMessage();
		}
	};

	/**
	 * Read once when the fragment instance is constructed, so later capability changes are not
	 * seen until the fragment is created again.
	 */
	private Virality qVirality = CapabilityManager.getInstance().getVirality();

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// mActivity is already set here because onAttach runs before onCreate.
		dataApi = new DataApi(mActivity);

		// On a fresh fragment mAdapter is still null here; the real adapter is attached in the
		// first load's completion callback.
		setListAdapter(mAdapter);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final ViewGroup oView = (ViewGroup) inflater.inflate(R.layout.fragment_recent_calls, container, false);
		oView.setBackgroundColor(Color.WHITE);
		emptyList = (CoreTextView) oView.findViewById(R.id.empty_message);
		emptyList.setText(getActivity().getString(R.string.recent_empty));
		ListView mCallLogsList = (ListView) oView.findViewById(android.R.id.list);
		// Rows and the list don't take focus, so row clicks and long presses reach onListItemClick
		// and onItemLongClick.
		mCallLogsList.setItemsCanFocus(false);
		mCallLogsList.setFocusable(false);
		mCallLogsList.setOnItemLongClickListener(this);
		
		progressLayout = (LinearLayout) oView.findViewById(R.id.synch_message);
		sync_message_text = (CoreTextView) oView.findViewById(R.id.synch_message_text);
		sync_message_percent = (CoreTextView) oView.findViewById(R.id.synch_message_percent);

		View inviteButton = oView.findViewById(R.id.fake_bar_invite_friends_button);
		// The invite bar button only gets a click handler when the capability flag allows it;
		// otherwise it is removed from the layout.
		if (qVirality.isShowInviteOnBottomMenu()) {
			inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onInviteBarButtonClick("Recent");
				}
			});
		} else {
			inviteButton.setVisibility(View.GONE);
		}

		return oView;
	}

	/**
	 * @see android.support.v4.app.Fragment#onActivityCreated(Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes both the list and the sync banner each time the fragment returns to the
		// foreground.
		loadRecentCalls();
		updateMessage();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			// Counts a view event only when this page becomes visible to the user, not when it is
			// hidden.
			MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Recent_View", null);
		}
	}

	private void loadRecentCalls() {
		// Each call creates a new loader and forces it to load at once. On the first completion
		// the adapter is built and this fragment is set as its add-contact listener; later
		// completions only replace its data. The empty message is shown exactly when the cursor
		// has zero rows.
		ObjectCursorLoader<com.jalbetor.io.model.interfaces.CallLog> callLogsCursorLoader = dataApi.loadCallLogs().createLoaderForUI(this);
		callLogsCursorLoader.registerListener(1,
				new Loader.OnLoadCompleteListener<ObjectCursor<com.jalbetor.io.model.interfaces.CallLog>>() {
					@Override
					public void onLoadComplete(Loader<ObjectCursor<com.jalbetor.io.model.interfaces.CallLog>> objectCursorLoader,
											   ObjectCursor<com.jalbetor.io.model.interfaces.CallLog> callLogContacts) {
						if (mAdapter == null) {
							mAdapter = new RecentCallsCursorAdapter(mActivity, callLogContacts);
							mAdapter.setOnAddContactClickListener(RecentCallsFragment.this);
							setListAdapter(mAdapter);
						} else {
							mAdapter.setCallLogList(callLogContacts);
						}
						emptyList.setVisibility(callLogContacts.getCount() > 0 ? View.GONE : View.VISIBLE);
					}
				});
		callLogsCursorLoader.forceLoad();
	}

	@Override
	public void onClickActionBarMenu(View view) {
		super.onClickActionBarMenu(view);
		// Asks for confirmation, then deletes every row from both call log stores (null
		// selection), reloads, and closes the dialog.
		if (view.getId() == R.id.item_clear_call_log) {
			final HomeActivity homeActivity = (HomeActivity) this.mActivity;
			homeActivity.setInteractiveDialog(JalbetorDialogBuilder.createDialog(mActivity,
					R.string.clear_call_logs_title, R.string.clear_call_logs_message,
					R.string.clear_call_logs_ok_button, R.string.clear_call_logs_cancel_button,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							homeActivity.getContentResolver().delete(JalbetorContract
									.JalbetorCallLog.CONTENT_URI, null, null);
							homeActivity.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
									null, null);
							loadRecentCalls();
							homeActivity.hideInteractiveDialog();
						}
					}, null));
			// The action bar popup menu is dismissed after the dialog is shown.
			if (homeActivity.getmPopupMenu() != null) {
				homeActivity.getmPopupMenu().dismiss();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ADD_CONTACT_REQUEST_CODE) {
			// reload the recent calls with delay as a result of contact added
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadRecentCalls();
				}
			}, 5000);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		MixPanelUtils.getInstance(getActivity())
				.trackMixPanelEvent("Recent_SeeMore_Contact_Profile_Click", null);

		// A private number is opened with contact id "0" rather than the row id; the number itself
		// is always passed as the "phoneNumber" extra.
		String phoneNumber = mAdapter.getNumberForPosition(position);
		Uri lookupUri = JalbetorContract.JalbetorContacts.buildContactUri(
				Phone.isPrivate(phoneNumber) ? String.valueOf(0) : String.valueOf(id));
		Intent intent = new Intent(Intent.ACTION_VIEW, lookupUri);
		intent.putExtra("phoneNumber", phoneNumber);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MixPanelUtils.getInstance().trackMixPanelEvent("Contact_LongPress_Click", null);
		final com.jalbetor.io.model.interfaces.CallLog callLog = mAdapter.getItem(position);
		final long contactId = callLog.getContact().getID();
		final String phone = callLog.getOriginalPhoneUsedForCalling();

		// collect the dates of all calls grouped in this row
		callLogDates = new ArrayList<Long>();
		// Walks the group behind this row: it adds the pressed call's date, then the date of each
		// item returned by getNextItem until count dates are collected. With a count of 3,
		// callLogDates becomes the pressed call plus the next two grouped calls.
		int count = mAdapter.getCallsCountForPosition(position);
		com.jalbetor.io.model.interfaces.CallLog temp = callLog;
		for (int i = 0; i < count; i++) {
			callLogDates.add(temp.getCallDate());
			temp = mAdapter.getNextItem();
		}

		// Insertion order sets the menu order: copy, delete, delete all, then edit.
		Map<String, View.OnClickListener> options = new LinkedHashMap<>();
		options.put(getString(R.string.copy_phone), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.copyToClipboard(view.getContext(), phone);
			}
		});
		// With a count of 0 no delete entries appear, and the group delete entry appears only when
		// more than one call is grouped.
		if (callLogDates.size() > 0) {
			options.put(getString(R.string.dialog_alert_delete_call), deleteCallListener);
		}
		if (callLogDates.size() > 1) {
			options.put(getString(R.string.dialog_alert_delete_calls), deleteGroupCallListener);
		}

		// A positive id means the call matched a stored contact, so editing loads that full
		// contact.
		if (contactId > 0) {
			// add Edit Contact option if there is a contact
			options.put(getString(R.string.dialog_alert_edit_contact), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContactUtils.loadFullContactAndEdit(getActivity(), contactId);
				}
			});
		}
		JalbetorDialogBuilder.createMenuDialog(getActivity(), phone, options);
		return true;
	}

	@Override
	public void onAddContactClick(long contactId, String contactName, String phoneNumber) {
		// Ids 0 and -1 are treated as "no stored contact": the platform add-contact form opens
		// prefilled with name, phone and phone_type. If no activity handles that form, an info
		// dialog is shown instead.
		if (contactId == 0 || contactId == -1) {
			HashMap<String, Object> dataToPopulate = new HashMap<String, Object>();
			dataToPopulate.put("name", contactName);
			dataToPopulate.put("phone", phoneNumber);
			dataToPopulate.put("phone_type", 2);

			try {
				PhoneUtils.addNewContactForResult(getActivity(), dataToPopulate,
						ADD_CONTACT_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				JalbetorDialogBuilder.createDialog(getActivity(),
						null,
						getString(R.string.native_contacts_disabled),
						getString(R.string.dialog_alert_capitalized_ok));
			}
		} else {
			// For a known contact id the add flow goes through ContactUtils, with the same request
			// code so the delayed reload follows.
			ContactUtils.addContact(mActivity, String.valueOf(contactId),
					ADD_CONTACT_REQUEST_CODE);
		}
	}

	@Override
	public void onAttach(Activity oAttachingActivity) {
		super.onAttach(oAttachingActivity);
		// The sync-info receiver is global and registered on the activity, the sync-finished
		// receiver is local, and the observer watches the contacts URI including descendants. Each
		// is undone in onDetach.
		oAttachingActivity.registerReceiver(oSyncMessageReceiver, new IntentFilter(JalbetorConfig.HOME_BROADCAST_UPLOAD_INFO));
		mActivity = oAttachingActivity;
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				callLogReceiver, new IntentFilter(RecentCallsService.RECENT_CALLS_SYNC_FINISHED_ACTION));
		oAttachingActivity.getContentResolver().registerContentObserver(
				JalbetorContract.JalbetorContacts.CONTENT_URI, true, mObserver);
		// On a first attach the views don't exist yet, so this returns without changes; onResume
		// calls it again once they do.
		updateMessage();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregistering mirrors onAttach; the mActivity checks guard against a detach that follows
		// no attach.
		if (mActivity != null) {
			mActivity.unregisterReceiver(oSyncMessageReceiver);
		}
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(callLogReceiver);
		if (mActivity != null) {
			mActivity.getContentResolver().unregisterContentObserver(mObserver);
		}
	}

	/**
	 * Set and update new message. Depending on the case there is new messages .
	 * Show the message to guide the user
	 */
	public void updateMessage() {
		// the views may not have been created yet
		if (mActivity != null && progressLayout != null) {
			// Everything is hidden first, so any step other than -1 or 1 leaves the banner hidden.
			sync_message_percent.setVisibility(View.GONE);
			sync_message_text.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			switch (JalbetorApplication.getStatusSyncStep()) {
				// Step -1 shows only the status text, with no percentage.
				case -1:
					sync_message_text.setText(JalbetorApplication.getStatusSyncText());
					sync_message_percent.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					sync_message_text.setVisibility(View.VISIBLE);
					break;
				// Step 1 shows the text plus the percentage formatted into
				// synchronizing_contacts_percent; for example, a percent of 40 fills that
				// template's placeholder with 40.
				case 1:
					sync_message_text.setText(JalbetorApplication.getStatusSyncText());
					sync_message_percent.setText(String.format(getString(R.string.synchronizing_contacts_percent), JalbetorApplication.getStatusSyncPercent()));
					sync_message_percent.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					sync_message_text.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}
}
