/*
 * Implements the corporate sign-in screen on top of the shared login layout: it installs non-empty
 * checks on the username and password fields and submits when the button is clicked or Enter is
 * pressed in the password field. checkFields validates both fields, hides the keyboard and logs an
 * analytics event. Unless a request is already in flight, it then shows a progress dialog and
 * calls authCorporate with the credentials and device details. The loginRestResponse callback
 * either stores the returned data and opens the next screen, or hides the progress and shows an
 * error dialog. The mLoading flag links the two, blocking a second submit until a failure path
 * clears it.
 */
package com.jalbetor.ftue.corporate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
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
import com.jalbetor.ui.widgets.ValidationEditText;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.Utils;

import java.util.Locale;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CorporateLoginFragment extends BaseLoginFragment {
    private static final String TAG = LogUtils.makeLogTag(CorporateLoginFragment.class);

    /**
     * Prevent repeated login
     */
    boolean mLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mEmail, mPassword and mSubmitButton are inherited and are only touched after this call
        // returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mEmail.setHint(R.string.login_username_email);

        // Only emptiness is checked, so the hint above allows either a username or an email.
        mEmail.setValidationRule(new ValidationEditText.ValidationRule() {
            private static final int OK_VALIDATION_CODE = 0;
            private static final int EMPTY_TEXT_VALIDATION_CODE  = 1;
            private static final int INVALID_TEXT_FORMAT_VALIDATION_CODE = 2;
            // Written by validate and read by getErrorDescription, so the description always
            // reflects the most recent validate call.
            private int validationCode;

            @Override
            public ValidationEditText.ValidationResult validate(ValidationEditText validationEditText) {
                // Reset on each call so an error from an earlier input cannot carry over. A null
                // widget or null text counts as valid here.
                validationCode = OK_VALIDATION_CODE;
                if (validationEditText != null) {
                    Editable field = validationEditText.getText();


                    if(field != null) {
                        String sField = field.toString().trim();
                        // Whitespace-only input such as "   " trims to length 0 and is reported as
                        // EMPTY, giving INVALID.
                        if (sField.length() == 0) {
                            validationCode = EMPTY_TEXT_VALIDATION_CODE;
                        }
                    }

                }
                return validationCode == OK_VALIDATION_CODE ?
                        ValidationEditText.ValidationResult.VALID : ValidationEditText.ValidationResult.INVALID;
            }

            @Override
            public String getErrorDescription() {
                if (validationCode == EMPTY_TEXT_VALIDATION_CODE)
                    return getString(R.string.login_alert_empty_field);
                else if (validationCode == INVALID_TEXT_FORMAT_VALIDATION_CODE)
                    return getString(R.string.login_alert_email_error);

                // An empty description is returned when the last validation found no problem.
                return "";
            }
        });
        mPassword.setValidationRule(new ValidationEditText.ValidationRule() {
            @Override
            public ValidationEditText.ValidationResult validate(ValidationEditText validationEditText) {
                // Defaults to INVALID, so unlike the email rule a null widget or null text fails.
                // For example, "  " fails and " a " passes. Trimming only affects the check; the
                // untrimmed text is what gets sent.
                ValidationEditText.ValidationResult result = ValidationEditText.ValidationResult.INVALID;
                if (validationEditText != null) {
                    Editable field = validationEditText.getText();

                    if(field != null) {
                        String text = field.toString().trim();
                        if (text.length() != 0) {
                            result = ValidationEditText.ValidationResult.VALID;
                        }
                    }
                }

                return result;
            }

            @Override
            public String getErrorDescription() {
                // The only way this rule fails is empty input, so the message is fixed.
                return getString(R.string.login_alert_empty_field);
            }
        });

        mPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Enter triggers a submit, so one key press submits once.
                // Returning true consumes that event.
                boolean ret = false;
                // If the event is a key-down event on the "enter" button
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform login action on key press
                    checkFields();
                    ret = true;
                }
                return ret;
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkFields();
            }
        });

        return view;
    }

    @Override
    protected void onForgotPasswordClick() {
        // Does nothing
    }

    private void checkFields() {
        // Both fields are evaluated up front rather than in a short-circuit condition, so the
        // password is still validated when the email fails.
        ValidationEditText.ValidationResult emailValid = mEmail.validate();
        ValidationEditText.ValidationResult passwordValid = mPassword.validate();

        // The keyboard is hidden on every attempt, even when validation then stops the submit.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

        ((BaseActivity)getActivity()).trackEvent("Login_Login_Click", getValidationEditTextStates());

        // Validation process
        if (emailValid == ValidationEditText.ValidationResult.INVALID ||
                passwordValid == ValidationEditText.ValidationResult.INVALID ||
                mEmail == null || mPassword == null) return;

        // The raw text is sent, so leading and trailing spaces that passed the trimmed check are
        // kept.
        Editable oEmail = mEmail.getText();
        Editable oPassword = mPassword.getText();

        if (oEmail != null && oPassword != null) {
            String email = oEmail.toString();
            String password = oPassword.toString();

            // While a request is outstanding, further Enter presses or clicks pass validation but
            // send nothing.
            if (!mLoading) {
                mLoading = true;
                ((BaseActivity)getActivity()).showLoadProgress(getString(R.string.login_alert_title),
                        getString(R.string.login_alert_progress));

                JalbetorRestInterface jalbetorRestService = JalbetorApplication.getInterface();

                // The call returns at once; the outcome arrives later in loginRestResponse.
                jalbetorRestService.authCorporate("tpn", email, password, "contact",
                        false, null, Utils.getGCMTokenOrRegister(), Boolean.TRUE.toString(), Utils.getModel(),
                        JalbetorCentral.getInstance().getClientID(), Utils.getDeviceType(), "", Utils.getCountry(getActivity()), JalbetorCentral.getCurrentVersionName(),
                        "android", Utils.getAndroidVersion(), Locale.getDefault().getLanguage(), Utils.getTimezone(),
                        loginRestResponse);
            }
        }
    }

    /**
     * Captures the current validation states of the auth EditTexts.
     *
     * @return a {@link JSONObject} with the current validation states
     */
    private JSONObject getValidationEditTextStates() {
        JSONObject properties = new JSONObject();

        try {
            // validate runs again here, so these flags match the state at the time of tracking.
            // The error descriptions of both fields are then added, password first.
            properties.put("Email", mEmail.validate() == ValidationEditText.ValidationResult.VALID);
            properties.put("Password", mPassword.validate() == ValidationEditText.ValidationResult.VALID);

            ((BaseActivity)getActivity()).addErrorProperty(properties, mPassword.getLastErrorDescription());
            ((BaseActivity)getActivity()).addErrorProperty(properties, mEmail.getLastErrorDescription());
        } catch (Exception e) {
            // If a put fails, the object is returned with whatever properties were added before
            // the failure.
            LogUtils.LOGE(TAG, "Error in properties", e);
        }

        return properties;
    }

    /**
     * Attached only to the no-matching-user dialog. OK hides the dialog and then calls
     * onForgotPasswordClick, which this class leaves empty; cancel just hides the dialog.
     */
    private View.OnClickListener errorDialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            if (id == R.id.dialog_button_ok) {
                ((BaseActivity)getActivity()).hideInteractiveDialog();

                onForgotPasswordClick();
            } else if (id == R.id.dialog_button_cancel) {
                ((BaseActivity)getActivity()).hideInteractiveDialog();
            }
        }
    };

    // Jalbetor request callbacks
    Callback<BackendResponse<Skeleton>> loginRestResponse = new Callback<BackendResponse<Skeleton>>() {
        @Override
        public void success(BackendResponse<Skeleton> response, Response response2) {
            // When the fragment is detached, no UI is touched; only the flag is cleared so a later
            // attempt can proceed.
            if (getActivity() == null) {
                mLoading = false;
                return;
            }
            try {
                // getData throws BackendException for an error reply, which moves control to the
                // status-based dialogs below.
                finishLogin(response.getData());
            } catch(BackendException e) {
                mLoading = false;

                ((BaseActivity)getActivity()).trackEvent("Login_Login_Fail", MixPanelUtils.appendExceptionProperties(e, getValidationEditTextStates()));

                ((BaseActivity)getActivity()).hideLoadProgress();

                // The three credential-related statuses share a "no matching" dialog. Any other
                // status tries to read a server message from the response.
                switch(response.getStatus()) {
                    case BackendException.ERROR_USER_NO_MATCH:
                    case BackendException.ERROR_FAILED_TO_AUTHORIZE:
                    case BackendException.ERROR_FAILED_TO_VALIDATE_AUTHORIZATION:
                        ((BaseActivity)getActivity()).setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(),
                                getString(R.string.login_alert_title_error),
                                getString(R.string.login_alert_no_matching),
                                getString(R.string.login_alert_cancel),
                                errorDialogOnClickListener));
                        break;

                    default:
                        Status status = Status.deserializeStatus(response.getMsg());

                        // A parsed status with a non-zero code shows the server's own message. A
                        // null parse or a status of 0 falls back to the generic no-network text.
                        if (status != null && status.status != 0) {
                            ((BaseActivity)getActivity()).setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(),
                                    getString(R.string.login_alert_title_error),
                                    status.msg,
                                    getString(R.string.login_alert_continue)));
                        } else {
                            ((BaseActivity)getActivity()).setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(),
                                    getString(R.string.login_alert_title_error),
                                    getString(R.string.login_alert_no_network),
                                    getString(R.string.login_alert_continue)));
                        }
                        break;
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A transport-level failure always produces the generic no-network dialog. The flag is
            // cleared last, after the dialog is set.
            if (getActivity() == null) {
                mLoading = false;
                return;
            }
            ((BaseActivity)getActivity()).trackEvent("Login_Login_Fail", MixPanelUtils.appendExceptionProperties(error, getValidationEditTextStates()));

            ((BaseActivity)getActivity()).hideLoadProgress();

            ((BaseActivity)getActivity()).setInteractiveDialog(JalbetorDialogBuilder.createDialog(getActivity(),
                    getString(R.string.login_alert_title_error),
                    getString(R.string.login_alert_no_network),
                    getString(R.string.login_alert_continue)));

            mLoading = false;
        }

        // Hides the progress and records success before storing the model in JalbetorCentral, and
        // only then navigates.
        private void finishLogin(final Skeleton model) {
            ((BaseActivity)getActivity()).hideLoadProgress();

            ((BaseActivity)getActivity()).trackEvent("Login_Login_Success", getValidationEditTextStates());

            JalbetorCentral.getInstance().setData(model);

            // A user with zero total sessions goes to service setup; any other count goes straight
            // to the home screen.
            if (model.user.totalSessions == 0) {
                goToAddServices();
            } else {
                goToHomeScreen();
            }
        }
    };

    /**
     * Send user to the main screen of the app.
     */
    private void goToHomeScreen() {
        Intent intent = new Intent(getActivity(), JalbetorCentral.getTargetHomeActivityClass());
        startActivity(intent);

        // Finishing here removes the login screen from the back stack.
        getActivity().finish();

        // A local broadcast carrying the landing activity's finish action, so any receiver
        // registered for it can close that screen too.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(UnifiedLandingActivity.FINISH_LANDING_ACTIVITY_ACTION));
    }

    /**
     * Send user to the contact services screen.
     */
    private void goToAddServices() {
        Intent intent = new Intent(getActivity(), SignUpServicesActivity.class);

        startActivity(intent);
        // Applied right after startActivity so the switch slides in from the right.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        getActivity().finish();

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(com.jalbetor.ftue.UnifiedLandingActivity.FINISH_LANDING_ACTIVITY_ACTION));
    }
}
