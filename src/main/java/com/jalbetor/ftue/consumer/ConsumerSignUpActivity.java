/*
 * Collects a full name, email and password for a new account and checks each field with its own
 * validation rule. It then registers the user on a background task and moves on to the services
 * screen. onCreate wires up the fields and prefills them from the device, from the shared user
 * data, or from a Facebook bundle or Google extras, chosen by the "signup_type" extra. Those
 * social paths also store an access token, id and vanity name in fields that the background task
 * reads later. The button, the menu item and the Enter key all submit through checkFields, which
 * validates, logs analytics and starts at most one SignUpAsyncTask at a time.
 */
package com.jalbetor.ftue.consumer;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.ftue.UnifiedLandingActivity;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.io.model.User;
import com.jalbetor.ui.ResetPasswordActivity;
import com.jalbetor.ui.SignUpServicesActivity;
import com.jalbetor.ui.WebViewActivity;
import com.jalbetor.ui.widgets.ValidationEditText;
import com.jalbetor.ui.widgets.ValidationEditText.ValidationResult;
import com.jalbetor.ui.widgets.ValidationEditText.ValidationRule;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;
import com.facebook.AccessToken;

import java.util.Locale;

import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Handles clicks for the sign up button and the privacy and terms links in onClick.
 */
public class ConsumerSignUpActivity extends ResetPasswordActivity implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(ConsumerSignUpActivity.class);

    /**
     * Intent extra keys. The Facebook path reads the id, names, email, access and vanity values
     * from the bundle stored under EXTRA_SIGNUP_FACEBOOK_BUNDLE, while the Google path reads
     * EXTRA_SIGNUP_ACCESS and EXTRA_SIGNUP_EMAIL straight from the intent.
     */
    public static final String EXTRA_SIGNUP_ID = "signup_fbid";
    public static final String EXTRA_SIGNUP_ACCESS = "signup_access";
    public static final String EXTRA_SIGNUP_FIRST_NAME = "signup_first_name";
    public static final String EXTRA_SIGNUP_LAST_NAME = "signup_last_name";
    public static final String EXTRA_SIGNUP_EMAIL = "signup_email";
    public static final String EXTRA_SIGNUP_VANITY_NAME = "signup_vanity_name";
    public static final String EXTRA_SIGNUP_FACEBOOK_BUNDLE = "signup_fb_bundle";
    /**
     * Compared against the trimmed password, so "abcd" passes while " abc " trims to length 3 and
     * fails.
     */
    private static final int MIN_PASSWORD_LENGTH = 4;
    private ValidationEditText mEditEmail;
    private ValidationEditText mEditFullName;
    private ValidationEditText mEditPassword;

    /**
     * Set only by the Facebook and Google paths to prefill the field; checkFields and the task use
     * their own sEmail read from the field, so what the user typed is what gets sent.
     */
    private String sEmail = null;
    /**
     * When non-null after registration, the task links an external service to the new user with
     * this token.
     */
    private String sAccess = null;
    private String sVanityName = null;
    private String sId = null;
    /**
     * Becomes 2 when a Facebook bundle is applied, which selects the Facebook link call; with any
     * other value a stored token goes to the Google link call.
     */
    private int iService = -1;
    /**
     * The sign up button, kept so it can be made clickable again. It stays null until the button
     * is first tapped, so submits from the menu or the Enter key leave nothing to re-enable.
     */
    private View mButton = null;
    /**
     * True from task start until onPostExecute, so repeated submits while a request is running
     * start no second task.
     */
    private boolean mLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Utils.hasHoneycomb()) {
        }
        super.onCreate(savedInstanceState);

        // Set up the action bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.description_signup);

        setContentView(R.layout.activity_sign_up_2);

        // All three views report to onClick on this activity.
        findViewById(R.id.button_sign_up).setOnClickListener(this);
        findViewById(R.id.first_time_landing_privacy_link).setOnClickListener(this);
        findViewById(R.id.first_time_landing_terms_link).setOnClickListener(this);

        mEditEmail = (ValidationEditText) findViewById(R.id.signup_email_edittext);
        mEditFullName = (ValidationEditText) findViewById(R.id.signup_full_name_edittext);
        mEditPassword = (ValidationEditText) findViewById(R.id.signup_password_edittext);

        // Enter on the password field submits the form. The key-down is consumed, and every other
        // key or action is passed on by returning false.
        mEditPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    checkFields();
                    return true;
                }
                return false;
            }
        });

        // The rule keeps validationCode between validate and getErrorDescription, so the message
        // always describes the most recent check. A null view or null text counts as valid.
        mEditEmail.setValidationRule(new ValidationRule() {

            private static final int EMPTY_TEXT_VALIDATION_CODE = 1;
            private static final int INVALID_TEXT_FORMAT_VALIDATION_CODE = 2;
            private static final int OK_VALIDATION_CODE = 0;
            private int validationCode;

            @Override
            public ValidationResult validate(ValidationEditText editText) {
                // Reset on every call so an earlier error does not stick after the text is
                // corrected.
                validationCode = OK_VALIDATION_CODE;
                if (editText != null) {
                    Editable field = editText.getText();
                    if (field != null) {
                        // Whitespace-only input gives code 1 (empty); otherwise text that fails
                        // Utils.validateEmail gives code 2 (format).
                        if (field.toString().trim().length() == 0) {
                            validationCode = EMPTY_TEXT_VALIDATION_CODE;
                        } else if (!Utils.validateEmail(field.toString())) {
                            validationCode = INVALID_TEXT_FORMAT_VALIDATION_CODE;
                        }
                    }
                }
                return validationCode == OK_VALIDATION_CODE ? ValidationResult.VALID : ValidationResult.INVALID;
            }

            @Override
            public String getErrorDescription() {
                // Maps the last code to a message; a valid field yields an empty string.
                return validationCode == EMPTY_TEXT_VALIDATION_CODE ?
                        getString(R.string.login_alert_empty_field) :
                        (validationCode == INVALID_TEXT_FORMAT_VALIDATION_CODE ?
                                getString(R.string.login_alert_email_error) : "");
            }
        });

        // Stateless rule: null, empty or whitespace-only names are invalid, and the only possible
        // error is the empty-field message.
        mEditFullName.setValidationRule(new ValidationRule() {
            @Override
            public ValidationResult validate(ValidationEditText editText) {
                ValidationResult result;
                if (editText != null) {
                    Editable field = editText.getText();
                    result = field == null || field.toString().trim().length() == 0 ? ValidationResult.INVALID : ValidationResult.VALID;
                } else {
                    result = ValidationResult.INVALID;
                }
                return result;
            }

            @Override
            public String getErrorDescription() {
                return getString(R.string.login_alert_empty_field);
            }
        });

        // Same pattern as the email rule with a length check instead: "  ab " is non-empty but
        // trims to 2 characters, below 4, so it gets code 2 and the too-short message.
        mEditPassword.setValidationRule(new ValidationRule() {

            private static final int EMPTY_TEXT_VALIDATION_CODE = 1;
            private static final int INVALID_TEXT_LENGTH_VALIDATION_CODE = 2;
            private static final int OK_VALIDATION_CODE = 0;
            private int validationCode;

            @Override
            public ValidationResult validate(ValidationEditText editText) {
                validationCode = OK_VALIDATION_CODE;
                if (editText != null) {
                    Editable field = editText.getText();
                    if (field != null) {
                        if (field.toString().trim().length() == 0) {
                            validationCode = EMPTY_TEXT_VALIDATION_CODE;
                        } else if (field.toString().trim().length() < MIN_PASSWORD_LENGTH) {
                            validationCode = INVALID_TEXT_LENGTH_VALIDATION_CODE;
                        }
                    }
                }
                return validationCode == OK_VALIDATION_CODE ? ValidationResult.VALID : ValidationResult.INVALID;
            }

            @Override
            public String getErrorDescription() {
                return validationCode == EMPTY_TEXT_VALIDATION_CODE ?
                        getString(R.string.login_alert_empty_field) :
                        (validationCode == INVALID_TEXT_LENGTH_VALIDATION_CODE ?
                                getString(R.string.signup_alert_password_too_short) : "");
            }
        });


        // Prefills the device's default email and validates at once so the field already holds a
        // result before the user edits it.
        String defaultDeviceEmail = Utils.getDefaultDeviceEmail(getApplicationContext());
        if (defaultDeviceEmail != null) {
            mEditEmail.setText(defaultDeviceEmail);
            mEditEmail.validate();
        }


        // The device user name is title-cased before it is shown.
        String sFullName = Utils.getDefaultUserName(getApplicationContext());
        if (sFullName != null) {
            mEditFullName.setText(capitalizeFullName(sFullName));
            mEditFullName.validate();
        }

        // A missing extra falls back to native sign up. The social branches run after the device
        // prefill, so their values overwrite it.
        int iData = getIntent().getIntExtra("signup_type", UnifiedLandingActivity.NATIVE_SIGN_UP);
        switch (iData) {
        case UnifiedLandingActivity.FACEBOOK_SIGN_UP: {
            Bundle bData = getIntent().getBundleExtra(EXTRA_SIGNUP_FACEBOOK_BUNDLE);
            applyFacebookData(bData);
            break;
        }
        case UnifiedLandingActivity.GOOGLE_SIGN_UP: {
            // Google data comes directly from the intent rather than a bundle; iService stays -1,
            // so the task uses the Google link call when sAccess is set.
            sAccess = getIntent().getStringExtra(EXTRA_SIGNUP_ACCESS);
            sEmail = getIntent().getStringExtra(EXTRA_SIGNUP_EMAIL);
            mEditEmail.setText(sEmail);
            mEditEmail.validate();
            break;
        }
        default:
            // Native path: a name from the shared user data replaces the device name. It is not
            // validated here because checkFields validates every field again before submitting.
            User user = JalbetorCentral.getInstance().getData().user;
            if (user != null) {
                mEditFullName.setText(user.getFullName());
            }
            break;
        }

    }

    private String capitalizeFullName(String name) {
        return Utils.toTitleCase(name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.signup, menu);
        // The inflated menu supplies the next item handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home and next are consumed here; home logs its own event and then leaves the same way as
        // the system back key.
        switch (item.getItemId()) {
        case android.R.id.home:
            trackEvent("SignUp_Account_BackButton_Click", null);
            backActivity();
            result = true;
            break;
        case R.id.menu_signup_next:
            checkFields();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            trackEvent("SignUp_Account_View", null);
        }
    }

    @Override
    public void onBackPressed() {
        trackEvent("SignUp_Account_NativeBack_Click", null);
        backActivity();
    }

    /**
     * Slides out to the right, the reverse of the forward transition used in goToAddServices.
     */
    private void backActivity() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private void checkFields() {
        // All three fields are validated first so the results checked below are fresh and each
        // field has its current state.
        mEditFullName.validate();
        mEditEmail.validate();
        mEditPassword.validate();

        //Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token needed to hide the keyboard.
        imm.hideSoftInputFromWindow(mEditFullName.getWindowToken(), 0);

        // getValidationEditTextStates runs every validator again while it builds this payload.
        trackEvent("SignUp_Account_Click", getValidationEditTextStates());

        // A single INVALID field blocks the request and takes the failure branch.
        if (mEditFullName.getValidationResult() != ValidationResult.INVALID &&
                mEditEmail.getValidationResult() != ValidationResult.INVALID &&
                mEditPassword.getValidationResult() != ValidationResult.INVALID) {

            // Raw text is sent untrimmed. The validators trim only for checking, so " Ann " passes
            // and is sent with its spaces.
            String sFullName = "";
            if (mEditFullName != null) {
                Editable oFN = mEditFullName.getText();
                if (oFN != null) {
                    sFullName = oFN.toString();
                }
            }
            String sEmail = "";
            if (mEditEmail != null) {
                Editable oFN = mEditEmail.getText();
                if (oFN != null) {
                    sEmail = oFN.toString();
                }
            }
            String sPassword = "";
            if (mEditPassword != null) {
                Editable oFN = mEditPassword.getText();
                if (oFN != null) {
                    sPassword = oFN.toString();
                }
            }

            // mLoading allows only one running request and is cleared in onPostExecute.
            if (!mLoading) {
                mLoading = true;
                SignUpAsyncTask gTask = new SignUpAsyncTask(this, sEmail, sPassword, sFullName);
                gTask.execute();
            }

        } else {
            // Re-enables the button that onClick disabled so the user can fix the fields and try
            // again.
            if (mButton != null) {
                mButton.setClickable(true);
            }
            trackEvent("SignUp_Account_Fail", getValidationEditTextStates());
        }
    }

    /**
     * Starts the services screen, finishes this one, then broadcasts the landing screen's finish
     * action.
     */
    private void goToAddServices() {

        Intent intent = new Intent(this, SignUpServicesActivity.class);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        finish();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UnifiedLandingActivity.FINISH_LANDING_ACTIVITY_ACTION));
    }

    /**
     * Builds the analytics payload: one validity flag per field (the full name is stored under
     * "FirstName"), followed by each field's last error description in the order password, email,
     * full name. Any exception is logged and the partly filled object is returned.
     */
    private JSONObject getValidationEditTextStates() {
        JSONObject metaData = new JSONObject();

        try {
            metaData.put("FirstName", mEditFullName.validate() == ValidationResult.VALID);
            metaData.put("Email", mEditEmail.validate() == ValidationResult.VALID);
            metaData.put("Password", mEditPassword.validate() == ValidationResult.VALID);

            addErrorProperty(metaData, mEditPassword.getLastErrorDescription());
            addErrorProperty(metaData, mEditEmail.getLastErrorDescription());
            addErrorProperty(metaData, mEditFullName.getLastErrorDescription());

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Error get properties", e);
        }
        return metaData;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.button_sign_up:
            // Clickability works as a latch: the first tap disables the button and stores it in
            // mButton, and later taps are ignored until checkFields fails or the task finishes.
            if (v.isClickable()) {
                v.setClickable(false);
                mButton = v;
                checkFields();
            }
            break;
        // The privacy and terms links open a titled web page from configuration; the click is
        // logged whether or not the device is online.
        case R.id.first_time_landing_privacy_link: {
            String title = getString(R.string.settings_preferences_category_support_policy_title);
            String URL = JalbetorConfig.getUrlPrivacy();
            showWebViewIfIsOnline(title, URL);
            MixPanelUtils.getInstance().trackMixPanelEvent("Login_Privacy_Click", null);
            break;
        }
        case R.id.first_time_landing_terms_link: {
            String title = getString(R.string.settings_preferences_category_support_terms_title);
            String URL = JalbetorConfig.getUrlTerms();
            showWebViewIfIsOnline(title, URL);
            MixPanelUtils.getInstance().trackMixPanelEvent("Login_ToS_Click", null);
            break;
        }
        default:
            break;
        }

    }

    /**
     * When offline, shows a no-network dialog instead of launching; when online, passes the title
     * and URL to WebViewActivity under "title_key" and "url_key".
     */
    private void showWebViewIfIsOnline(String title, String URL) {
        if (!Utils.isOnline(this)) {
            setInteractiveDialog(JalbetorDialogBuilder.createDialog(this,
                    getString(R.string.dialog_alert_title_error),
                    getString(R.string.dialog_alert_no_network_signup),
                    getString(R.string.dialog_alert_continue)));
        } else {
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("title_key", title);
            i.putExtra("url_key", URL);
            startActivity(i);
        }
    }

    /**
     * Only keys present in the bundle overwrite state. The name needs both first and last name and
     * joins them with a space. A non-null bundle always sets iService to 2, even without a token,
     * in which case sAccess stays null and no link is attempted.
     */
    private void applyFacebookData(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_SIGNUP_EMAIL)) {
                sEmail = bundle.getString(EXTRA_SIGNUP_EMAIL);
                mEditEmail.setText(sEmail);
                mEditEmail.validate();
            }
            if (bundle.containsKey(EXTRA_SIGNUP_FIRST_NAME) && bundle.containsKey(EXTRA_SIGNUP_LAST_NAME)) {
                mEditFullName.setText(bundle.getString(EXTRA_SIGNUP_FIRST_NAME) + " " + bundle.getString(EXTRA_SIGNUP_LAST_NAME));
                mEditFullName.validate();
            }
            if (bundle.containsKey(EXTRA_SIGNUP_ACCESS)) {
                sAccess = bundle.getString(EXTRA_SIGNUP_ACCESS);
            }
            if (bundle.containsKey(EXTRA_SIGNUP_VANITY_NAME)) {
                sVanityName = bundle.getString(EXTRA_SIGNUP_VANITY_NAME);
            }
            if (bundle.containsKey(EXTRA_SIGNUP_ID)) {
                sId = bundle.getString(EXTRA_SIGNUP_ID);
            }
            iService = 2;
        }

    }

    /**
     * Holds the three field values captured in checkFields. Inside the task, sEmail and sFullName
     * refer to these copies, while sAccess, iService, sId and sVanityName are the activity's
     * fields.
     */
    private class SignUpAsyncTask extends AsyncTask<Void, Void, Boolean> {

        Context mContext = null;
        String sFullName;
        String sEmail;
        String sPassword;
        /**
         * Shown by onPostExecute on failure; only the existing-user error replaces this default.
         */
        int message = R.string.login_alert_no_network;

        public SignUpAsyncTask(Context context, String email, String password, String fullName) {
            mContext = context;
            this.sFullName = fullName;
            this.sEmail = email;
            this.sPassword = password;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            showLoadProgress(getString(R.string.sign_up_alert_title),
                    getString(R.string.sign_up_alert_progress));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
            //retrofit register call
            try {
                // Sends the entered values, an empty fourth argument, the GCM token, and device,
                // version, locale and timezone details gathered from Utils.
                BackendResponse<Skeleton> backendResponse = jalbetorRestService.register(
                        sEmail, sPassword, sFullName, "", Utils.getGCMTokenOrRegister(), Boolean.TRUE.toString(),
                        Build.MODEL, Utils.getUID(mContext), Utils.getDeviceType(), Utils.getCountry(mContext),
                        JalbetorCentral.getCurrentVersionName(), "android", Utils.getAndroidVersion(),
                        Locale.getDefault().getLanguage(), Utils.getTimezone(), false);
                Skeleton skeleton = backendResponse.getData();
                // Stores the new data centrally before the analytics and linking below read
                // skeleton.user.
                JalbetorCentral.getInstance().setData(skeleton);
                //MixPanel
                JSONObject metadata = getValidationEditTextStates();
                trackEvent("SignUp_Account_Success", metadata);
                MixPanelUtils.getInstance(ConsumerSignUpActivity.this).addConnectedServices(skeleton.user.getAlphabeticallySortedServices());
                MixPanelUtils.getInstance(ConsumerSignUpActivity.this).trackMixPanelEvent("$born", metadata, true);
                MixPanelUtils.getInstance().flushAll();
                JalbetorApplication.getABTests();

                //Add service to the new user
                if (sAccess != null) {
                    // Facebook linking (iService 2) uses the Facebook SDK's current access token
                    // together with the stored id and vanity name; otherwise the Google call uses
                    // sAccess and the entered email.
                    try {
                        BackendResponse<User> responseService;
                        if (iService == 2) {
                            responseService = jalbetorRestService.addGeneralService(skeleton.user.userId,
                                    getString(R.string.facebook_app_id), mContext.getString(R.string.service_facebook), sId, sVanityName, sFullName, AccessToken.getCurrentAccessToken().getToken(),
                                    JalbetorConfig.getFacebookAppSecret(), "contact", Boolean.TRUE.toString());
                        } else {
                            responseService = jalbetorRestService.addGoogleService(skeleton.user.userId,
                                    JalbetorConfig.getServerClientId(), getString(R.string.service_googleplus), sEmail, sAccess, "contact", Boolean.TRUE.toString());
                        }
                        // On success the returned user replaces the one in the skeleton, which is
                        // stored again. Any link error is caught here, so registration still
                        // returns true.
                        skeleton.user = responseService.getData();
                        JalbetorCentral.getInstance().setData(skeleton);

                    } catch (BackendException e) {
                        // A failed service link does not fail the sign up
                    } catch (RetrofitError e) {
                    } catch (Exception e) {
                    }
                }
                return true;
            } catch (BackendException e) {
                // Every backend error is logged as a failure; only ERROR_ALREADY_USER changes the
                // dialog text, and all other statuses keep the no-network message.
                switch (e.getBackendStatus()) {
                case BackendException.ERROR_ALREADY_USER: //FAIL
                    message = R.string.signup_alert_user_already_exists;
                    showError(e, getValidationEditTextStates());
                    break;
                default:
                    showError(e, getValidationEditTextStates());
                    break;
                }
            } catch (RetrofitError e) {
                // Network and unexpected errors are logged the same way and fall through to return
                // false with the default message.
                showError(e, getValidationEditTextStates());
            } catch (Exception e) {
                showError(e, getValidationEditTextStates());
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Clears the loading flag and re-enables the button before checking the outcome, so a
            // retry is possible after a failure.
            mLoading = false;
            if (mButton != null) {
                mButton.setClickable(true);
            }
            hideLoadProgress();
            // True moves on to the services screen; false shows an error dialog with the chosen
            // message.
            if (result) {
                goToAddServices();
            } else {
                setInteractiveDialog(JalbetorDialogBuilder.createDialog(ConsumerSignUpActivity.this,
                        getString(R.string.login_alert_title_error),
                        getString(message),
                        getString(R.string.login_alert_continue)));
            }
        }

        /**
         * Only logs the failure with exception details merged into the metadata; the user sees the
         * dialog from onPostExecute.
         */
        private void showError(Throwable e, JSONObject metaData) {
            JSONObject metadata = MixPanelUtils.appendExceptionProperties(e, metaData);
            trackEvent("SignUp_Account_Fail", metadata);
        }
    }

}
