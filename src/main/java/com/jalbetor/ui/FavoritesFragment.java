/*
 * Shows the user's favorite contacts in a list that a loader fills and reloads on every resume. A
 * sync banner above the list mirrors the sync status held in JalbetorApplication and is refreshed
 * on resume and on each upload-info broadcast. A tap opens the contact's profile, and a long press
 * offers copy or edit dialogs. The adapter's add-contact action either opens an existing contact
 * or starts a new-contact screen. After each load, the address book page of the hosting
 * HomeActivity is told to refresh.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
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
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.Virality;
import com.jalbetor.io.loader.FavoritesLoader;
import com.jalbetor.io.model.interfaces.HeaderContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.BaseAdapterWithAddContact;
import com.jalbetor.ui.adapters.FavoritesAdapter;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment used for showing favorites
 */
public class FavoritesFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<ArrayList<HeaderContact>>,
		AdapterView.OnItemLongClickListener, BaseAdapterWithAddContact.OnAddContactClickListener {

	/**
	 * Request code passed to both add-contact paths in onAddContactClick.
	 */
	public static final int ADD_CONTACT_REQUEST_CODE = 100;

	private FavoritesAdapter mAdapter;
	private Activity mActivity;

	private LinearLayout progressLayout;
	private CoreTextView sync_message_text;
	private CoreTextView sync_message_percent;
	private CoreTextView emptyList;

	/**
	 * The last list that was shown, or empty after an empty load. It is compared with equals to skip redundant
	 * redraws.
	 */
	private ArrayList<HeaderContact> mHistory;

	/**
	 * Registered in onAttach and unregistered in onDetach, so broadcasts reach updateMessage only
	 * while the fragment is attached.
	 */
	private BroadcastReceiver oSyncMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMessage();
		}
	};

	private Virality virality;

	public FavoritesFragment() {
		mHistory = new ArrayList<>();
		// The virality capability is read once, at construction, and later decides whether the
		// invite button is shown.
		this.virality = CapabilityManager.getInstance().getVirality();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_favorites, container, false);

		ListView mFavoritesList = (ListView) root.findViewById(android.R.id.list);
		mFavoritesList.setItemsCanFocus(true);
		mFavoritesList.setCacheColorHint(Color.WHITE);
		mFavoritesList.setSelector(android.R.color.transparent);
		mFavoritesList.setOnItemLongClickListener(this);

		progressLayout = (LinearLayout) root.findViewById(R.id.synch_message);
		sync_message_text = (CoreTextView) root.findViewById(R.id.synch_message_text);
		sync_message_percent = (CoreTextView) root.findViewById(R.id.synch_message_percent);
		emptyList = (CoreTextView) root.findViewById(R.id.empty_message);
		// mActivity is set in onAttach, which the fragment lifecycle runs before onCreateView, so
		// it is not null here.
		emptyList.setText(mActivity.getString(R.string.favorites_empty));

		View inviteButton = root.findViewById(R.id.fake_bar_invite_friends_button);

		if (virality.isShowInviteOnBottomMenu()) {
			inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onInviteBarButtonClick("Favorites");
				}
			});
		} else {

			inviteButton.setVisibility(View.GONE);
		}

		mAdapter = new FavoritesAdapter(mActivity);
		mAdapter.setOnAddContactClickListener(this);

		mFavoritesList.setAdapter(mAdapter);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the only loader this fragment uses. onResume restarts the same id.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("Favorites_View", null);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		HeaderContact contact = mAdapter.getItem(position);
		// The adapter's item at this position supplies both the contact id for the profile URI and
		// the phone number passed as an extra.
		String phoneNumber = mAdapter.getItem(position).getPhone();

		Intent openProfileContactIntent = new Intent(Intent.ACTION_VIEW, JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(contact.getID())));
		openProfileContactIntent.putExtra("phoneNumber", phoneNumber);
		startActivity(openProfileContactIntent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		MixPanelUtils.getInstance().trackMixPanelEvent("Contact_LongPress_Click", null);

		HeaderContact contact = mAdapter.getItem(position);
		// Entries with no contact or no phone do not consume the long press, so returning false
		// lets normal handling go on.
		if (null == contact) return false;
		String defaultPhone = contact.getPhone();
		if (TextUtils.isEmpty(defaultPhone)) return false;

		long localContactId = contact.getID();
		// An id of -1 means there is no local contact to edit, so only the copy-to-clipboard
		// dialog is offered.
		if (localContactId != -1) {
			JalbetorDialogBuilder.createClipboardAndEditContactDialogue(getActivity(), localContactId, defaultPhone);
		} else {
			JalbetorDialogBuilder.createClipboardDialog(getActivity(), defaultPhone, getString(R.string.copy_phone));
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMessage();
		// Restarting rather than just initializing forces a fresh load each time the fragment
		// resumes, so changes made elsewhere appear.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.registerReceiver(oSyncMessageReceiver, new IntentFilter(JalbetorConfig.HOME_BROADCAST_UPLOAD_INFO));
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Guards against a detach with no recorded activity. The receiver was registered on the
		// same activity in onAttach.
		if (mActivity != null) {
			mActivity.unregisterReceiver(oSyncMessageReceiver);
		}
	}

	public void updateMessage() {
		// Returns early before onCreateView has run, because the broadcast or onResume can arrive
		// before the views exist.
		if (mActivity != null && progressLayout != null) {
			// Everything is hidden first, so any sync step other than -1 or 1 leaves the banner
			// hidden.
			sync_message_percent.setVisibility(View.GONE);
			sync_message_text.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);

			switch (JalbetorApplication.getStatusSyncStep()) {
				// Step -1 shows text only. Step 1 also formats the sync percent into the percent
				// view.
				case -1: {
					sync_message_text.setText(JalbetorApplication.getStatusSyncText());
					sync_message_percent.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					sync_message_text.setVisibility(View.VISIBLE);
				}
				break;
				case 1: {
					sync_message_text.setText(JalbetorApplication.getStatusSyncText());
					sync_message_percent.setText(String.format(getString(R.string.synchronizing_contacts_percent), JalbetorApplication.getStatusSyncPercent()));
					sync_message_percent.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					sync_message_text.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	@Override
	public void onAddContactClick(long contactId, String contactName, String phoneNumber) {
		// A non-zero id opens the existing contact. Otherwise a new mobile-number contact is
		// pre-filled from the name and phone.
		if (contactId != 0) {
			ContactUtils.addContact(mActivity, String.valueOf(contactId), ADD_CONTACT_REQUEST_CODE);
		} else {

			HashMap<String,Object> fields = new HashMap<>();
			fields.put("name", contactName);
			fields.put("phone", phoneNumber);
			fields.put("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);

			try {
				PhoneUtils.addNewContactForResult(getActivity(), fields, ADD_CONTACT_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				JalbetorDialogBuilder.createDialog(getActivity(), null, getString(R.string.native_contacts_disabled), getString(R.string.dialog_alert_capitalized_ok));
			}
		}
	}

	@Override
	public Loader<ArrayList<HeaderContact>> onCreateLoader(int id, Bundle bundle) {
		return new FavoritesLoader(mActivity);
	}

	@Override
	public void onLoadFinished(
			Loader<ArrayList<HeaderContact>> listLoader, ArrayList<HeaderContact> basicContacts) {

		// A null or empty result clears the list and resets mHistory, so the next non-empty load
		// never matches the history and always redraws.
		if (basicContacts == null || basicContacts.size() == 0) {
			mAdapter.setFavorites(new ArrayList<HeaderContact>());
			mAdapter.notifyDataSetChanged();
			mHistory = new ArrayList<>();
			emptyList.setVisibility(View.VISIBLE);
		} else {
			mAdapter.setFavorites(basicContacts);

			// ArrayList.equals compares the elements in order. A reload that yields an equal list
			// updates the adapter's data but skips notifyDataSetChanged.
			if (!basicContacts.equals(mHistory)) {
				mAdapter.notifyDataSetChanged();
				mHistory = basicContacts;
			}

			emptyList.setVisibility(View.GONE);
		}

		// After every load, the page at index 3 of HomeActivity's adapter is cast to
		// AddressBookFragment and handed a PROFILE_REQUEST_CODE result of 1 with no data.
		if (mActivity instanceof HomeActivity) {
			HomeActivity homeActivity = (HomeActivity) mActivity;
			AddressBookFragment addressBookFragment = (AddressBookFragment) homeActivity.getAdapter().findFragment(3);
			if (addressBookFragment != null) {
				addressBookFragment.onActivityResult(AddressBookFragment.PROFILE_REQUEST_CODE, 1, null);
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<ArrayList<HeaderContact>> listLoader) {
	}
}
