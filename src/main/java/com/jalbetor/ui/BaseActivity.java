package com.jalbetor.ui;

import static com.jalbetor.util.LogUtils.LOGE;
import static com.jalbetor.util.LogUtils.LOGW;
import static com.jalbetor.util.LogUtils.makeLogTag;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.ftue.consumer.ConsumerSignUpActivity;
import com.jalbetor.gcm.JalbetorGCMManager;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.AutoPost;
import com.jalbetor.io.model.InvitationSummery;
import com.jalbetor.io.model.InviteDescriptor;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.io.model.User;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.service.SyncLocalService;
import com.jalbetor.ui.widgets.MultipleEntrySelectMenu;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.BadgeUtils;
import com.jalbetor.util.MixPanelConstants;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.SMSUtils;
import com.jalbetor.util.ServiceConnectTracker;
import com.jalbetor.util.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseActivity extends ActionBarActivity {

    private final String TAG = makeLogTag(BaseActivity.class);
    private static final int FACEBOOK_AUTH_ACTION_CODE = 129742;
    private static final int FACEBOOK_SDK_ACTION_CODE = 64206;
    /**
     * Request code for the account picker started by loginGooglePlus; a RESULT_OK return with an
     * account name starts the token fetch.
     */
    protected static final int GOOGLE_PLUS_PICK_ACCOUNT_REQUEST = 1001;
    /**
     * Request code for the consent screen launched when GoogleAuthUtil throws
     * UserRecoverableAuthException; a RESULT_OK return retries the token fetch with the remembered
     * accountName.
     */
    protected static final int GOOGLE_PLUS_PICK_ACCOUNT_AUTHORIZATION = 1002;

    /**
     * dLoadProgress holds the progress dialog from showLoadProgress and interactiveDialog the
     * alert last registered through setInteractiveDialog, so onDestroy can dismiss both.
     */
    private Dialog dLoadProgress, interactiveDialog;
    /**
     * Account chosen in the picker, kept across the consent round trip so the authorization branch
     * of onActivityResult can retry for the same account.
     */
    private String accountName;
    /**
     * Chooses how Facebook outcomes are reported: token success or fail events when true,
     * ServiceConnectTracker service-login events when false.
     */
    private boolean isFacebookRelogin;
    /**
     * Created in onCreate; both sign-in tasks use it to record service-login outcomes.
     */
    private ServiceConnectTracker serviceConnectTracker;
    /**
     * Facebook results only reach the LoginManager callback because onActivityResult forwards
     * every result to this manager.
     */
    private CallbackManager callbackManager;
    public static final int INVITE_FRIENDS_REQUEST = 1010;
    public static final int INVITE_FRIENDS_EMAIL_REQUEST = 1011;
    public static final int ASK_FOR_ADDRESS_REQUEST = 1012;
    public static final int ASK_FOR_EMAIL_REQUEST = 1013;
    protected static final int PLUS_ONE_REQUEST_CODE = 1100;
    public static final int INVITE_CONTACTS_RESULT_INVITE_MORE = 200;
    public static final int INVITE_CONTACS_RESULT_CANCEL = 201;
    public static final int REAUTH_ACTIVITY_CODE = 1540;
    public static final int ASK_FOR_PHONE_REQUEST = 1014;
    public static final int ADD_NOTE_REQUEST_CODE = 1015;
    /**
     * Intent extra that, when true on the launching intent, stops onPause from clearing the app
     * badge.
     */
    public static final String INTENT_EXTRA_KEEP_BADGE = "keepBadge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before CallbackManager and LoginManager are used further down in
        // this method.
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        Utils.enableStrictMode();

        // HockeyApp integration
        if (JalbetorConfig.getHockeyAppId() != null) {

            // Crash reporting is registered only when an app id is configured, and the in-app
            // update check only for beta builds.
            if(JalbetorConfig.getHockeyAppBeta()){
                UpdateManager.register(this, JalbetorConfig.getHockeyAppId());
            }
            // Returning true uploads pending crash reports without asking the user first.
            CrashManager.register(this, JalbetorConfig.getHockeyAppId(), new CrashManagerListener() {
                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }
            });

        }

        serviceConnectTracker = new ServiceConnectTracker(this);

        // A launch from a push notification carries a Push_Type extra; reporting here covers a
        // fresh start, while onNewIntent covers an activity that is already running.
        trackNotificationClick(getIntent());

        callbackManager = CallbackManager.Factory.create();
        // On success the flow moves on to the publish-permission step; cancel and error both end
        // with a Facebook logout, clearing the session.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                performPublish(loginResult);
            }

            @Override
            public void onCancel() {
                // A cancel with no network is shown as a connectivity error; with a network the
                // cancel is silent apart from the logout.
                if(!Utils.isOnline(BaseActivity.this)){
                    setInteractiveDialog(JalbetorDialogBuilder.createDialog(BaseActivity.this, getString(R.string.login_alert_title_error), getString(R.string.general_no_network), getString(R.string.login_alert_continue)));
                }
                logoutFacebook();
            }

            @Override
            public void onError(FacebookException exception) {
                logoutFacebook();
            }
        });

    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Reads the global current token, so it reflects the most recent grant rather than any
        // particular login result.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * The decision reads the current global token rather than loginResult. With publish_actions
     * granted the backend step runs; otherwise a second login asks for publish permission, whose
     * outcome comes back through the same callback and re-enters here. With no current token
     * nothing happens.
     */
    private void performPublish(LoginResult loginResult) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (hasPublishPermission()) {
                addServiceOrLoginFacebook();
            } else {
                LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        trackNotificationClick(intent);
    }

    private void trackNotificationClick(Intent intent) {
        // Only intents carrying a Push_Type extra are tracked; others pass through untouched.
        String notificationClickedType = intent.getStringExtra("Push_Type");
        if (notificationClickedType != null) {
            try {
                // The key is a constant and the value a non-null string, so put has nothing to
                // reject and the catch stays empty.
                trackEvent("Push_Notification_Clicked", new JSONObject().put("Push_Type", notificationClickedType));
            } catch (JSONException e) {
                // no need to check exception. Expecting only correct Strings
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean bResult = false;
        switch (item.getItemId()) {
            // Implements back when clicking the home icon
            case android.R.id.home:
                // The Up icon finishes the screen except on HomeActivity and
                // SignUpServicesActivity; in those cases false is returned so a subclass or the
                // framework decides. Example: on ConsumerSignUpActivity the back event is tracked,
                // the activity finishes and true is returned; on SignUpServicesActivity the event
                // is tracked but nothing finishes.
                if (!(this instanceof HomeActivity)) { // Home it is not the
                    // parent activity
                    if (this instanceof ConsumerSignUpActivity) { // SignUp Consumer
                        trackEvent("SignUp_Account_BackButton_Click", null);
                    } else if (this instanceof SignUpServicesActivity) { // SignUp Addservice
                        trackEvent("SignUp__AddService_BackButton_Click", null);
                    }

                    if (!(this instanceof SignUpServicesActivity)) {
                        this.finish();
                        bResult = true;
                    }
                }
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
        }
        return bResult;
    }


    @Override
    protected void onPause() {
        KeyguardManager myKM = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        // The pause time is stored only when the device is not on the lock screen, so a pause
        // caused by locking does not move the idle timers read in onResume and
        // onWindowFocusChanged.
        if(!myKM.inKeyguardRestrictedInputMode()) {
            SharedPreferences prefs = getBaseContext().getSharedPreferences("jalbetor_v2", Activity.MODE_PRIVATE);
            // apply writes asynchronously, keeping disk work off the pause path.
            prefs.edit().putLong(MixPanelConstants.SETTING_LAST_ON_PAUSE, System.currentTimeMillis()).apply();
        }
        super.onPause();
		
		// Pending Mixpanel events are flushed on each pause.
		MixPanelUtils.getInstance(getApplicationContext()).flushAll();

        try {
            // The badge is cleared unless the launching intent asked to keep it; a failure here is
            // only logged so the pause completes.
            if (!getIntent().getBooleanExtra(INTENT_EXTRA_KEEP_BADGE, false)) {
                BadgeUtils.removeBadge();
            }
        } catch (Exception e) {
                LOGE(TAG, "Error disabling badge", e );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sync check reads the stamp onPause wrote; neither this nor the session check updates
        // it, so both thresholds are measured from the same pause.
        sendSyncLocalEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it is not left attached to a destroyed window.
        hideLoadProgress();
        hideInteractiveDialog();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on both gaining and losing focus, before the logged-in check.
        MixPanelUtils.trackAppStatusForOnResume(this, false);

        if (hasFocus) {
            if (!JalbetorCentral.isEmptyToken()) {
                // We only want to update the session if the user is logged in AND onWindowFocusChanged() event is "true"
                sendSessionCallToBackend();
            }
        }

    }

    /**
     * Reports a session only after a gap longer than 600000 ms (ten minutes) since the stored
     * pause. Example: paused 12 minutes ago gives diff 720000, above the limit, so the call goes
     * out; paused 3 minutes ago does nothing. With no stored pause the default 0 makes diff the
     * whole epoch time, so the first focus after install reports.
     */
    private void sendSessionCallToBackend() {

        Context context = getApplicationContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("jalbetor_v2", Activity.MODE_PRIVATE);
            long lastPauseTime = prefs.getLong(MixPanelConstants.SETTING_LAST_ON_PAUSE, 0);

            long diff = System.currentTimeMillis() - lastPauseTime;
            // Communicate with Backend to include UserEvent SESSION call
            // If the time between the last onPause and onWindowsFocused was less than 10min, do nothing
            // Otherwise update UserEvent Session
            if (diff > 600000L) {
                long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
                // A userId of 0 is treated as no user, so no session is sent; the response lands
                // in sessionResponse, which stores the returned skeleton.
                if (userId != 0) {
                    JalbetorRestInterface restInterface = JalbetorApplication.getInterface();
                    restInterface.sendSession(userId, Utils.getCountry(context), Locale.getDefault().getLanguage(),
                            Utils.getGCMTokenOrRegister(),
                            Boolean.TRUE.toString(), Utils.getDeviceType(), android.os.Build.MODEL,
                            Utils.getUID(context), "", JalbetorCentral.getCurrentVersionName(), "android",
                            Utils.getAndroidVersion(), Utils.getTimezone(), sessionResponse);
                }
            }
        }
    }

    /**
     * Starts SyncLocalService only when more than 120000 ms (two minutes) have passed since the
     * stored pause. Example: a pause 90 seconds ago gives diff 90000 and no sync; a pause 5
     * minutes ago gives 300000 and a sync.
     */
    private void sendSyncLocalEvent() {

        Context context = getApplicationContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("jalbetor_v2", Activity.MODE_PRIVATE);
            long lastPauseTime = prefs.getLong(MixPanelConstants.SETTING_LAST_ON_PAUSE, 0);

            long diff = System.currentTimeMillis() - lastPauseTime;

            // Sync local contacts only if the app was paused for more than 2 minutes
            if (diff > 120000L)  {
                context.startService(new Intent(context,SyncLocalService.class));
            }

        }
    }

    public void hideInteractiveDialog() {
        // A null dialog is skipped; hideDialog also tolerates dismiss failures.
        if (interactiveDialog != null)
            hideDialog(interactiveDialog);
    }

    public Dialog getInteractiveDialog() {
        return (interactiveDialog);
    }

    /**
     * Only records the reference; it neither shows the dialog nor dismisses an earlier one.
     */
    public void setInteractiveDialog(Dialog interactiveDialog) {
        this.interactiveDialog = interactiveDialog;
    }

    public void hideLoadProgress(){
        hideDialog(dLoadProgress);
    }

    public void showLoadProgress(String sTitle, String sMessage){
        // The ContextThemeWrapper gives the progress dialog the app's alert style; the reference
        // is kept for hideLoadProgress.
        dLoadProgress = ProgressDialog.show(new ContextThemeWrapper(this, R.style.Theme_Jalbetor_AlertDialog),
                sTitle,sMessage);

    }

    /**
     * Null is ignored and any dismissal failure is swallowed, so it can be called from onDestroy
     * or late callbacks without extra checks.
     */
    public void hideDialog(Dialog dialog) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Use this one to mixpanel track the event on your activity
     * or just override this method when you don´t need to change it.
     *
     * @param eventName
     */
    public void trackEvent(String eventName, JSONObject data) {
        // Most events in this class go through here, so a subclass override can change or add
        // properties for all of them; data may be null, as many callers pass.
        MixPanelUtils.getInstance(this).trackMixPanelEvent(eventName, data);
    }

    /**
     * Callback for invite requests; passes showdialogs true, while
     * inviteResponseWithoutConfirmation below, used by inviteContactsViaEmail, passes false, and
     * the base handler treats both alike.
     */
    public retrofit.Callback<BackendResponse<InvitationSummery>> inviteResponse = new retrofit.Callback<BackendResponse<InvitationSummery>>() {

        @Override
        public void success(BackendResponse<InvitationSummery> rInvitationSummery, Response arg1) {
            onBackendInviteSuccess(rInvitationSummery, arg1, true);
        }

        @Override
        public void failure(RetrofitError error) {
            onInviteFailure(error);
        }

    };

    public retrofit.Callback<BackendResponse<InvitationSummery>> inviteResponseWithoutConfirmation = new retrofit.Callback<BackendResponse<InvitationSummery>>() {

        @Override
        public void success(BackendResponse<InvitationSummery> rInvitationSummery, Response arg1) {
            onBackendInviteSuccess(rInvitationSummery, arg1, false);
        }

        @Override
        public void failure(RetrofitError error) {
            onInviteFailure(error);
        }

    };

    protected void onBackendInviteSuccess(BackendResponse<InvitationSummery> rInviteFriends, Response arg1, boolean showdialogs) {
        // Hides the progress shown before the request. getData can throw BackendException, so a
        // backend-reported error and any other exception both route to onInviteFailure(null),
        // which shows the network-error dialog; a clean read calls onInviteSuccess.
        hideLoadProgress();
        try {
            InvitationSummery invitationSummery = rInviteFriends.getData();
            onInviteSuccess();
        } catch (BackendException e) {
            LOGE(TAG, "BackendException - Send Session ");
            onInviteFailure(null);
        } catch (Exception e) {
            LOGE(TAG, "GeneralException - Send Session ");
            onInviteFailure(null);
        }
    }

    /**
     * Hook for subclasses; the default shows the invite-sent confirmation.
     */
    protected  void onInviteSuccess(){
        showThanksForYourSupportDialog();
    }

    protected void showThanksForYourSupportDialog() {
        setInteractiveDialog(JalbetorDialogBuilder.createDialog(this, getString(R.string.dialog_alert_invite_sent),
                getString(R.string.dialog_alert_invite_sent_description),
                getString(R.string.dialog_alert_invite_sent_ok)));
    }

    /**
     * The error argument is not inspected, so backend and network failures show the same
     * no-network dialog after the progress is hidden.
     */
    protected void onInviteFailure(RetrofitError error){
        hideLoadProgress();
        setInteractiveDialog(JalbetorDialogBuilder.createDialog(this, getString(R.string.login_alert_title_error),
                getString(R.string.login_alert_no_network),
                getString(R.string.login_alert_continue)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Facebook
        callbackManager.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PLUS_ONE_REQUEST_CODE) { //Return from PlusOne
            // The pending step runs on return from the +1 screen whatever resultCode it brings
            // back.
            if (this.googlePlusPendingAction != null) {
                runOnUiThread(this.googlePlusPendingAction);
            }
        } else if (requestCode == GOOGLE_PLUS_PICK_ACCOUNT_REQUEST) { // Return from  GooglePlus AccountPicker
            if (resultCode == Activity.RESULT_OK) {
                accountName = intent.getStringExtra(
                        AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    // Each fetch needs a fresh AsyncTask because a task instance can execute only
                    // once.
                    RetrieveGooglePlusCodeAsyncTask oGooglePlusLogin = new RetrieveGooglePlusCodeAsyncTask();
                    oGooglePlusLogin.execute(new String[] {accountName});
                }
            }
        } else if (requestCode == GOOGLE_PLUS_PICK_ACCOUNT_AUTHORIZATION) { // Return from GooglePlus Authorization
            if (resultCode == Activity.RESULT_OK) {
                // Reuses the account picked earlier; the consent screen itself returns no account
                // name.
                if (accountName != null) {
                    RetrieveGooglePlusCodeAsyncTask oGooglePlusLogin = new RetrieveGooglePlusCodeAsyncTask();
                    oGooglePlusLogin.execute(new String[] {accountName});
                }
            }
        }
    }

    private void sendSMSInvite(FullContact contact,
                               MultipleEntrySelectMenu multipleEntrySelectMenu, String source) {
        // The source string is formatted into the invite text before a phone is chosen.
        String text = String.format(getString(R.string.sms_invite), source);
        // A contact with several phones gets a selection menu that carries the text and
        // INVITE_FRIENDS_REQUEST in its attributes bundle; otherwise the SMS goes straight to the
        // default phone's original value.
        if (contact.getPhones().size() > 1) {
            ArrayList<Phone> phones = new ArrayList<Phone>();
            for (WeightedField<Phone> phoneField : contact.getPhones()) {
                phones.add(phoneField.getValue());
            }
            Bundle bundle = new Bundle();
            bundle.putString("share_text_key", text);
            bundle.putInt("request_code_key", INVITE_FRIENDS_REQUEST);

            multipleEntrySelectMenu.init(this);
            multipleEntrySelectMenu.setOptions(phones);
            multipleEntrySelectMenu.setOptionsActionType(
                    MultipleEntrySelectMenu.OptionsActionType.inviteBySms);
            multipleEntrySelectMenu.show(300);
            multipleEntrySelectMenu.setAttributes(bundle);

        } else {
            try {
                SMSUtils.sendSMSForResult(this, contact.getDefaultPhone().original,
                        text, INVITE_FRIENDS_REQUEST);
            } catch (ActivityNotFoundException e) {
                // No activity can send SMS, so an alert explains it instead.
                JalbetorDialogBuilder.createDialog(this, "",
                        getString(R.string.no_sms),
                        getString(R.string.dialog_alert_capitalized_ok));
            }
        }
    }

    public void sendVerifySMS(String address) {
        // Request code 0 is passed on when the caller does not need a distinct result.
        sendVerifySMS(address, 0);
    }

    public void sendVerifySMS(String address, int requestCode) {

        try {
            String text = String.format(getString(R.string.sms_verify_profile));
            SMSUtils.sendSMSForResult(this, address, text, requestCode);
        } catch (ActivityNotFoundException e) {
            JalbetorDialogBuilder.createDialog(this, getString(R.string.no_sms),
                    getString(R.string.no_sms),
                    getString(R.string.dialog_alert_capitalized_ok));
        }
    }

    protected void onServiceAdded() {System.out.println("XXX  zzsXXX");};

    protected void onSignUpWithService(Bundle bundle, int type) {}

    /**
     * Modes other than viaSms and viaEmail fall through the switch with no action.
     */
    public  void inviteContacts(InviteDescriptor contactsToInvite, InviteFriendsActivity.InviteMode inviteMode,
                                boolean isSignUpServicesParentActivity, String source) {
        switch (inviteMode) {
            case viaSms:
                inviteContactsViaSMS(contactsToInvite, isSignUpServicesParentActivity, source);
                break;
            case viaEmail:
                inviteContactsViaEmail(contactsToInvite, isSignUpServicesParentActivity, source);
                break;
        }
    }

    protected  void inviteContactsViaSMS(InviteDescriptor contactsToInvite,
                                         boolean isSignUpServicesParentActivity, String source) {
        // A null recipient list does nothing, with no dialog.
        if(contactsToInvite.inviteStrings != null) {
            try {
                String textSMS;
                // The invite copy is used when the FTUE_Invite_Copy test is on (defaulting to
                // true) or when the caller is not the sign-up services screen; the verify copy
                // only when the test is off and the caller is that screen. Example: test off and
                // isSignUpServicesParentActivity true gives sms_verify.
                if (ABTestManager.getInstance(this).isTestEnabled("FTUE_Invite_Copy", true) || !isSignUpServicesParentActivity) {
                    textSMS = String.format(getString(R.string.sms_invite), source);
                } else {
                    textSMS = String.format(getString(R.string.sms_verify), source);
                }
                boolean bSend = SMSUtils.sendSMSForResult(this, contactsToInvite.inviteStrings, textSMS, INVITE_FRIENDS_REQUEST);
                // sendSMSForResult returning false means nothing was sent, which gets an error
                // alert; a missing SMS activity gets the no-SMS alert instead.
                if (!bSend) {
                    JalbetorDialogBuilder.createDialog(this,
                            getString(R.string.dialog_alert_title_error),
                            getString(R.string.no_sms),
                            getString(R.string.dialog_alert_capitalized_ok));
                }
            } catch (ActivityNotFoundException e) {
                JalbetorDialogBuilder.createDialog(this,
                        getString(R.string.no_sms),
                        getString(R.string.no_sms),
                        getString(R.string.dialog_alert_capitalized_ok));
            }
        }
    }

    /**
     * Requests a verification url for a phone number and sends it by SMS.
     * @param phone
     */

    protected void getInviteUrlForPhone(final String phone, final String source){


        // The number is normalised to E.164 first; an empty or null result shows the no-SMS alert
        // without contacting the backend.
        final String s = PhoneUtils.getFormattedPhoneE164(this, phone);

        if(!TextUtils.isEmpty(s)) {


            // The backend returns a link that is formatted into sms_verify_contact and sent to the
            // normalised number s.
            JalbetorApplication.getInterface().getVerifyUrl(s,source, new Callback<com.jalbetor.io.BackendResponse<java.lang.String>>() {


                public void success(com.jalbetor.io.BackendResponse<java.lang.String> stringBackendResponse, Response response) {

                    try {
                        String smsBody = String.format(getString(R.string.sms_verify_contact),stringBackendResponse.getData());
                        SMSUtils.sendSMSForResult(BaseActivity.this, s, smsBody, INVITE_FRIENDS_REQUEST);

                    } catch (BackendException e) {
                        // A backend error inside a successful response is only logged; no alert
                        // reaches the user in this path.
                        LOGE(TAG, "SMS fail " + e.getBackendMessage(), e);
                    }


                }

                @Override
                public void failure(RetrofitError error) {
                    // Any network failure is shown with the same no-SMS alert.
                    JalbetorDialogBuilder.createDialog(BaseActivity.this,
                            getString(R.string.no_sms),
                            getString(R.string.no_sms),
                            getString(R.string.dialog_alert_capitalized_ok));
                }
            });

        } else {
            JalbetorDialogBuilder.createDialog(this,
                    getString(R.string.no_sms),
                    getString(R.string.no_sms),
                    getString(R.string.dialog_alert_capitalized_ok));
        }
    }

    protected void inviteContactsViaEmail(InviteDescriptor contactsToInvite, boolean isSignUpServicesParentActivity, String source) {
        if (contactsToInvite != null && contactsToInvite.inviteStrings != null
                && contactsToInvite.inviteStrings.size() > 0) {
            StringBuilder sbContacts = new StringBuilder();
            for (String email : contactsToInvite.inviteStrings) {
                if (sbContacts.length() > 0) {
                    sbContacts.append(",");
                }
                sbContacts.append(email);
            }
            String sContacts = sbContacts.toString();
            if (sContacts.length() > 0) {

                // The progress shown here is hidden by onBackendInviteSuccess or onInviteFailure
                // through inviteResponseWithoutConfirmation.
                showLoadProgress(getString(R.string.invites_progress), getString(R.string.invites_progress_text));
                JalbetorRestInterface restInterface = JalbetorApplication.getInterface();
                restInterface.sendInviteEmailWithCode(sContacts, source, inviteResponseWithoutConfirmation);
            }
        } else {
            // With nothing to invite, the sign-up services flow skips straight to HomeActivity.
            if (isSignUpServicesParentActivity) {
                goToActivityScreenAndFinish(HomeActivity.class);
            }
        }
    }

    protected void goToActivityScreenAndFinish(Class<?> screen) {
        Intent myIntent = new Intent(BaseActivity.this, screen);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on top of the stack instead
        // of stacking a copy.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(myIntent);
        finish();
        // overridePendingTransition must follow finish to affect the closing transition.
        overridePendingTransition(0, 0); // Disables the animation on finish
    }

    public void openShareJalbetorDialog(){
        trackEvent("Profile_Invite_View", null);
        // The yes and no buttons reuse the delete-message strings as labels; both buttons dismiss
        // the dialog after tracking their choice.
        setInteractiveDialog(JalbetorDialogBuilder.createDialog(BaseActivity.this,
                getString(R.string.dialog_alert_invite_title),
                getString(R.string.dialog_alert_invite_body),
                getString(R.string.alert_delete_message_yes),
                getString(R.string.alert_delete_message_no),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.trackEvent("Profile_Invite_Yes_Click", null);
                        Intent inviteFriendsIntent = new Intent(BaseActivity.this, InviteFriendsActivity.class);
                        // isFTUE tells InviteFriendsActivity whether the prompt came from the
                        // sign-up services screen.
                        inviteFriendsIntent.putExtra("isFTUE", BaseActivity.this instanceof SignUpServicesActivity);
                        startActivity(inviteFriendsIntent);
                        hideInteractiveDialog();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.trackEvent("Profile_Invite_No_Click", null);
                        hideInteractiveDialog();
                    }
                }));
    }

    /**
     * Create an optional property with an exception description
     * @param data
     * @param e Exception
     * @return
     */
    public JSONObject addErrorProperty(JSONObject data, String e) {
        // Mutates and returns the same object; a null e leaves data unchanged, while a null data
        // with a non-null e throws NullPointerException, which is not caught here.
        if (e != null)
            try {
                data.put("Error Description", e);
            } catch (JSONException e1) {
                LOGW(TAG, "Error parsing tracking data", e1);
            }
        return data;
    }


    /*
    * Login Google Plus
    *
    * */

    private Runnable googlePlusPendingAction;
    /**
     * Latest Google token and email, filled by the token task and read by
     * redirectSignUpFromGooglePlus to pre-fill sign-up; both start as empty strings.
     */
    private String googleToken = "";
    private String googleEmail = "";

    public void loginGooglePlus() {
        // The picker offers only "com.google" accounts and always prompts, even when one account
        // exists.
        Intent picker = AccountPicker.newChooseAccountIntent(null, null,
                new String[] { "com.google" }, true, null, null, null, null);
        try {
            startActivityForResult(picker, GOOGLE_PLUS_PICK_ACCOUNT_REQUEST);
        } catch (Exception e) {
            setInteractiveDialog(JalbetorDialogBuilder.createDialog(BaseActivity.this, "",
                    getString(R.string.no_google_plus),
                    getString(R.string.dialog_alert_capitalized_ok)));
            // Uses the no-argument MixPanelUtils instance rather than trackEvent, so subclass
            // overrides of trackEvent do not see this event.
            MixPanelUtils.getInstance().trackMixPanelEvent("Login_Open_GooglePlus_Fail",null);
        }
    }

    private void redirectSignUpFromGooglePlus() {
        // Carries the Google email and token under the sign-up keys that onSignUpWithService
        // receives.
        final Bundle bundle = new Bundle();
        bundle.putString("signup_email", googleEmail);
        bundle.putString("signup_access",  googleToken);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 3 is the value this class passes for Google; the Facebook path passes 2.
                onSignUpWithService(bundle, 3);
            }
        });
    }

    /**
     * googlePlusPendingAction must be set before this runs. With no +1 dialog available the
     * pending step runs at once; otherwise a +1 click starts the +1 activity and the step runs
     * from onActivityResult on its return, while cancel runs it immediately.
     */
    protected void showPlusOneDialog() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Dialog dialog = JalbetorDialogBuilder.createPlusOneDialog(BaseActivity.this);
                if (dialog == null) {
                    // No +1 dialog, run the pending action directly
                    if (googlePlusPendingAction != null) {
                        runOnUiThread(googlePlusPendingAction);
                    }
                } else {
                    PlusOneButton plusOneButton = (PlusOneButton) dialog.findViewById(
                            R.id.plus_one_button);

                    plusOneButton.initialize(JalbetorConfig.getAppGooglePlayUrlNoParams(),
                            new PlusOneButton.OnPlusOneClickListener() {
                                @Override
                                public void onPlusOneClick(Intent intent) {
                                    // With a null intent the click does nothing and the dialog
                                    // stays open.
                                    if (intent != null) {
                                        hideInteractiveDialog();
                                        // The dialog is dismissed first, then the result comes
                                        // back to onActivityResult under PLUS_ONE_REQUEST_CODE.
                                        startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
                                        trackEvent("GooglePlusOne_Click", null);
                                    }
                                }
                            });

                    View cancelButton = dialog.findViewById(R.id.dialog_button_cancel);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (googlePlusPendingAction != null) {
                                runOnUiThread(googlePlusPendingAction);
                            }
                            trackEvent("GooglePlusOne_Cancel", null);
                            hideInteractiveDialog();
                        }
                    });

                    // Registered so hideInteractiveDialog and onDestroy can dismiss it.
                    setInteractiveDialog(dialog);
                    dialog.show();
                    trackEvent("GooglePlusOne_Displayed", null);
                }
            }
        });
    }

    /**
     * Gets a token for the account passed in. doInBackground returns the token on success, "-1"
     * when a consent screen had to be started (its return retries from onActivityResult), and null
     * on any other failure, in which case onPostExecute does nothing and no message is shown.
     */
    private class RetrieveGooglePlusCodeAsyncTask extends AsyncTask<String, Boolean, String> {

        private String email = "";

        @Override
        protected String doInBackground(String... params) {
            // googleEmail is set as well so the sign-up redirect later has the address.
            email = googleEmail = params[0];
            // The scope names the server client id and API scope from JalbetorConfig, in the form
            // GoogleAuthUtil expects for a server-side request.
            String scope = String.format("oauth2:server:client_id:%s:api_scope:%s",
                    JalbetorConfig.getServerClientId(), JalbetorConfig.getScope());
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(BaseActivity.this, email, scope);
            } catch (UserRecoverableAuthException userAuthEx) {
                startActivityForResult(userAuthEx.getIntent(), GOOGLE_PLUS_PICK_ACCOUNT_AUTHORIZATION);
                token = "-1";
            } catch (Exception e) {
                //Do Nothing
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            // Only a real token proceeds. invalidateToken drops it from the local cache so a later
            // fetch does not return the same value, while the string itself still goes to the
            // backend task.
            if (token != null && !token.equalsIgnoreCase("-1")) {
                googleToken = token;
                GoogleAuthUtil.invalidateToken(BaseActivity.this, token);
                showLoadProgress("", getString(R.string.dialog_loading));
                AddServiceOrLoginGooglePlusAsyncTask addServiceGooglePlus = new AddServiceOrLoginGooglePlusAsyncTask(BaseActivity.this,token, email);
                addServiceGooglePlus.execute();
            }
        }
    }

    /**
     * Runs the blocking Retrofit calls on a background thread. A logged-in user gets Google linked
     * to the account through addGoogleService; otherwise loginWithGooglePlus signs in. The result
     * is one of the three codes, which onPostExecute turns into the +1 flow or an alert.
     */
    private class AddServiceOrLoginGooglePlusAsyncTask extends AsyncTask<Void, Void, Integer> {

        static final int GOOGLE_OK = 1;
        static final int GOOGLE_ERROR = 2;
        static final int GOOGLE_REDIRECT = 3;

        Context mContext = null;
        String sCode, sEmail;
        /**
         * Default alert text; replaced only for ERROR_USER_LINKED.
         */
        int message = R.string.login_alert_no_network;
        public AddServiceOrLoginGooglePlusAsyncTask(Context context, String code, String email){
            mContext = context;
            sCode = code;
            sEmail = email;
        }
        @Override
        protected Integer doInBackground(Void... params) {
            int code = GOOGLE_ERROR;
            try {

                if(!JalbetorCentral.isEmptyToken()){
                    JalbetorRestInterface restInterface = JalbetorApplication.getInterface();
                    long userId = JalbetorCentral.getInstance().getCurrentUser().userId;

                    com.jalbetor.io.BackendResponse<User> rUserResponse =
                            restInterface.addGoogleService(userId,
                                    JalbetorConfig.getServerClientId(),
                                    getString(R.string.service_googleplus),
                                    sEmail,
                                    sCode,
                                    "contact",
                                    Boolean.TRUE.toString());

                    // The stored skeleton is kept and only its user is replaced with the server's
                    // updated user before being saved again.
                    Skeleton skeleton = JalbetorCentral.getInstance().getData();
                    trackForGooglePlus();
                    skeleton.user = rUserResponse.getData();

                    JalbetorCentral.getInstance().setData(skeleton);
                    // Posts a synchronising-contacts status naming Google+.
                    JalbetorApplication.setStatusSync(String.format(getString(R.string.synchronizing_contacts_0), "Google+"), -1, -1);
                    code = GOOGLE_OK;

                } else {


                    // Getting token and send to backend
                    JalbetorRestInterface restInterface = JalbetorApplication.getInterface();

                    com.jalbetor.io.BackendResponse<Skeleton> rUserCompleteSkeletonResponse = restInterface.loginWithGooglePlus(
                            getString(R.string.service_googleplus),
                            getString(R.string.service_googleplus), sCode, sEmail, JalbetorConfig.getServerClientId(),  Boolean.TRUE.toString(),
                            "contact",
                            Utils.getGCMTokenOrRegister(), Boolean.TRUE.toString(),
                            Utils.getDeviceType(), android.os.Build.MODEL,
                            Utils.getUID(mContext), "",Utils.getCountry(mContext),
                            JalbetorCentral.getCurrentVersionName(), "android",
                            Utils.getAndroidVersion(), Locale.getDefault().getLanguage(), Utils.getTimezone());
                    // On login the whole skeleton from the server becomes the stored data.
                    JalbetorCentral.getInstance().setData(rUserCompleteSkeletonResponse.getData());

                    trackForGooglePlus();
                    code = GOOGLE_OK;
                }
            } catch (BackendException e) {
                // An unknown user means Google auth worked but no account exists, so it is tracked
                // as a successful service login and redirected to sign-up; an already-linked
                // account gets its own message; every other backend status is tracked as an error.
                switch (e.getBackendStatus()) {
                    case BackendException.ERROR_UNKOWN_USER:
                        serviceConnectTracker.trackServiceLogin("GooglePlus",true, null);
                        code = GOOGLE_REDIRECT;
                        break;
                    case BackendException.ERROR_USER_LINKED:
                        code = GOOGLE_ERROR;
                        message = R.string.error_googleplus_already_linked;
                        break;
                    default:
                        code = GOOGLE_ERROR;
                        trackForErrorGooglePlus(e);
                        break;
                }
            }catch (RetrofitError e) {
                code = GOOGLE_ERROR;
                trackForErrorGooglePlus(e);
            } catch (Exception e) {
                code = GOOGLE_ERROR;
                trackForErrorGooglePlus(e);
            }

            return code;

        }

        private void trackForGooglePlus(){
            serviceConnectTracker.trackServiceLogin("GooglePlus", true, null);
        }
        private void trackForErrorGooglePlus(Throwable e){
            serviceConnectTracker.trackServiceLogin("GooglePlus", false, MixPanelUtils.appendExceptionProperties(e, null));
        }


        @Override
        protected void onPostExecute(Integer code) {
            // onPostExecute already runs on the UI thread, so runOnUiThread executes the hide
            // immediately.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideLoadProgress();
                }
            });
            switch (code){
                case GOOGLE_OK:

                    // The pending step is assigned before showPlusOneDialog, whose no-dialog
                    // branch and buttons read it.
                    googlePlusPendingAction = new Runnable() {
                        @Override public void run() {
                            onServiceAdded();
                        }
                    };

                    showPlusOneDialog();
                    break;
                case GOOGLE_ERROR:
                    // message is the network text unless doInBackground replaced it with the
                    // already-linked text.
                    setInteractiveDialog(JalbetorDialogBuilder.createDialog(BaseActivity.this,
                            getString(R.string.dialog_alert_title_error), getString(message),
                            getString(R.string.dialog_alert_continue)));
                    break;
                case GOOGLE_REDIRECT:

                    // For an unknown user the step after the +1 prompt is the sign-up redirect
                    // with the Google email and token.
                    googlePlusPendingAction = new Runnable() {
                        @Override public void run() {
                            redirectSignUpFromGooglePlus();
                        }
                    };

                    showPlusOneDialog();
                    break;
            }
        }
    }


    /*
    * Login Facebook
    *
    * */


    public void loginFacebook() {
        // Asks only for read permissions here; publish permission is requested later by
        // performPublish.
        LoginManager.getInstance().logInWithReadPermissions(BaseActivity.this,
                Arrays.asList(JalbetorConfig.APP_FACEBOOK_PERMISSIONS));
    }

    public void logoutFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Gates every Facebook success and failure event sent from this class.
     */
    private boolean shouldTrackFacebookEvents = true;

    private void addServiceOrLoginFacebook() {
        // A new task each time, since an AsyncTask instance runs once.
        AddServiceOrLoginFacebookAsyncTask addServiceFB = new AddServiceOrLoginFacebookAsyncTask(this);
        addServiceFB.execute();
    }

    /**
     * Autopost response handler: a successful autopost tracks Autopost_Sent with its channel, a
     * refused one tracks Autopost_Failed with Permissions_Denied; any exception while reading and
     * network failures are ignored.
     */
    class ResponseAutopost implements Callback<BackendResponse<AutoPost>> {
        private String sServiceName;
        public ResponseAutopost(String serviceName){
            sServiceName = serviceName;
        }

        @Override
        public void success (BackendResponse<AutoPost> rAutopost, Response arg1) {
            try {
                AutoPost ap = rAutopost.getData();
                if (ap.success) {
                    // Starts from the subclass-supplied properties, then adds the channel.
                    JSONObject properties = getAutopostMixpanelProperties();
                    properties.put("Channel", sServiceName);
                    trackEvent("Autopost_Sent", properties);
                } else {
                    trackAutopostFail(sServiceName, "Permissions_Denied");
                }
            } catch (Exception | BackendException e) {

            }
        }

        @Override
        public void failure (RetrofitError e) {}
    }

    /**
     * The constructor runs on the calling thread and captures the current Facebook profile. If
     * that profile is null, doInBackground skips the backend entirely and returns FB_ERROR, which
     * logs out and shows the alert. Otherwise a logged-in user gets Facebook linked and anyone
     * else is logged in.
     */
    private class AddServiceOrLoginFacebookAsyncTask extends AsyncTask<Void, Void, Integer> {

        static final int FB_OK = 1;
        static final int FB_ERROR = 2;
        static final int FB_REDIRECT = 3;

        Context mContext = null;
        Profile mFacebookUser = null;
        /**
         * Default alert text; replaced only for ERROR_USER_LINKED.
         */
        int message = R.string.login_alert_no_network;
        public AddServiceOrLoginFacebookAsyncTask(Context context){
            mContext = context;
            mFacebookUser = Profile.getCurrentProfile();
            Profile.fetchProfileForCurrentAccessToken();
        }
        @Override
        protected Integer doInBackground(Void... params) {
            int code = FB_ERROR;

            if(mFacebookUser != null){
                try {
                    if(!JalbetorCentral.isEmptyToken()){
                        addFacebookService();
                        code = FB_OK;
                    } else {
                        performFacebookLogin();
                        code = FB_OK;
                    }
                } catch (BackendException e) {
                    switch (e.getBackendStatus()) {
                        // An unknown user is tracked as a success, as token or service-login
                        // depending on isFacebookRelogin, and redirected to sign-up.
                        case BackendException.ERROR_UNKOWN_USER:

                            if (shouldTrackFacebookEvents) {
                                if (isFacebookRelogin) {
                                    trackEvent("Facebook_Token_Success", null);
                                } else {
                                    serviceConnectTracker.trackServiceLogin("Facebook", true, null);
                                }
                            }

                            code = FB_REDIRECT;

                            break;
                        case BackendException.ERROR_USER_LINKED:
                            code = FB_ERROR;
                            message = R.string.error_facebook_already_linked;
                            break;
                        default:
                            trackFacebookException(e);
                            code = FB_ERROR;
                            break;
                    }
                } catch (RetrofitError e) {
                    trackFacebookException(e);
                    code = FB_ERROR;
                } catch (Exception e) {
                    trackFacebookException(e);
                    code = FB_ERROR;
                }
            }

            return code;

        }


        @Override
        protected void onPostExecute(Integer code) {
            // Runs immediately because onPostExecute is already on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideLoadProgress();
                }
            });
            switch (code){
                // Unlike the Google flow, success goes straight to onServiceAdded with no +1
                // prompt.
                case FB_OK:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onServiceAdded();
                        }
                    });
                    break;
                case FB_ERROR:
                    // The Facebook session is cleared before the error alert so the next attempt
                    // starts fresh.
                    logoutFacebook();
                    setInteractiveDialog(JalbetorDialogBuilder.createDialog(BaseActivity.this,
                            getString(R.string.dialog_alert_title_error), getString(message),
                            getString(R.string.dialog_alert_continue)));
                    break;
                case FB_REDIRECT:
                    redirectSignUpFromFB();
                    break;
            }


        }


        /**
         * Adds Facebook as a service of the logged in user and stores
         * the updated user returned by the backend.
         */
        private void addFacebookService() throws BackendException {

            // The profile is read again here, replacing the one captured in the constructor, and
            // the token's own application id is sent with the request.
            User loggedUser = JalbetorCentral.getInstance().getCurrentUser();

            AccessToken mActualToken = AccessToken.getCurrentAccessToken();

            mFacebookUser = Profile.getCurrentProfile();

            JalbetorRestInterface restInterface = JalbetorApplication.getInterface();
            // Service add with AccessToken
            com.jalbetor.io.BackendResponse<User> rAddGeneralService = restInterface.addGeneralService(
                    loggedUser.userId,
                    mActualToken.getApplicationId(), getString(R.string.service_facebook),
                    mFacebookUser.getId(), mFacebookUser.getName(), null,
                    mActualToken.getToken(), JalbetorConfig.getFacebookAppSecret(),
                    "contact",
                    Boolean.TRUE.toString());

            trackFacebookEvent();

            // Only the user inside the stored skeleton is swapped for the one the server returned.
            Skeleton skeleton = JalbetorCentral.getInstance().getData();

            skeleton.user = rAddGeneralService.getData();

            JalbetorCentral.getInstance().setData(skeleton);
            // Posts a synchronising-contacts status naming Facebook.
            JalbetorApplication.setStatusSync(String.format(
                    getString(R.string.synchronizing_contacts_0),
                    "Facebook"), -1, -1);
        }

        private void performFacebookLogin() throws BackendException {
            // Getting token and send to backend
            AccessToken mActualToken = AccessToken.getCurrentAccessToken();

            JalbetorRestInterface restInterface = JalbetorApplication.getInterface();
            // Sends the Facebook id, token, name, app id and secret plus device details; the whole
            // returned skeleton replaces the stored data.
            com.jalbetor.io.BackendResponse<Skeleton> rUserCompleteSkeletonResponse = restInterface.loginWithService(
                    getString(R.string.service_facebook),
                    getString(R.string.service_facebook),
                    String.valueOf(mFacebookUser.getId()), mActualToken.getToken(),
                    null, mFacebookUser.getName(),
                    JalbetorCentral.getInstance().getString(R.string.facebook_app_id),
                    JalbetorConfig.getFacebookAppSecret(), Boolean.TRUE.toString(),
                    "contact",
                    JalbetorGCMManager.getInstance().getRegistrationId(mContext),
                    Boolean.TRUE.toString(), Utils.getDeviceType(), android.os.Build.MODEL,
                    Utils.getUID(mContext), "", Utils.getCountry(mContext),
                    JalbetorCentral.getCurrentVersionName(), "android",
                    Utils.getAndroidVersion(), Utils.getTimezone(), Locale.getDefault().getLanguage());
            JalbetorCentral.getInstance().setData(rUserCompleteSkeletonResponse.getData());

            trackFacebookEvent();
        }


        /**
         * With isFacebookRelogin set this records Facebook_Token_Success with Type Login;
         * otherwise a successful service login.
         */
        private void trackFacebookEvent() {
            if (shouldTrackFacebookEvents) {
                try {
                    if (isFacebookRelogin) {
                        trackEvent("Facebook_Token_Success",
                                new JSONObject().put("Type", "Login"));
                    } else {
                        serviceConnectTracker.trackServiceLogin("Facebook", true, null);
                    }
                } catch (JSONException e) {
                    LOGE(TAG, "Error while serializing tracking info", e);
                }
            }
        }

        private void redirectSignUpFromFB() {
            // Requests a profile refresh, then reads whatever profile is current; with none,
            // nothing happens and no screen opens.
            Profile.fetchProfileForCurrentAccessToken();
            final Profile user = Profile.getCurrentProfile();
            if (user != null) {
                AccessToken mActualToken = AccessToken.getCurrentAccessToken();

                // Names, Facebook id and token are passed under the sign-up keys that
                // onSignUpWithService receives, with type 2 for Facebook.
                final Bundle bundle = new Bundle();
                bundle.putString("signup_vanity_name", user.getName());
                bundle.putString("signup_first_name", user.getFirstName());
                bundle.putString("signup_last_name", user.getLastName());
                bundle.putString("signup_fbid", user.getId());
                bundle.putString("signup_access", mActualToken.getToken());


                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        onSignUpWithService(bundle, 2);
                    }
                });
            }
        }
    }

    /**
     * Facebook exceptions to send to mixpanel
     *@param e Exception to track
     */
    protected void trackFacebookException(Throwable e) {
        // A null exception is reported with null data; otherwise the exception's properties are
        // attached.
        JSONObject data = null;
        if (e != null) {
            data = MixPanelUtils.appendExceptionProperties(e, null);
        }
        if (shouldTrackFacebookEvents) {
            if (isFacebookRelogin) {
                trackEvent("Facebook_Token_Fail", data);
            } else {
                serviceConnectTracker.trackServiceLogin("Facebook", false, data);
            }
        }
    }

    /**
     * Service autoposting after connect
     *
     * @param rRestService RestService
     * @param iServiceId Service ID
     * @param sServiceName Service Name
     */
    public void postToService(JalbetorRestInterface rRestService, long iServiceId, String sServiceName){
        // autopost_services_done holds space-terminated ids such as "12 34 ". Prefixing a space
        // lets contains match whole ids only. Example: id 4 checks " 12 34 " for " 4 " and posts;
        // id 34 finds " 34 " and skips. The id is recorded before the request, so a failed post is
        // not retried.
        String g;
        g = JalbetorCentral.getString("autopost_services_done", "");
        if(!(" " + g).contains(" " + iServiceId + " ")){
            JalbetorCentral.putString("autopost_services_done", g + iServiceId + " ");
            rRestService.sendAutoPost(iServiceId, new ResponseAutopost(sServiceName));
        }
    }

    /**
     * Returns a fresh object on each call; subclasses override it to add shared autopost
     * properties.
     */
    protected JSONObject getAutopostMixpanelProperties() {
        return new JSONObject();
    }

    protected void trackAutopostFail(String sServiceName, String sFailReason) {
        JSONObject properties = getAutopostMixpanelProperties();
        // The keys are constants and the values strings, so the empty catch only covers a null
        // put.
        try {
            properties.put("Channel", sServiceName);
            properties.put("Fail_Reason", sFailReason );
        } catch (JSONException e) {}

        trackEvent("Autopost_Failed", properties);
    }

    protected void trackAutopostRequested(String sServiceName){
        JSONObject properties = getAutopostMixpanelProperties();
        try {
            // Same base properties as the other autopost events, with the channel added.
            properties.put("Channel", sServiceName);
        } catch (JSONException e) {}
        trackEvent("Autopost_Requested", properties);
    }

    /**
     * Retrieve Session Response from backend
     */
    retrofit.Callback<BackendResponse<Skeleton>> sessionResponse = new retrofit.Callback<BackendResponse<Skeleton>>() {

        // A successful session response replaces the stored skeleton; backend and network errors
        // are only logged, leaving the old data in place.
        @Override
        public void success(BackendResponse<Skeleton> rUserCompleteSkeletonResponse, Response arg1) {
            try {
                Skeleton skeleton = rUserCompleteSkeletonResponse.getData();
                JalbetorCentral.getInstance().setData(skeleton);
            } catch (BackendException e) {
                LOGE(TAG, "BackendException - Send Session ");
            } catch (Exception e) {
                LOGE(TAG, "GeneralException - Send Session ");
            }
        }

        @Override
        public void failure(RetrofitError error) {
            LOGE(TAG, "NetworkException - Send Session ");
        }
    };
}
