/*
 * Shows the sign-in landing screen when there is no cached data or the token is empty, and
 * otherwise sends the user to the screen for their first-run stage. On the landing path, onCreate
 * starts two background services and wires the social login buttons, the legal links and the
 * splash animation. It also fills a two-page login pager whose tab strip toggles the bottom
 * sign-up panel. Sign-up data arriving through onSignUpWithService is packed into an intent for
 * the consumer sign-up screen according to its type. A local broadcast on either of two actions
 * finishes the activity; the receiver is registered in onCreate and removed in onDestroy.
 */
package com.jalbetor.ftue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.ftue.consumer.ConsumerLoginFragment;
import com.jalbetor.ftue.consumer.ConsumerSignUpActivity;
import com.jalbetor.ftue.corporate.CorporateLoginFragment;
import com.jalbetor.gcm.JalbetorGCMManager;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.service.RecentCallsService;
import com.jalbetor.service.SyncLocalService;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.InviteFriendsActivity;
import com.jalbetor.ui.SignUpServicesActivity;
import com.jalbetor.ui.WebViewActivity;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.ui.widgets.PagerSlidingTabStrip;
import com.jalbetor.ui.widgets.SplashView;
import com.jalbetor.ui.widgets.ViewPagerExtended;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.LoginNotificationUtil;
import com.jalbetor.util.ServiceUtils;
import com.jalbetor.util.Utils;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedLandingActivity extends BaseActivity implements View.OnClickListener, SplashView.OnSplashAnimationListener {

    private static final String TAG = LogUtils.makeLogTag(UnifiedLandingActivity.class);

    /**
     * Action string built from this class's package name; a local broadcast with it closes the
     * landing screen through activityFinish.
     */
    public static final String FINISH_LANDING_ACTIVITY_ACTION = UnifiedLandingActivity.class.getPackage().getName() + ".FINISH_LANDING_ACTIVITY_ACTION";

    /**
     * Second action handled by the same receiver, so this broadcast also just finishes the
     * activity.
     */
    public static final String BROADCAST_CALL_HANDLING_OFF = UnifiedLandingActivity.class.getPackage().getName() + ".CALL_HANDLING_OFF";

    public static final String EXTRA_SIGNUP_TYPE = "signup_type";

    /**
     * Sign-up type codes passed to goToSignUpScreen and forwarded under EXTRA_SIGNUP_TYPE; only
     * GOOGLE_SIGN_UP and FACEBOOK_SIGN_UP copy extra data, and any other value sends the type
     * alone.
     */
    public static final int NATIVE_SIGN_UP = 1;
    public static final int FACEBOOK_SIGN_UP = 2;
    public static final int GOOGLE_SIGN_UP = 3;
    private static final float BACKGROUND_PAGE_TRANSITION_WIDTH_FACTOR = 10.5f;

    /**
     * Set only when the package checked in onCreate is installed; uninstallKlink hides it before
     * starting the uninstall screen.
     */
    private Dialog dialogUninstallKlink;
    /**
     * mSignupLayout, mPager and mTabs are assigned only on the landing path of onCreate, so they
     * stay null when the user is redirected.
     */
    private LinearLayout mSignupLayout;
    private MyPagerAdapter mAdapter;

    private ViewPagerExtended mPager;
    private PagerSlidingTabStrip mTabs;

    /**
     * Listens for both local broadcast actions, and either one finishes the activity, so another
     * screen can close the landing page without holding a reference to it.
     */
    private BroadcastReceiver activityFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the ActionBar
        getSupportActionBar().hide();
        // The same receiver instance is registered under two filters; the single
        // unregisterReceiver call in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(activityFinish, new IntentFilter(FINISH_LANDING_ACTIVITY_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(activityFinish, new IntentFilter(BROADCAST_CALL_HANDLING_OFF));
        JalbetorCentral central = JalbetorCentral.getInstance();
        Skeleton userData = central.getData();
        // Missing data or an empty token means nobody is signed in, so the landing UI is built;
        // otherwise this branch sets no content view and only routes onward.
        if ((userData == null) || JalbetorCentral.isEmptyToken()) {
            // Both services are started before the layout is inflated; the intent variable is
            // reused for the second service.
            Intent recentCallsIntent = new Intent(this, SyncLocalService.class);
            startService(recentCallsIntent);

            recentCallsIntent = new Intent(this, RecentCallsService.class);
            startService(recentCallsIntent);

            setContentView(R.layout.activity_unified_landing);

            LoginButton loginFBButton = (LoginButton) findViewById(R.id.login_button_facebook);
            // The Facebook button loses its own background and icons for the app's drawable, and
            // its read permissions come from the app config.
            loginFBButton.setBackgroundResource(R.drawable.fb_button_background);
            loginFBButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            loginFBButton.setReadPermissions(JalbetorConfig.APP_FACEBOOK_PERMISSIONS);

            View button = findViewById(R.id.login_button_gplus);
            button.setOnClickListener(this);

            // Make the link with the website open in a web view
            button = findViewById(R.id.landing_privacy_link);
            button.setOnClickListener(this);

            // Make the link with the website open in a web view
            button = findViewById(R.id.landing_terms_link);
            button.setOnClickListener(this);

            mSignupLayout = (LinearLayout) findViewById(R.id.bottom_panel);

            SplashView splashView = (SplashView) findViewById(R.id.splash_view);
            // This activity is the splash listener, but its end callback does nothing, so the
            // splash runs independently of the rest of the setup.
            splashView.setOnSplashAnimationListener(this);
            splashView.setShouldFade(true);
            splashView.startSplashAnimation();

            mTabs = (PagerSlidingTabStrip) findViewById(R.id.user_type_tabs);
            // The selected colour and the underline are made transparent, so only the white
            // indicator marks the active tab.
            mTabs.setSelectedColor(Color.TRANSPARENT);
            mTabs.setIndicatorHeight(6);
            mTabs.setIndicatorColor(Color.WHITE);
            mTabs.setUnderlineColor(Color.TRANSPARENT);

            mPager = (ViewPagerExtended) findViewById(R.id.login_pager);
            // With two pages, a limit of 2 keeps both login fragments alive when the user switches
            // tabs.
            mPager.setOffscreenPageLimit(2);

            mAdapter = new MyPagerAdapter(getLayoutInflater(), getSupportFragmentManager());

            mPager.setAdapter(mAdapter);

            // Page changes are observed through the tab strip: page 0 shows the bottom sign-up
            // panel, and any other page makes it INVISIBLE, which still keeps its space in the
            // layout.
            mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float percentage, int pixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    if (position == 0) {
                        mSignupLayout.setVisibility(View.VISIBLE);
                    } else {
                        mSignupLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Selecting page 0 before attaching the tab strip starts the screen on the consumer
            // login page.
            mPager.setCurrentItem(0);
            mTabs.setViewPager(mPager);
            trackEvent("Landing_View", null);

            // When the named package is installed, an interactive dialog is shown, and the
            // listener passed last calls uninstallKlink.
            if (ServiceUtils.haveAppInstalled(this, "com.klink")) {
                dialogUninstallKlink = JalbetorDialogBuilder.createDialog(this,
                        getString(R.string.dialog_klink_detected_title), getString(R.string.dialog_klink_detected_body),
                        getString(R.string.dialog_klink_detected_ignore), getString(R.string.dialog_klink_detected_uninstall), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uninstallKlink();
                            }
                        });
                setInteractiveDialog(dialogUninstallKlink);
            }
        } else {
            // A signed-in user never sees the landing UI and is routed straight to the screen for
            // their stage.
            redirectExistingUser(userData);
        }
    }

    /**
     * Leaving the landing screen signed out starts the sign-in reminders.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The token is read fresh on every stop, so a sign-in completed before leaving the screen
        // skips the reminders.
        if (JalbetorCentral.isEmptyToken()) {
            LoginNotificationUtil.launchSignUpNotifications(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityFinish);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume; the registration check inside keeps this from registering twice,
        // and an UnsupportedOperationException is only logged so the screen keeps working.
        try {
            registerGCMIntentService();
        } catch (UnsupportedOperationException consumed) {
            LogUtils.LOGE(TAG, "Error GCM Init", consumed);
        }
    }

    @Override
    public void onClick(final View v) {
        int buttonId = v.getId();
        switch (buttonId) {
            // Only records the event; this activity sets no click listener on the Facebook button
            // itself.
            case R.id.login_button_facebook:
                trackEvent("Login_Facebook_Click", null);
                break;

            case R.id.login_button_gplus:
                trackEvent("Login_GooglePlus_Click", null);
                // Any exception while starting Google sign-in is logged and swallowed, which
                // leaves the user on the landing screen.
                try {
                    loginGooglePlus();
                } catch (Exception e) {
                    LogUtils.LOGE(TAG, "Error Google sign-in", e);
                }
                break;

            case R.id.landing_privacy_link:
                // title is declared in this case and reused by the terms case, because all switch
                // cases share one scope.
                String title = getString(R.string.settings_preferences_category_support_policy_title);
                showWebViewIfIsOnline(title, JalbetorConfig.getUrlPrivacy());
                trackEvent("Login_Privacy_Click", null);
                break;

            case R.id.landing_terms_link:
                title = getString(R.string.settings_preferences_category_support_terms_title);
                showWebViewIfIsOnline(title, JalbetorConfig.getUrlTerms());
                trackEvent("Login_ToS_Click", null);
                break;

            default:
                break;
        }
    }


    /**
     * Opens the URL in a web view, or shows an error dialog when offline.
     */
    private void showWebViewIfIsOnline(String title, String URL) {
        // The online check comes first; when online, the web view receives the title and URL under
        // the keys title_key and url_key.
        if (!Utils.isOnline(this)) {
            setInteractiveDialog(JalbetorDialogBuilder.createDialog(this, getString(R.string.dialog_alert_title_error),
                    getString(R.string.dialog_alert_no_network_signup), getString(R.string.dialog_alert_continue)));
        } else {
            // Starting web view activity
            Intent myIntent = new Intent(UnifiedLandingActivity.this, WebViewActivity.class);
            // Put title to be displayed in action bar of web view
            myIntent.putExtra("title_key", title);
            // Put the URL to be loaded in web view
            myIntent.putExtra("url_key", URL);
            startActivity(myIntent);
        }
    }

    /**
     * Function that goes to the corresponding screen based on the data.
     */
    private void redirectExistingUser(Skeleton userData) {
        // Routing happens only when the stored data holds a user.
        if (userData.user != null) {
            // Unknown stages fall back to the home screen, as FTUEFinished does. The invite stage
            // starts InviteFriendsActivity marked as first-run and finishes this activity itself,
            // while the other stages go through goToActivityScreenAndFinish.
            switch (JalbetorCentral.getInstance().getFTUEStage()) {
                case FTUEFinished:
                    goToHomeScreen();
                    break;
                case FTUEConnectAccounts:
                    goToConnectAccountsScreen();
                    break;
                case FTUEInviteFriends:
                    Intent intent = new Intent(this, InviteFriendsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("isFTUE", true);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    goToHomeScreen();
                    break;
            }
        }
    }

    private void goToHomeScreen() {
        // JalbetorCentral chooses the home activity class instead of it being fixed here.
        goToActivityScreenAndFinish(JalbetorCentral.getTargetHomeActivityClass());
    }

    private void goToConnectAccountsScreen() {
        goToActivityScreenAndFinish(SignUpServicesActivity.class);
    }

    private void goToSignUpScreen(Bundle userData, int signType) {
        if (Utils.isOnline(this)) {
            Intent intent = new Intent(this, ConsumerSignUpActivity.class);
            // Example: signType 3 (GOOGLE_SIGN_UP) copies signup_access and signup_email as
            // strings, 2 (FACEBOOK_SIGN_UP) forwards the whole bundle under signup_fb_bundle, and
            // 1 (NATIVE_SIGN_UP) adds only the type.
            if (signType == GOOGLE_SIGN_UP) {
                intent.putExtra("signup_access", userData.getString("signup_access"));
                intent.putExtra("signup_email", userData.getString("signup_email"));
            } else if (signType == FACEBOOK_SIGN_UP) {
                intent.putExtra("signup_fb_bundle", userData);
            }

            intent.putExtra(EXTRA_SIGNUP_TYPE, signType);
            startActivity(intent);
            // Called right after startActivity so the sign-up screen slides in from the right.
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else {
            // When offline, an error dialog is shown and no sign-up screen opens.
            setInteractiveDialog(JalbetorDialogBuilder.createDialog(this,
                    getString(R.string.login_alert_title_error), getString(R.string.general_no_network),
                    getString(R.string.login_alert_continue)));
        }

    }

    /**
     * Function to register the application to use the Google Cloud Messaging
     * services.
     */
    private void registerGCMIntentService() {
        JalbetorGCMManager manager = JalbetorGCMManager.getInstance();
        // Without Play Services no registration is attempted and only an error is logged.
        boolean checkPlayServices = manager.checkPlayServices(this);
        if (!checkPlayServices) {
            // Device has no PlayServices installed
            LogUtils.LOGE(TAG, "This device has no PlayServices installed!");
        } else {
            boolean isRegistered = manager.isRegistered(this);
            if (!isRegistered) {
                manager.registerInBackground();
            } else {
                LogUtils.LOGI(TAG, "Already registered");

            }
        }
    }

    @Override
    protected void onServiceAdded() {
        // Once a service account has been added, the user goes straight to the home screen.
        super.onServiceAdded();
        goToHomeScreen();
    }

    @Override
    protected void onSignUpWithService(Bundle data, int signType) {
        // A null bundle is ignored, so goToSignUpScreen never reads from a missing bundle.
        if (data != null) {
            goToSignUpScreen(data, signType);
        }
    }

    @Override
    public void onSplashAnimationEnd(Animation animation) {
    }

    @Override
    protected JSONObject getAutopostMixpanelProperties() {
        // Adds a fixed Type to the parent's properties; a JSONException is swallowed and the
        // properties are returned anyway.
        JSONObject properties = super.getAutopostMixpanelProperties();
        try {
            properties.put("Type", "Signup_With_Facebook");
        } catch (JSONException e) {

        }
        return properties;
    }

    private void uninstallKlink() {
        // The dialog is hidden first so it is not left behind over the system uninstall screen.
        hideDialog(dialogUninstallKlink);
        // Setting up URI with the package to uninstall
        Uri packageURI = Uri
                .parse("package:" + "com.klink");

        // If the phone has Ice Cream Sandwich, use ACTION_UNINSTALL_PACKAGE,
        // otherwise ACTION_DELETE
        String package_type;
        if (Utils.hasICS()) {
            package_type = Intent.ACTION_UNINSTALL_PACKAGE;
        } else {
            package_type = Intent.ACTION_DELETE;
        }

        // Creating the intent with the action and URI needed to perform
        // the uninstall
        Intent uninstallIntent = new Intent(package_type, packageURI);
        // Start intent
        startActivity(uninstallIntent);
    }

    /**
     * Inner, non-static class: its field initializer calls getApplicationContext() on the
     * activity, so the adapter can only be built once the activity has a context, as it is in
     * onCreate.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabProvider {

        /**
         * Two entries, and their order must match getItem, which maps 0 to the consumer login and
         * every other position to the corporate login.
         */
        private final TabDescriptor[] TAB_DESCRIPTORS = new TabDescriptor[]{
                new TabDescriptor(R.drawable.ic_user, getApplicationContext().getString(R.string.login_tab_regular)),
                new TabDescriptor(R.drawable.ic_user_tpn, getApplicationContext().getString(R.string.login_tab_tpn)),
        };
        private LayoutInflater inflater;

        public MyPagerAdapter(LayoutInflater inflater, FragmentManager fm) {
            super(fm);
            this.inflater = inflater;
        }

        class TabDescriptor {
            int iconResId;
            String title;

            public TabDescriptor(int iconResId, String text) {
                this.iconResId = iconResId;
                this.title = text;
            }
        }

        /**
         * Creates the format of the tag used for the pager which is called in findFragment(int position)
         *
         * @param pos Position of the item in the pager
         * @return The tag in the correct format
         */
        private String getFragmentTag(int pos) {
            // FragmentPagerAdapter tags its fragments as android:switcher:<container view
            // id>:<item id>, and the item id defaults to the position. findFragment returns null
            // unless this tag matches that format for the pager in use.
            return "android:switcher:" + R.id.login_pager + ":" + pos;
        }

        /**
         * Builds the tab view from TAB_DESCRIPTORS, so a position outside 0..1 throws
         * ArrayIndexOutOfBoundsException. Inflating with a null parent means layout parameters on
         * the tab layout's root are not applied.
         */
        @Override
        public View getPageView(int position) {
            TabDescriptor tab = TAB_DESCRIPTORS[position];
            View view = inflater.inflate(R.layout.tab_view, null);
            CoreTextView title = (CoreTextView) view.findViewById(R.id.tab_title);
            title.setText(tab.title);
            ImageView icon = (ImageView) view.findViewById(R.id.tab_icon);
            icon.setImageResource(tab.iconResId);
            return view;
        }

        @Override
        public int getCount() {
            // The count follows the descriptor array, so a new tab needs both a descriptor and a
            // getItem case.
            return TAB_DESCRIPTORS.length;
        }

        /**
         * Looks up a page that already exists; for example, position 1 gives the tag
         * android:switcher:<pager id>:1, and the result is null if that page was never created.
         */
        public Fragment findFragment(int position) {
            return getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists
            // yet, so each call returns a new instance.
            Fragment frag;
            switch (position) {
                case 0:
                    frag = new ConsumerLoginFragment();
                    break;
                case 1:
                default:
                    frag = new CorporateLoginFragment();
                    break;
            }

            return frag;
        }
    }
}
