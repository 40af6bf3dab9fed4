/*
 * Runs the consumer login screen: it validates the email and password fields, then signs the user
 * in, or registers them when the backend reports no matching user. Submit or Enter calls
 * checkFields, which starts LoginAsyncTask; its background thread fires the asynchronous auth
 * call, whose answer or a posted failure reaches LoginResponseHandler. A success stores the
 * returned Skeleton in JalbetorCentral and opens the home activity. A no-match status runs
 * SignUpAsyncTask instead. The forgot-password dialog sends a reset request that
 * resetPasswordRestResponse answers. Every callback checks or relies on mActivity, which is
 * cleared on detach, and mLoading stops a second login from starting while one is in flight.
 */
package com.jalbetor.ftue.consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.ftue.BaseLoginFragment;
import com.jalbetor.ftue.UnifiedLandingActivity;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.io.model.Status;
import com.jalbetor.ui.BaseActivity;
import com.jalbetor.ui.SignUpServicesActivity;
import com.jalbetor.ui.widgets.JalbetorDialog;
import com.jalbetor.ui.widgets.CoreEditText;
import com.jalbetor.ui.widgets.ValidationEditText;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConsumerLoginFragment extends BaseLoginFragment {

    private static final String TAG = LogUtils.makeLogTag(ConsumerLoginFragment.class);

    /**
     * Set by checkFields on each valid submit; LoginAsyncTask reads them for the auth call, and
     * LoginResponseHandler reuses them for sign-up on a no-match status.
     */
    private String email;
    private String password;

    /**
     * The host activity, set in onAttach and cleared in onDetach; callbacks that can arrive after
     * detach test it for null before using it.
     */
    private BaseActivity mActivity;

    /**
     * True from the moment checkFields starts a login until a failure path clears it; while true,
     * further submits only re-read the fields and start nothing.
     */
    boolean mLoading = false;

    /**
     * One shared instance receives both Retrofit's answers and the failures that postLoginFailure
     * posts, so both reach the same handling.
     */
    private LoginResponseHandler loginResponseHandler = new LoginResponseHandler();

    /**
     * Kept after onForgotPasswordClick builds it, because resetPasswordOkClickListener later reads
     * the address from its edit text.
     */
    protected JalbetorDialog forgotPasswordDialog;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a BaseActivity, since every path
        // here uses BaseActivity methods such as trackEvent and showLoadProgress.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Clearing it lets late network callbacks see that the fragment has left its activity and
        // return early.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mEmail.setValidationRule(new ValidationEditText.ValidationRule() {
            private static final int OK_VALIDATION_CODE = 0;
            private static final int EMPTY_TEXT_VALIDATION_CODE = 1;
            private static final int INVALID_TEXT_FORMAT_VALIDATION_CODE = 2;

            // Holds the outcome of the last validate call, so getErrorDescription reports the
            // reason for that call rather than checking the text again.
            private int validationCode;

            @Override
            public ValidationEditText.ValidationResult validate(ValidationEditText editText) {
                ValidationEditText.ValidationResult result = ValidationEditText.ValidationResult.INVALID;
                // Reset on every call so an earlier failure code does not outlive corrected text.
                validationCode = OK_VALIDATION_CODE;
                // A null field or null text leaves the code at OK, so the result is VALID; the
                // password rule below treats a null field as INVALID.
                if (editText != null) {
                    Editable field = editText.getText();
                    if (field != null) {
                        // Example: "" gives code 1 and the empty-field message; non-empty text
                        // that Utils.validateEmail rejects gives code 2 and the email-format
                        // message.
                        if (TextUtils.isEmpty(field.toString())) {
                            validationCode = EMPTY_TEXT_VALIDATION_CODE;
                        } else if (!Utils.validateEmail(field.toString())) {
                            validationCode = INVALID_TEXT_FORMAT_VALIDATION_CODE;
                        }
                    }
                }
                if (validationCode == OK_VALIDATION_CODE) {
                    result = ValidationEditText.ValidationResult.VALID;
                }
                return result;
            }

            @Override
            public String getErrorDescription() {
                // Stays empty when the last validate passed.
                String errorDescription = "";
                if (validationCode == EMPTY_TEXT_VALIDATION_CODE) {
                    errorDescription = getString(R.string.login_alert_empty_field);
                } else if (validationCode == INVALID_TEXT_FORMAT_VALIDATION_CODE) {
                    errorDescription = getString(R.string.login_alert_email_error);
                }
                return errorDescription;
            }
        });

        mPassword.setValidationRule(new ValidationEditText.ValidationRule() {
            @Override
            public ValidationEditText.ValidationResult validate(ValidationEditText editText) {
                ValidationEditText.ValidationResult result = ValidationEditText.ValidationResult.INVALID;
                if (editText != null) {
                    Editable text = editText.getText();
                    // Any non-empty text passes, even a single space; there is no length or
                    // content check.
                    if (!TextUtils.isEmpty(text)) {
                        result = ValidationEditText.ValidationResult.VALID;
                    }
                }
                return result;
            }

            @Override
            public String getErrorDescription() {
                return getString(R.string.login_alert_empty_field);
            }
        });

        mPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits. Returning true consumes it so the field does
                // not also handle the key; the matching key-up and all other keys return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            checkFields();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFields();
            }
        });

        return root;
    }

    @Override
    protected void onForgotPasswordClick() {
        // Tracked before the dialog is built, so a click while detached fails here on the null
        // activity.
        mActivity.trackEvent("Login_ForgotPassword_Click", null);
        // The dialog is pre-filled with whatever is in the email field, or left empty when the
        // field or its text is null.
        String sEmail = "";
        if (mEmail != null) {
            Editable oEmail = mEmail.getText();
            if (oEmail != null) {
                sEmail = oEmail.toString();
            } else {
                sEmail = "";
            }
        }
        forgotPasswordDialog = JalbetorDialogBuilder.createTextEditDialog(getActivity(), R.string.sign_up_forgot_password_text, R.string.login_forgot_password_email_address, sEmail,
                R.string.login_forgot_password_reset_password, R.string.login_forgot_password_cancel_password, resetPasswordOkClickListener, resetPasswordCancelClickListener);
        // The activity shows the dialog; the reset and cancel listeners below close it through
        // hideInteractiveDialog.
        mActivity.setInteractiveDialog(forgotPasswordDialog);
    }

    private void checkFields() {
        // Both fields are validated before the results are combined, so the password check still
        // runs when the email is invalid.
        ValidationEditText.ValidationResult emailResult = mEmail.validate();
        ValidationEditText.ValidationResult passwordResult = mPassword.validate();
        // The keyboard is hidden on every submit attempt, valid or not, using the email field's
        // window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        mActivity.trackEvent("Login_Login_Click", getValidationEditTextStates());
        // Anything other than INVALID counts as passing.
        if (emailResult != ValidationEditText.ValidationResult.INVALID && passwordResult != ValidationEditText.ValidationResult.INVALID) {
            if (mEmail != null && mPassword != null) {
                Editable oEmail = mEmail.getText();
                Editable oPassword = mPassword.getText();
                if (oEmail != null && oPassword != null) {
                    // These are stored before the mLoading check, so a submit during a running
                    // login still replaces the values that a later sign-up on no-match will use.
                    email = oEmail.toString();
                    password = oPassword.toString();
                    // Set before the progress shows, so a second tap or Enter while the request
                    // runs cannot start another login.
                    if (!mLoading) {
                        mLoading = true;
                        mActivity.showLoadProgress(getString(R.string.login_alert_title), getString(R.string.login_alert_progress));
                        loginUser(email, password);
                    }
                }
            }
        }
    }
    private void loginUser(String email, String password) {
        // The task only moves authenticateUser onto a background thread; the result arrives
        // through loginResponseHandler, not through the task.
        LoginAsyncTask loginTask = new LoginAsyncTask(email, password);
        loginTask.execute();
    }

    private void signUpUser(String email, String password) {
        // Registers with an empty full name, passing the host activity as the Context for device
        // UID and country lookups.
        SignUpAsyncTask signupTask = new SignUpAsyncTask(mActivity, email, password, "");
        signupTask.execute();
    }

    private void authenticateUser(String email, String password, String newPassword) {
        try {
            // The trailing Callback makes this call return at once and deliver its answer to
            // loginResponseHandler. A RetrofitError or any other exception thrown while the
            // arguments are gathered or the call is sent skips that handler, so each catch below
            // forwards the error to it.
            JalbetorApplication.getInterface().auth(email, // user
                    password, // password
                    newPassword, // new password
                    Utils.getGCMTokenOrRegister(), // Google Cloud
                    Boolean.TRUE.toString(),
                    Utils.getModel(), // model of the device
                    JalbetorCentral.getInstance().getClientID(), // client ID
                    "android",
                    "",
                    Utils.getCountry(mActivity), // country
                    JalbetorCentral.getCurrentVersionName(), // app version
                    "android", // OS
                    Utils.getAndroidVersion(), // OS version
                    Locale.getDefault().getLanguage(), //  language
                    Utils.getTimezone(), // timezone
                    loginResponseHandler); // response handler
        } catch (RetrofitError e) {
            postLoginFailure(e);
        } catch (Exception e) {
            // Other exceptions are wrapped as an unexpected RetrofitError, so the handler's
            // failure path has only one error type to handle.
            postLoginFailure(RetrofitError.unexpectedError(null, e));
        }
    }

    /**
     * The auth call was not sent: the handler gets the error on the main thread, as it gets
     * Retrofit's answers, so the progress closes and a new login can start.
     */
    private void postLoginFailure(final RetrofitError error) {
        // Posting to the main looper is needed because authenticateUser runs in LoginAsyncTask's
        // background thread, and the handler touches views and dialogs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loginResponseHandler.failure(error);
            }
        });
    }

    /**
     * Answers resetPassword. Every path that reaches the activity closes both the progress and the
     * forgot-password dialog before showing any result dialog.
     */
    private Callback<BackendResponse<Boolean>> resetPasswordRestResponse = new Callback<BackendResponse<Boolean>>() {
        @Override
        public void success(BackendResponse<Boolean> data, Response response) {
            if (mActivity == null) {
                return;
            }
            mActivity.hideLoadProgress();
            mActivity.hideInteractiveDialog();
            try {
                // getData throws BackendException when the response carries an error status. A
                // false result closes both dialogs and shows nothing else.
                if (data.getData()) {
                    mActivity.trackEvent("Login_ForgotPassword_Reset_Success", null);
                    mActivity.setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(), getString(R.string.login_forgot_password_reset_password_title),
                            getString(R.string.login_forgot_password_complete_reset_password), getString(R.string.login_alert_continue)));
                }
            } catch (BackendException e) {
                // A user-not-found status gets its own message and an "Unknown Email" tracking
                // property; any other status is shown as the no-network message.
                switch (data.getStatus()) {
                    case BackendException.ERROR_UNKOWN_USER: // User not found
                        try {
                            mActivity.trackEvent("Login_ForgotPassword_Reset_Fail", new JSONObject().put("Error Description", "Unknown Email"));
                        } catch (JSONException e1) {
                        }
                        mActivity.setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(), getString(R.string.login_alert_title_error),
                                getString(R.string.login_forgot_password_unknown_email), getString(R.string.login_alert_continue)));
                        break;
                    default:
                        mActivity.trackEvent("Login_ForgotPassword_Reset_Fail", null);
                        mActivity.setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(), getString(R.string.login_alert_title_error),
                                getString(R.string.login_alert_no_network), getString(R.string.login_alert_continue)));
                        break;
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (mActivity == null) {
                return;
            }
            mActivity.hideLoadProgress();
            mActivity.hideInteractiveDialog();
            mActivity.trackEvent("Login_ForgotPassword_Reset_Fail", null);
            mActivity.setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(), getString(R.string.login_alert_title_error),
                    getString(R.string.login_alert_no_network), getString(R.string.login_alert_continue)));
        }
    };

    /**
     * Serves both buttons of the dialog that SignUpAsyncTask shows on failure, telling them apart
     * by view id.
     */
    private View.OnClickListener errorDialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_button_ok) {
                mActivity.hideInteractiveDialog();
                // OK leads straight into the password-reset flow, opening the dialog again with
                // the current email field text.
                onForgotPasswordClick();
            } else if (id == R.id.dialog_button_cancel) {
                mActivity.hideInteractiveDialog();
            }
        }
    };
    private View.OnClickListener resetPasswordOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.trackEvent("Login_ForgotPassword_Reset_Click", null);
            // Progress shows first; if the dialog's edit text or its text is null, it is hidden
            // again and no request is sent, leaving the forgot-password dialog open.
            mActivity.showLoadProgress(getString(R.string.login_alert_password_reset_title), getString(R.string.login_alert_password_reset_progress));
            CoreEditText editText = forgotPasswordDialog.getEditText();
            if (editText != null) {
                Editable oEmail = editText.getText();
                if (oEmail != null) {
                    String email = oEmail.toString();
                    JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
                    // Lowercasing with Locale.ROOT keeps the address independent of the device
                    // language, such as Turkish dotted and dotless i.
                    jalbetorRestService.resetPassword(email.toLowerCase(Locale.ROOT), resetPasswordRestResponse);
                } else {
                    mActivity.hideLoadProgress();
                }
            } else {
                mActivity.hideLoadProgress();
            }
        }
    };
    private View.OnClickListener resetPasswordCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.trackEvent("Login_ForgotPassword_Cancel_Click", null);
            mActivity.hideInteractiveDialog();
        }
    };

    /**
     * Registers the user with the stored email and password after a no-match login. Progress opens
     * and the field states are read on the main thread; the blocking register call runs in the
     * background; the result is handled back on the main thread.
     */
    private class SignUpAsyncTask extends AsyncTask<Void, Void, Boolean> {

        Context mContext = null;
        int message = R.string.login_alert_no_network;
        // The task keeps the activity it started with, since the fragment's is cleared when the
        // user leaves while the task runs.
        final BaseActivity mActivity = ConsumerLoginFragment.this.mActivity;
        // Read on the main thread before the task runs, since reading validates the fields again.
        JSONObject properties;

        String sFullName;
        String sEmail;
        String sPassword;

        public SignUpAsyncTask(Context context, String email, String password, String fullName) {
            mContext = context;
            sFullName = fullName;
            sEmail = email;
            sPassword = password;
        }

        @Override
        protected void onPreExecute() {
            mActivity.showLoadProgress(getString(R.string.sign_up_alert_title), getString(R.string.sign_up_alert_progress));
            properties = getValidationEditTextStates();
        }

        /**
         * Without a Callback argument the register call blocks and returns the response, or throws
         * on failure, which is why it runs in the background.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();
            try {
                BackendResponse<Skeleton> data = jalbetorRestService.register(sEmail, // email
                        sPassword, // password
                        sFullName, // full name
                        "",
                        Utils.getGCMTokenOrRegister(), // GCM TOKEN
                        Boolean.TRUE.toString(),
                        Build.MODEL, // model of the device
                        Utils.getUID(mContext), // UID of the device
                        "android",
                        Utils.getCountry(mContext), // country
                        JalbetorCentral.getCurrentVersionName(), // version number
                        "android", // OS
                        Utils.getAndroidVersion(), // OS version
                        Locale.getDefault().getLanguage(), //  language
                        Utils.getTimezone(), // timezone
                        false);
                // The new account's data becomes the current session before tracking, so the
                // tracking calls below run with it already stored.
                Skeleton skeleton = data.getData();
                JalbetorCentral.getInstance().setData(skeleton);
                mActivity.trackEvent("SignUp_Account_Success", properties);
                MixPanelUtils.getInstance(mActivity).addConnectedServices(skeleton.user.getAlphabeticallySortedServices());
                MixPanelUtils.getInstance(mActivity).trackMixPanelEvent("$born", properties, true);
                MixPanelUtils.getInstance().flushAll();
                JalbetorApplication.getABTests();
            } catch (BackendException e) {
                // An already-registered status sets message and skips the fail event; every other
                // error goes through showError, which tracks SignUp_Account_Fail with the
                // exception's properties.
                switch (e.getBackendStatus()) {
                    case BackendException.ERROR_ALREADY_USER:
                        message = R.string.signup_alert_user_already_exists;
                        break;
                    default:
                        showError(e, properties);
                        break;
                }
                return false;
            } catch (RetrofitError retrofitError) {
                showError(retrofitError, properties);
                return false;
            } catch (Exception e) {
                showError(e, properties);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the fragment has left its activity, nothing is shown and the sign-up progress is
            // not hidden.
            if (!isAdded()) {
                return;
            }
            mActivity.hideLoadProgress();
            // Every failure, whatever its cause, shows the same dialog offering a password reset
            // or cancel.
            if (result) {
                goToAddServices();
            } else {
                mActivity.setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(), getString(R.string.login_alert_title_error),
                        getString(R.string.login_alert_no_matching), getString(R.string.login_alert_reset_password), getString(R.string.login_alert_cancel), errorDialogOnClickListener, errorDialogOnClickListener));
            }
        }

        private void goToAddServices() {
            // Opens service setup with a slide-in transition, tells any receiver of the landing
            // activity's finish action to close, then finishes the host so Back does not return to
            // login.
            Intent intent = new Intent(mActivity, SignUpServicesActivity.class);
            startActivity(intent);
            mActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(UnifiedLandingActivity.FINISH_LANDING_ACTIVITY_ACTION));
            mActivity.finish();
        }

        private void showError(Throwable exception, JSONObject properties) {
            mActivity.trackEvent("SignUp_Account_Fail", MixPanelUtils.appendExceptionProperties(exception, properties));
        }
    }

    /**
     * Handles the auth answer on the main thread, whether it comes from Retrofit or from
     * postLoginFailure. Every path except a completed login clears mLoading.
     */
    private class LoginResponseHandler implements Callback<BackendResponse<Skeleton>> {
        @Override
        public void success(BackendResponse<Skeleton> data, Response response) {
            // With no activity there is nothing to update, but mLoading is still cleared so a
            // later attach can log in again.
            if (mActivity == null) {
                mLoading = false;
                return;
            }
            try {
                // getData throws BackendException on an error status; the catch then decides by
                // status between sign-up and an error dialog.
                finishLogin(data.getData());
            } catch (BackendException e) {
                mLoading = false;
                mActivity.trackEvent("Login_Login_Fail", MixPanelUtils.appendExceptionProperties(e, getValidationEditTextStates()));
                mActivity.hideLoadProgress();
                switch (data.getStatus()) {
                    // A login for an address with no account becomes a registration attempt with
                    // the same credentials, under SignUpAsyncTask's own progress dialog.
                    case BackendException.ERROR_USER_NO_MATCH: // User not found
                        signUpUser(email, password);
                        break;
                    default:
                        // The message payload is parsed as a Status. A non-null result with a
                        // non-zero status has its own msg shown; otherwise the generic no-network
                        // text is used.
                        Status status = Status.deserializeStatus(data.getMsg());
                        if (status != null && status.status != 0) {
                            mActivity.setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(), getString(R.string.login_alert_title_error),
                                    status.msg, getString(R.string.login_alert_continue)));
                        } else {
                            mActivity.setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(), getString(R.string.login_alert_title_error),
                                    getString(R.string.login_alert_no_network), getString(R.string.login_alert_continue)));
                        }
                        break;
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (mActivity == null) {
                mLoading = false;
                return;
            }
            // Tracking reads the fields again through getValidationEditTextStates before the error
            // dialog replaces the progress.
            mActivity.trackEvent("Login_Login_Fail", MixPanelUtils.appendExceptionProperties(retrofitError, getValidationEditTextStates()));
            mActivity.hideLoadProgress();
            mActivity.setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(), getString(R.string.login_alert_title_error),
                    getString(R.string.login_alert_no_network), getString(R.string.login_alert_continue)));
            mLoading = false;
        }

        /**
         * mLoading is not cleared here, since goToHomeScreen finishes the activity.
         */
        private void finishLogin(Skeleton data) {
            // Close progress dialog
            mActivity.hideLoadProgress();
            mActivity.trackEvent("Login_Login_Success", getValidationEditTextStates());
            JalbetorCentral.getInstance().setData(data);
            goToHomeScreen();
        }
    }
    /**
     * Builds tracking properties by validating both fields again, which also refreshes each
     * field's last error description. Example: empty email and valid password give Email=false,
     * Password=true plus the email error. Any exception is logged and whatever was filled in so
     * far is returned.
     */
    private JSONObject getValidationEditTextStates() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Email", mEmail.validate() == ValidationEditText.ValidationResult.VALID);
            properties.put("Password", mPassword.validate() == ValidationEditText.ValidationResult.VALID);
            mActivity.addErrorProperty(properties, mPassword.getLastErrorDescription());
            mActivity.addErrorProperty(properties, mEmail.getLastErrorDescription());
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Error in properties", e);
        }
        return properties;
    }

    private void goToHomeScreen() {
        // The home activity class is chosen by JalbetorCentral after the login data has been
        // stored.
        Intent intent = new Intent(getActivity(), JalbetorCentral.getTargetHomeActivityClass());
        startActivity(intent);
        // getActivity still returns the activity after finish, because the fragment is not
        // detached until later, so the broadcast below can still use it as its Context.
        getActivity().finish();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(UnifiedLandingActivity.FINISH_LANDING_ACTIVITY_ACTION));
    }

    /**
     * Only runs authenticateUser off the main thread; it has no onPostExecute, so its Boolean
     * result is unused, and message is never read.
     */
    private class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> {

        int message = R.string.login_alert_no_network;

        String sEmail;
        String sPassword;

        public LoginAsyncTask(String email, String password) {
            sEmail = email;
            sPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Passes the fragment's email and password fields, set by checkFields just before
            // execute, and a null new password.
            authenticateUser(email, password, null);
            return null;
        }
    }
}
