package com.jalbetor.ui;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.observer.ContactsObserver;
import com.jalbetor.observer.RecentCallsObserver;
import com.jalbetor.observer.TextMessageObserver;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.service.RecentCallsService;
import com.jalbetor.service.TextMessageService;
import com.jalbetor.ui.listeners.OnBackPressedListener;
import com.jalbetor.ui.listeners.OnClickActionBarMenuListener;
import com.jalbetor.ui.listeners.OnPageChangedListener;
import com.jalbetor.ui.widgets.JalbetorDialog;
import com.jalbetor.ui.widgets.CoreButton;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.PagerSlidingTabStrip;
import com.jalbetor.ui.widgets.PagerSlidingTabStrip.TabProvider;
import com.jalbetor.ui.widgets.ViewPagerExtended;
import com.jalbetor.util.Migrations;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.JalbetorUtils;
import com.jalbetor.util.SyncUtils;
import com.jalbetor.util.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends BaseActivity implements OnClickListener {
	
	private PagerSlidingTabStrip tabs;
	private ViewPagerExtended pager;
	private MyPagerAdapter adapter;
	
	private View mMenuButton;
	
	private View mSearchButton;
	
    private PopupWindow mPopupMenu;
		
	private boolean isPopupVisible;

	private long contactWithBirthday = 0;
	
	private ContactsObserver contactsObserver;
	private TextMessageObserver textMessageObserver;
	private RecentCallsObserver recentCallsObserver;
	
	private boolean isPaused = false;

	private final BroadcastReceiver oSyncMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateSyncState();
		}
	};
	
	public PagerSlidingTabStrip getTabs() {
		return tabs;
	}

	public PopupWindow getmPopupMenu() {
		return mPopupMenu;
	}

	public MyPagerAdapter getAdapter() {
		return adapter;
	}

	public ViewPagerExtended getPager() {
		return pager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean hasActionBar = Utils.hasHoneycomb();
		if (hasActionBar) {
		}
		super.onCreate(savedInstanceState);

		// Reaching the home screen marks the first-run flow as finished.
		JalbetorCentral.getInstance().setFTUEStage(JalbetorCentral.FTUEStage.FTUEFinished);

		View mMenuCustomNav = LayoutInflater.from(this).inflate(R.layout.actionbar_home, null);
		
		// Use the custom navigation view instead of title and home
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setCustomView(mMenuCustomNav);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		setContentView(R.layout.activity_home);
		// "Selected_tab" comes from the launching intent on first creation and from saved state
		// after recreation. onSaveInstanceState and onNewIntent use the same key. A missing value
		// opens tab 0.
		int initialTab = 0;
		if (savedInstanceState == null) {
			initialTab = getIntent().getIntExtra("Selected_tab", 0);
		} else {
			initialTab = savedInstanceState.getInt("Selected_tab", 0);
		}

		SyncUtils.initSyncProvider(this);

		// Find the tab bar.
		
		final int selectedTabTextColor = getResources().getColor(R.color.jalbetor_darker_blue);
		final int unselectedTabTextColor = getResources().getColor(R.color.jalbetor_darker_gray);
		final int tabsBottomBorderColor = getResources().getColor(R.color.jalbetor_darker_gray);
		// The tab strip lives in the custom action bar view, not in the content view, so it is
		// looked up from mMenuCustomNav.
		tabs = (PagerSlidingTabStrip) mMenuCustomNav.findViewById(R.id.home_tabs);
		tabs.setUnderlineHeight(0);
		tabs.setUnderlineColor(unselectedTabTextColor);
		tabs.setIndicatorHeight(0);
		tabs.setIndicatorColor(tabsBottomBorderColor);
		tabs.setSelectedColor(selectedTabTextColor);

		// This contains the pager that holds all the tabs.
		pager = (ViewPagerExtended) findViewById(R.id.home_pager);

		// Fill the pager with the tabs.
		pager.setOffscreenPageLimit(5);
		adapter = new MyPagerAdapter(getLayoutInflater(), getSupportFragmentManager());
		pager.setAdapter(adapter);

		// This runs before the listener below is set, so the starting tab is not sent to
		// trackPageChange.
		pager.setCurrentItem(initialTab);

		// The sliding tab strip.
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new OnPageChangeListener() {
			private boolean isScrolling;
			private int prevScrollState;

			@Override
			public void onPageScrolled(int position, float positionOffest, int positionOffestPx) {
			}

			@Override
			public void onPageSelected(int newPage) {
				trackPageChange(newPage, isScrolling);
				// Reset after each selection, so a later tab tap is not logged as a swipe.
				isScrolling = false;

				Fragment f = adapter.findFragment(newPage);
				if(f != null && f instanceof OnPageChangedListener){
					OnPageChangedListener onPageChangedListener = (OnPageChangedListener) f;
					onPageChangedListener.onPageChanged(newPage);
				}
			}

			// ViewPager scroll states are 0 idle, 1 dragging and 2 settling. A drag that settles
			// means the page is really changing, so the next onPageSelected is tracked as a swipe.
			@Override
			public void onPageScrollStateChanged(int scrollState) {
				// if the last pad state == 1 (Dragging) and new state == 2
				// (Settling), we are scrolling.
				if (prevScrollState == 1 && scrollState == 2)
					isScrolling = true;
				else if (prevScrollState == 1 && scrollState == 0) {
					int currentPage = pager.getCurrentItem();
					int lastPageIndex = adapter.getCount() - 1;
					int nextPage = 0;
					if (currentPage == lastPageIndex) {
						nextPage = 0;
					} else {
						nextPage = lastPageIndex;
					}
					pager.setCurrentItem(nextPage);
				}
				prevScrollState = scrollState;
			}
		});

		mMenuButton = findViewById(R.id.overflow_menu);
		mMenuButton.setOnClickListener(this);
		
		mSearchButton = findViewById(R.id.search_button);
		mSearchButton.setOnClickListener(this);
		
		startService(new Intent(this, RecentCallsService.class));
		startService(new Intent(this, TextMessageService.class));
		JalbetorUtils.checkAppVersion();
		
		recentCallsObserver = new RecentCallsObserver(getApplicationContext());
	    textMessageObserver = new TextMessageObserver(getApplicationContext());
	    contactsObserver = new ContactsObserver(getApplicationContext());
		
		// Registering an observer to call logs
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, recentCallsObserver);
		
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, textMessageObserver);

		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_VCARD_URI, false, contactsObserver);

		// Each migration runs only while its stored flag is true.
		if (JalbetorCentral.getBoolean("phone_lookup_migrations_done", false)) {
			Migrations.fixMinMatchError(HomeActivity.this);
		}
		
		if (JalbetorCentral.getBoolean("phone_need_recreate_lookup", false)){
			Migrations.fixDataInPhoneLookupTable(HomeActivity.this);
		}
		
		if (JalbetorCentral.getBoolean("should_perform_format_phone_migrations", false)) {
			Migrations.addFormattedPhoneNumbers(HomeActivity.this);
		} 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Selected_tab", pager.getCurrentItem());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent with no tab extra switches to tab 0.
		int selectedTab = intent.getIntExtra("Selected_tab", 0);
		pager.setCurrentItem(selectedTab);

		// show release notes dialog if activity was launched by Notification from Autoupdate:
		final Bundle pushExtras = intent.getExtras();
		
		// Only intents carrying a Push_Type clear notifications, and every notification is
		// cancelled, not just this one. The what's new dialog appears only for the Autoupdate
		// type, in any letter case.
		if (pushExtras != null && intent.getStringExtra("Push_Type") != null) {
			if (intent.getStringExtra("Push_Type").equalsIgnoreCase("Autoupdate")){
				showWhatsNewDialogIfNeeded();		
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        notificationManager.cancelAll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		checkSyncStarted();
		
		// Registration here is paired with unregisterReceiver in onPause. Broadcasts sent while
		// paused are missed, so the state is checked again right away.
		registerReceiver(oSyncMessageReceiver, new IntentFilter(JalbetorConfig.HOME_BROADCAST_UPLOAD_INFO));
		updateSyncState();
	}

	@Override
	public void onPause() {
		// The popup is dismissed before the activity pauses, so it is never left over a hidden
		// window.
		isPaused = true;

		if (mPopupMenu != null && isPopupVisible && mPopupMenu.isShowing()) {
			mPopupMenu.dismiss();
		}
		super.onPause();
		
		unregisterReceiver(oSyncMessageReceiver); 
	}
	
	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * 	Shows the action bar once the sync dialog has been shown and sync has finished.
	 */
	private void updateSyncState() {
		// A sync step of 0 means sync has finished, the same rule as in checkSyncStarted. The
		// action bar is only ever shown here, never hidden.
		boolean isSyncDialogShown = JalbetorCentral.getBoolean("has_sync_contacts_dialog_been_shown", false);
		boolean isSyncFinished = false;
		if (JalbetorApplication.getStatusSyncStep() == 0) {
			isSyncFinished = true;
		}
		if (isSyncDialogShown && isSyncFinished) {
			getSupportActionBar().show();
		}
	}
	
	/**
	 *	Delegates onActivityResult to the current fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the current page's fragment gets the result. If that page has no fragment yet, the
		// result is dropped.
		super.onActivityResult(requestCode, resultCode, data);
		Fragment f = adapter.findFragment(pager.getCurrentItem());
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Restarts the sync provider when no sync is active but the stored
	 * sync status says sync has not finished.
	 */
	private void checkSyncStarted() {
		String accountName = JalbetorConfig.getAccountName();
		String accountType = JalbetorConfig.getAccountType();
		Account account = new Account(accountName, accountType);		
		boolean isStillSyncing = ContentResolver.isSyncActive(account, JalbetorContract.CONTENT_AUTHORITY); 
		// The sync provider is started again only when the account has no active sync but the
		// stored step says sync is unfinished.
		if ((!isStillSyncing) && (JalbetorApplication.getStatusSyncStep() != 0)) {
			SyncUtils.initSyncProvider(getApplicationContext());
		}

	}

	/**
	 * Positions 3 and up all log as the contacts tab. A JSONException from building the properties
	 * is dropped, so tracking can never break tab switching.
	 */
	private void trackPageChange(int pos, boolean isScroll) {
		try {
			switch (pos) {
			case 0:
				trackEvent("Tab_Keypad_Click", new JSONObject().put("Type",  (isScroll ? "Swipe" : "Tap")));
				break;
			case 1:
				trackEvent("Tab_Favorites_Click", new JSONObject().put("Type",  (isScroll ? "Swipe" : "Tap")));
				break;
			case 2:
				trackEvent("Tab_Recent_Click", new JSONObject().put("Type",  (isScroll ? "Swipe" : "Tap")));
				break;
			default:
				trackEvent("Tab_Contacts_Click", new JSONObject().put("Type",  (isScroll ? "Swipe" : "Tap")));
				break;
			}
		} catch (Exception e) {
			//NOP
		}
	}

	/**
	 * This is the pager adapter, which is the "middle-man" that interjects
	 * between our ViewPager and the Fragments that provide the actual content.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter implements TabProvider {
		class TabDescriptor {
			int iconResId;
			String title;

			public TabDescriptor(int iconResId, String text) {
				this.iconResId = iconResId;
				this.title = text;
			}
		}
		/**
		 * Order matters: it must match getItem, trackPageChange and the per-page tracking methods,
		 * and its length sets the tab count. The field reads the activity's context, so the
		 * adapter can only be built after onCreate has started.
		 */
		private final TabDescriptor TAB_DESCRIPTORS[] = {
			new TabDescriptor(R.drawable.ico_menu_kypad, HomeActivity.this.getApplicationContext().getString(R.string.tab_keypad).toUpperCase()),
			new TabDescriptor(R.drawable.ico_menu_favorites, HomeActivity.this.getApplicationContext().getString(R.string.tab_favorites).toUpperCase()),
			new TabDescriptor(R.drawable.ico_menu_recents, HomeActivity.this.getApplicationContext().getString(R.string.tab_recent).toUpperCase()),
			new TabDescriptor(R.drawable.ico_menu_contact, HomeActivity.this.getApplicationContext().getString(R.string.tab_contacts).toUpperCase()),
		};

		private LayoutInflater inflater;
		
		public MyPagerAdapter(LayoutInflater inflater, FragmentManager fm) {
			super(fm);
			this.inflater = inflater;
		}

		/**
		 * This matches the tag FragmentPagerAdapter gives each page it adds, so the fragment can
		 * be looked up later. It returns null until the page has been created.
		 */
		private String getFragmentTag(int pos) {
			return "android:switcher:" + R.id.home_pager + ":" + pos;
		}
		
		@Override
		public View getPageView(int position) {
			View tabView;
			TabDescriptor descriptor = TAB_DESCRIPTORS[position];
			tabView = inflater.inflate(R.layout.tab_view, null);
			CoreTextView tabTitle = (CoreTextView) tabView.findViewById(R.id.tab_title);
			tabTitle.setText(descriptor.title);
			ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
			tabIcon.setImageResource(descriptor.iconResId);
			
			return tabView;
		}

		@Override
		public int getCount() {
			return TAB_DESCRIPTORS.length;
		}
		
		public Fragment findFragment(int pos) {
			return getSupportFragmentManager().findFragmentByTag(getFragmentTag(pos));
		}

		@Override
		public Fragment getItem(int i) {
			Fragment f;
			switch (i) {
			case 0:
				f = new KeypadFragment();
				break;
			case 1:
				f = new FavoritesFragment();
				break;
			case 2:
				f = new RecentCallsFragment();
				break;
			case 3:
				f = new AddressBookFragment();
				break;
			default:
				f = new KeypadFragment();
				break;
			}
			
			return f;
		}
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An open popup is dismissed so its window does not outlive the activity.
		if(mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dismiss();
		}
	}	
	
	/**
	 * An open popup takes the back press and only closes. Otherwise, a page that implements
	 * OnBackPressedListener takes it completely and the activity does not finish.
	 */
	@Override
	public void onBackPressed() {
		trackEvent("Home_NativeBack_Click", null);
		if(isPopupVisible) {
			if(mPopupMenu != null && mPopupMenu.isShowing()) {
				mPopupMenu.dismiss();
			}
		} else {
			Fragment f = adapter.findFragment(pager.getCurrentItem());
			if (f != null && f instanceof OnBackPressedListener) {
				OnBackPressedListener onBackPressedListener = (OnBackPressedListener) f;
				onBackPressedListener.onBackPressed();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	private void showWhatsNewDialogIfNeeded() {
		ArrayList<String> versionChanges = Utils.getNewVersionInfo(this);
		JalbetorDialogBuilder.createListDialog(this, versionChanges);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The search and menu keys are always reported as handled, whatever the superclass
		// returned.
		boolean handled = super.onKeyUp(keyCode, event);
		
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			trackEvent("Search_NativeButton_Click", null);
			openSearchActivity();
			handled = true;
		} else if(keyCode == KeyEvent.KEYCODE_MENU){
			trackEvent("Menu_NativeButton_Click", null);
			handleMenuClick();
			handled = true;
		}
		
		return handled;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.search_button:
			trackSearchClick();
			openSearchActivity();
			break;
		case R.id.overflow_menu:
			trackSubMenuClick();
			handleMenuClick();
			break;
		default:
			break;
		}
		
	}

	private void openSearchActivity() {
		Intent intent = new Intent(HomeActivity.this, SearchContactsActivity.class);
		startActivity(intent);
	}
	
	private void handleMenuClick() {
		if (!isPopupVisible) {
			constructPopupMenu();
			// No popup is shown while the activity is finishing, since its window is going away.
			// The popup sits at the bottom right, raised by the bottom action bar height.
			if (mPopupMenu != null && !isFinishing()) {
				isPopupVisible = true;
				mPopupMenu.showAtLocation(mMenuButton, Gravity.BOTTOM | Gravity.RIGHT, 0, 
						(int) getResources().getDimension(R.dimen.bottom_actionbar_size));
			}
		}
	}
	
	/**
	 * The menu is rebuilt on every open, so item visibility always follows the current tab. Add
	 * favourite shows only on page 0 and clear call log only on page 2.
	 */
	private PopupWindow constructPopupMenu() {
		
		final View dialogView = getLayoutInflater().inflate(R.layout.menu_activity_home, null);
		dialogView.setFocusableInTouchMode(true);
		
		final CoreButton addContactView = (CoreButton) dialogView.findViewById(R.id.item_add_contact);
		final CoreButton addFavoriteView = (CoreButton) dialogView.findViewById(R.id.item_add_favourite);
		final CoreButton clearCallLogView = (CoreButton) dialogView.findViewById(R.id.item_clear_call_log);
		final CoreButton settingsView = (CoreButton) dialogView.findViewById(R.id.item_settings);
		final CoreButton feedbackView = (CoreButton) dialogView.findViewById(R.id.item_feedback);
		final CoreButton desktopAppReminderView = (CoreButton) dialogView.findViewById(R.id.item_chrome_app);
		
		
		// Add favourite is only offered on the first page
		if (pager.getCurrentItem() == 0) {
			addFavoriteView.setVisibility(View.VISIBLE);
		} else {
			addFavoriteView.setVisibility(View.GONE);
		}

		clearCallLogView.setVisibility(View.GONE);
		if (pager.getCurrentItem() == 2) {
			clearCallLogView.setVisibility(View.VISIBLE);
		}

		
		addContactView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addFavoriteView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clearCallLogView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		settingsView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		feedbackView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		desktopAppReminderView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		
		// Every item gets the width of the widest visible item, so the buttons line up. Add
		// contact is always counted. Hidden items are sized as well, but they take no space.
		int maxWidth;
		if(addFavoriteView.getVisibility() == View.VISIBLE) {
			maxWidth = Math.max(addContactView.getMeasuredWidth(), addFavoriteView.getMeasuredWidth());
		} else {
			maxWidth = addContactView.getMeasuredWidth();
		}

		if(clearCallLogView.getVisibility() == View.VISIBLE) {
			maxWidth = Math.max(
					maxWidth,
					clearCallLogView.getMeasuredWidth());
		}
		
		if(settingsView.getVisibility() == View.VISIBLE) {
			maxWidth = Math.max(
					maxWidth, 
					settingsView.getMeasuredWidth());
		}
		
		if(feedbackView.getVisibility() == View.VISIBLE) {
			maxWidth = Math.max(
					maxWidth,
					feedbackView.getMeasuredWidth());
		}

		if(desktopAppReminderView.getVisibility() == View.VISIBLE) {
			maxWidth = Math.max(
					maxWidth,
					desktopAppReminderView.getMeasuredWidth());
		}

		addContactView.setWidth(maxWidth);
		addFavoriteView.setWidth(maxWidth);
		clearCallLogView.setWidth(maxWidth);
		settingsView.setWidth(maxWidth);
		feedbackView.setWidth(maxWidth);
		desktopAppReminderView.setWidth(maxWidth);
		
		addContactView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackAddContactClick();
				callMenuClickListener(v);
			}
		});
		
		addFavoriteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackAddFavouriteClick();
				callMenuClickListener(v);
			}
		});
		
		clearCallLogView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackClearCallLogClick();
				callMenuClickListener(v);
			}
		});
		
		settingsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackSettingsClick();
				callMenuClickListener(v);
			}
		});
		
		feedbackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackSendFeedbackClick();
				callMenuClickListener(v);
			}
		});

		// This item does not pass the click to the current fragment. It sends its request and then
		// closes the menu itself.
		desktopAppReminderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDesktopAppLinkRequest();
				if(mPopupMenu != null && mPopupMenu.isShowing()) {
					mPopupMenu.dismiss();
				}
			}
		});

		mPopupMenu = new PopupWindow(
				dialogView,
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		mPopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_light));
		mPopupMenu.setOutsideTouchable(true);
		// The popup must be focusable to get key events. The menu key then closes it instead of
		// reaching the activity.
		mPopupMenu.setFocusable(true);
		
		mPopupMenu.getContentView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_UP)) {
					trackEvent("Menu_NativeButton_Click", null);
					isPopupVisible = false;
					if(mPopupMenu != null && mPopupMenu.isShowing()) {
						mPopupMenu.dismiss();
					}
					handled = true;
				}
				return handled;
			}
		});
		
		// Every kind of dismissal, including outside touch and back, clears the flag, so the next
		// menu press opens the menu again.
		mPopupMenu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isPopupVisible = false;
			}
		});
		
		return mPopupMenu;
	}
	
	/**
	 * The current page's fragment decides what each menu item does, based on the clicked view.
	 * Pages without the listener, or not yet created, ignore the click.
	 */
	private void callMenuClickListener(View v) {
		Fragment f = adapter.findFragment(pager.getCurrentItem());
		if (f != null && f instanceof OnClickActionBarMenuListener) {
			OnClickActionBarMenuListener onViewsClickListener = (OnClickActionBarMenuListener) f;
			onViewsClickListener.onClickActionBarMenu(v);
		}
	}

	/**
	 * Event names are keyed by page position, not tab title. Case 4 cannot occur with 4 tabs.
	 */
	private void trackSearchClick() {
		switch (pager.getCurrentItem()) {
		case 0:
			trackEvent("Keypad_ActionBar_Search_Click", null);
			break;
		case 1:
			trackEvent("Quick_ActionBar_Search_Click", null);
			break;
		case 2:
			trackEvent("Contacts_ActionBar_Search_Click", null);
			break;
		case 3:
			trackEvent("Lists_ActionBar_Search_Click", null);
			break;
		case 4:
			break;
		default:
			break;
		}
	}

	private void trackSubMenuClick() {
		switch (pager.getCurrentItem()) {
		case 0:
			trackEvent("Keypad_Menu_Click", null);
			break;
		case 1:
			trackEvent("Favorites_Menu_Click", null);
			break;
		case 2:
			trackEvent("Recent_Menu_Click", null);
			break;
		case 3:
			trackEvent("Contacts_Menu_Click", null);
			break;
		case 4:
			break;
		default:
			break;
		}
	}

	private void trackAddContactClick() {
		switch (pager.getCurrentItem()) {
		case 0:
			trackEvent("Keypad_Menu_AddContact_Click", null);
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		default:
			break;
		}
	}

	private void trackAddFavouriteClick() {
		switch (pager.getCurrentItem()) {
		case 0:
			trackEvent("Keypad_Menu_Favorites_Click", null);
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		default:
			break;
		}
	}

	private void trackClearCallLogClick() {
		switch (pager.getCurrentItem()) {
		case 0:
			break;
		case 1:
			trackEvent("Quick_Menu_Clear_Click", null);
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		default:
			break;
		}
	}

	private void trackSettingsClick() {
		switch (pager.getCurrentItem()) {
		case 0:
			trackEvent("Keypad_Menu_Settings_Click", null);
			break;
		case 1:
			trackEvent("Quick_Menu_Settings_Click", null);
			break;
		case 2:
			trackEvent("Contacts_Menu_Settings_Click", null);
			break;
		case 3:
			trackEvent("Lists_Menu_Settings_Click", null);
			break;
		case 4:
			break;
		default:
			break;
		}
	}

	private void trackSendFeedbackClick() {
		switch (pager.getCurrentItem()) {
		case 0:
			trackEvent("Keypad_Menu_Feedback_Click", null);
			break;
		case 1:
			trackEvent("Quick_Menu_Feedback_Click", null);
			break;
		case 2:
			trackEvent("Contacts_Menu_Feedback_Click", null);
			break;
		case 3:
			trackEvent("Lists_Menu_Feedback_Click", null);
			break;
		case 4:
			break;
		default:
			break;
		}
	}
	
	private void sendDesktopAppLinkRequest() {
		// Both outcomes hide the progress shown below. Only success opens the reminder dialog, and
		// a failure shows nothing to the user.
		long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
		Callback<BackendResponse<Boolean>> callback = new Callback<BackendResponse<Boolean>>() {

			@Override
			public void success(BackendResponse<Boolean> booleanBackendResponse, Response response) {
				hideLoadProgress();
				final JalbetorDialog desktopAppReminderDialog = JalbetorDialogBuilder.createDesktopAppReminderDialog(HomeActivity.this);
				setInteractiveDialog(desktopAppReminderDialog);

				final CoreButton okLinkSentButton = desktopAppReminderDialog.getOkButton();
				okLinkSentButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MixPanelUtils.getInstance(HomeActivity.this).trackMixPanelEvent("ChromeAppLink_Sent_Click", null);
						hideInteractiveDialog();
					}
				});
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				hideLoadProgress();
			}
		};
		JalbetorApplication.getInterface().askForExtension(userId, "desktop", callback);
		showLoadProgress(getString(R.string.invites_progress), getString(R.string.invites_progress_text));
	}
}
