/*
 * Shows the user's contact lists as rows loaded from the labels-contacts content provider, one row
 * per label with a contact count. A CursorLoader runs the grouped query, and onLoadFinished hands
 * the cursor to ListsCursorAdapter. Leaving for another screen records the list's id in
 * lastSelectedListId, and onResume later uses it to clear adapter state and rerun the query. A
 * ContentObserver is registered in onAttach and removed in onDetach, and it also reloads the query
 * whenever label data changes.
 */
package com.jalbetor.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalbetor.R;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.adapters.ListsCursorAdapter;
import com.jalbetor.ui.adapters.ListsCursorAdapter.OnListClickListener;
import com.jalbetor.ui.listeners.OnClickActionBarCenterButtonListener;
import com.jalbetor.ui.widgets.JalbetorTextView;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.MixPanelUtils;

public class ListsFragment extends BaseListFragment implements LoaderCallbacks<Cursor>, OnListClickListener, OnClickActionBarCenterButtonListener {

	private ListsCursorAdapter mAdapter;
	/**
	 * Marker stored in lastSelectedListId when the user goes to create a list, so onResume clears
	 * every row's state instead of a single list's.
	 */
	private static final String NEW_CUSTOM_LIST_ID = "NEW_CUSTOM_LIST_ID";

	/**
	 * Used when opening ListsGroupActivity; onActivityResult matches it to drop the pending
	 * refresh when that screen is cancelled.
	 */
	private static final int VIEW_LIST_GROUP_REQUEST_CODE = 100;

	private JalbetorTextView emptyList;

	/**
	 * Id of the list whose screen was last opened, or the new-list marker; null means onResume has
	 * nothing to refresh.
	 */
	private String lastSelectedListId;

	/**
	 * Kept from onAttach so onDetach can still reach the content resolver to unregister the
	 * observer.
	 */
	private Activity myActivity = null;

	public interface ListsQuery {
		public static final int _TOKEN = 1;

		/**
		 * Columns 0 to 3 line up with the LIST_* index constants below, and the fifth is the
		 * per-label aggregate named by TOTAL_CONTACTS_COLUMN_NAME.
		 */
		public static final String[] PROJECTION = { "DISTINCT labels._id", "jalbetor_label_description", "jalbetor_label_key", "jalbetor_label_type", "COUNT(contact_id) AS total_contacts" };

		public static final String TOTAL_CONTACTS_COLUMN_NAME = "total_contacts";

		public static final String groupBy = " GROUP BY labels._id, jalbetor_label_type ";

		/**
		 * Custom labels show with one or more contacts, while other types need at least two. For
		 * example, a non-Custom label with exactly one contact is filtered out. This string leaves
		 * one parenthesis open.
		 */
		public static final String having = " HAVING ((jalbetor_label_type='Custom' AND total_contacts >= 1) OR (jalbetor_label_type<>'Custom' AND total_contacts > 1)";

		public static final int MIN_GROUP_SIZE = 1;

		/**
		 * Cursor column indexes into PROJECTION, in the same order.
		 */
		public final static int LIST_ID = 0;

		public final static int LIST_DESCRIPTION = 1;

		public final static int LIST_KEY = 2;

		public final static int LIST_TYPE = 3;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mAdapter = new ListsCursorAdapter(getSherlockActivity());
		setListAdapter(mAdapter);
		mAdapter.setOnListClickListener(ListsFragment.this);
		mAdapter.setClearStates(true);
		// No loader exists yet on first creation, so this goes through initLoader.
		reloadCursorLoader(ListsQuery._TOKEN, null, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_lists, container, false);
		rootView.setBackgroundColor(Color.WHITE);
		emptyList = (JalbetorTextView) rootView.findViewById(R.id.empty_message);
		emptyList.setText(getString(R.string.lists_empty));
		ListView lv = (ListView) rootView.findViewById(android.R.id.list);
		mAdapter.setListView(lv);
		lv.setItemsCanFocus(false);
		lv.setFocusable(false);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Lists_Menu_Settings_Click", null);
			Intent i = new Intent(getSherlockActivity(), SettingsActivity.class);
			startActivity(i);
		} else if (id == R.id.menu_add_list) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Lists_AddList_Click", null);
			// Recorded before leaving so the return visit clears all states and reloads. The
			// create screen is started without a result, so onActivityResult never resets this.
			lastSelectedListId = NEW_CUSTOM_LIST_ID;
			Intent i = new Intent(getSherlockActivity(), CreateListsGroupActivity.class);
			startActivity(i);
		} else if (id == R.id.menu_search) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Lists_ActionBar_Search_Click", null);
			Intent i = new Intent(getSherlockActivity(), SearchContactsActivity.class);
			startActivity(i);
		} else if (id == R.id.menu_invite_friends) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Lists_Menu_Invite_Click", null);
			Intent i = new Intent(getSherlockActivity(), InviteFriendsActivity.class);
			i.putExtra("parent_activity", HomeActivity.class.getName());
			startActivity(i);
		} else if (id == R.id.menu_send_feedback) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Lists_Menu_Feedback_Click", null);
			EmailUtils.sendFeedback(getSherlockActivity(), 0);
		} else if (id == R.id.submenu) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Lists_Menu_Click", null);

		}
		// Every branch falls through to the superclass, so the result is whatever it returns, not
		// a fixed true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		// The selection closes a parenthesis early and the HAVING opens one, so the GROUP BY and
		// HAVING clauses ride inside the WHERE argument. This parses only if the receiver wraps
		// the selection in one pair of parentheses.
		String where = "1=1) " + ListsQuery.groupBy + ListsQuery.having;
		loader = new CursorLoader(getSherlockActivity(), JalbetorContract.JalbetorLabels.CONTENT_URI_LABELS_CONTACTS, ListsQuery.PROJECTION, where, null, null);

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Load results can arrive after the fragment has left its activity; in that case the
		// cursor is not swapped in.
		if (getSherlockActivity() != null) {
			emptyList.setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);

			if (data.getCount() == 0) {
				emptyList.setText(getString(R.string.lists_empty));
			}

			// swapCursor leaves the previous cursor open, since the loader owns and closes it.
			mAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();

		// If the list screen was cancelled, onActivityResult has already nulled this field before
		// onResume runs, so no reload happens.
		if (lastSelectedListId != null) {
			if (NEW_CUSTOM_LIST_ID.equals(lastSelectedListId)) {
				mAdapter.setClearStates(true);
			} else {
				// Only the returning list's row state is reset.
				mAdapter.clearState(lastSelectedListId);
			}
			reloadCursorLoader(ListsQuery._TOKEN, null, this);
			// Cleared so later resumes without a new navigation do not rerun the query.
			lastSelectedListId = null;
		}

		// Evento Mixpanel
		KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
		// Counts a view only when the device is unlocked and the fragment is the one the user
		// sees.
		if (!keyguardManager.inKeyguardRestrictedInputMode() && getUserVisibleHint()) {
			MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Lists_View", null);
		}
	}

	/**
	 * Forzar el refresco del cursor para volver a ejecutar el query
	 * 
	 * @param id
	 * @param bundle
	 */
	private void reloadCursorLoader(int id, Bundle bundle, LoaderCallbacks<Cursor> someCallbacks) {
		Loader<Cursor> loader;
		// initLoader on an existing id would keep the old arguments and redeliver cached data.
		// restartLoader discards the old loader and reruns it with the new bundle.
		loader = getLoaderManager().getLoader(id);
		if (loader != null) {
			getLoaderManager().restartLoader(id, bundle, someCallbacks);
		} else {
			getLoaderManager().initLoader(id, bundle, someCallbacks);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case VIEW_LIST_GROUP_REQUEST_CODE:
			if (resultCode == Activity.RESULT_CANCELED) {
				lastSelectedListId = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onListClick(ListsCursorAdapter clickedAdapter, String listId, String listTitle, String listType) {
		MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("Lists_List_Click", null);
		Intent i = new Intent(getSherlockActivity(), ListsGroupActivity.class);
		i.putExtra("listId", listId);
		i.putExtra("listTitle", listTitle);
		i.putExtra("listType", listType);
		// Set before launching, so the return visit refreshes this list.
		lastSelectedListId = listId;
		startActivityForResult(i, VIEW_LIST_GROUP_REQUEST_CODE);
	}

	@Override
	public void onMessageButtonClick(ListsCursorAdapter adapter, String listId) {
		MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("Lists_SMS_Click", null);
		((BaseActivity) getSherlockActivity()).showLoadProgress("", "");
		final Bundle b = new Bundle();
		b.putString("listId", listId);
		// Loader ids 3 and 2 call back into the adapter, not this fragment, and pass the list id
		// in the bundle. They must stay distinct from ListsQuery._TOKEN, which is 1.
		reloadCursorLoader(3, b, mAdapter);
	}

	@Override
	public void onEmailButtonClick(ListsCursorAdapter adapter, String listId) {
		MixPanelUtils.getInstance(getSherlockActivity()).trackMixPanelEvent("Lists_Email_Click", null);
		((BaseActivity) getSherlockActivity()).showLoadProgress("", "");
		final Bundle b = new Bundle();
		b.putString("listId", listId);
		reloadCursorLoader(2, b, mAdapter);
	}

	/**
	 * The Handler binds to the thread that builds the fragment, so onChange runs there and can
	 * touch the loader manager.
	 */
	private final ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Changes can be reported while detached, and reloading then would have no activity to
			// use.
			if (getActivity() != null) {
				if (mAdapter != null) {
					mAdapter.setClearStates(true);
					reloadCursorLoader(ListsQuery._TOKEN, null, ListsFragment.this);
				}
			}
		}
	};

	/*
	 * Método llamado cuando el sistema asocia este fragment con la activity que
	 * lo contiene Registramos al observer para cuando haya cambios a nivel de
	 * group contacts
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The true flag also reports changes to URIs below CONTENT_URI. Registration is undone in
		// onDetach.
		activity.getContentResolver().registerContentObserver(JalbetorContract.JalbetorLabels.CONTENT_URI, true, mObserver);
		myActivity = activity;
	}

	/*
	 * Método llamado cuando el sistema desasocia este fragment de la activity
	 * Desregistramos al observer para cuando haya cambios a nivel de group
	 * contacts
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (myActivity != null) {
			myActivity.getContentResolver().unregisterContentObserver(mObserver);
		}
	}

	@Override
	public void onClickActionBarCenterButton(View v) {
		MixPanelUtils.getInstance(getActivity()).trackMixPanelEvent("Lists_AddList_Click", null);
		// Same path as the add-list menu item, so onResume clears all states on return.
		lastSelectedListId = NEW_CUSTOM_LIST_ID;
		Intent i = new Intent(getSherlockActivity(), CreateListsGroupActivity.class);
		startActivity(i);
	}

}
