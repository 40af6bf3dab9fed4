/*
 * Runs the forgot-password flow for login and signup screens. It pre-fills a text-input dialog
 * with the typed email, sends the lowercased address through the REST interface, and reports
 * success, unknown-email or network errors in follow-up dialogs. forgotPasswordDialog is shared
 * between the opener and the click listener, which reads the email back from it. A local receiver
 * finishes the activity on the call-handling-off broadcast; it is registered in onCreate and
 * removed in onDestroy.
 */
package com.jalbetor.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.View;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorDialogBuilder;
import com.jalbetor.ftue.UnifiedLandingActivity;
import com.jalbetor.io.BackendException;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.ui.widgets.CoreEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base activity handling the reset password flow
 */
public class ResetPasswordActivity extends BaseActivity {

    /**
     * Kept so the OK handler can read the email field of the dialog currently shown; it is
     * replaced on each onForgotPasswordClick.
     */
    protected Dialog forgotPasswordDialog;

    /**
     * Broadcast receiver used to be notified when ResetPasswordActivity
     * should end its life cycle.
     */
    protected BroadcastReceiver activityFinish = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ends the activity when the landing screen broadcasts that call handling is switched
            // off.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(activityFinish,
                new IntentFilter(UnifiedLandingActivity.BROADCAST_CALL_HANDLING_OFF));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityFinish);
    }

    /**
     * Handle forgot password click
     */
    protected void onForgotPasswordClick() {
        trackEvent("Login_ForgotPassword_Click", null);

        // The login email field is tried first, then the signup one, so the same flow works from
        // either layout.
        CoreEditText mEmail = (CoreEditText) findViewById(R.id.login_email_edittext);
        if (mEmail == null) {
            mEmail = (CoreEditText) findViewById(R.id.signup_email_edittext);
        }

        // Stays empty when neither field exists or the field has no text, giving the dialog an
        // empty starting value.
        String sEmail = "";
        if (mEmail != null) {
            Editable oEmail = mEmail.getText();
            if (oEmail != null) {
                sEmail = oEmail.toString();
            } else {
                sEmail = "";
            }
        }

        // The same listener handles both dialog buttons and tells them apart by view id.
        forgotPasswordDialog = JalbetorDialogBuilder.createTextEditDialog(
                this,
                R.string.sign_up_forgot_password_text,
                R.string.login_forgot_password_email_address,
                sEmail,
                R.string.login_forgot_password_reset_password,
                R.string.login_forgot_password_cancel_password,
                dialogClickListener,
                dialogClickListener);
        setInteractiveDialog(forgotPasswordDialog);
    }

    /**
     * Shuts down the forgot password dialog, allow for modifications here when dialog hides.
     */
    protected void hidePasswordDialog() {
        hideInteractiveDialog();
    }

    /**
     * Handle dialog click.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View oView) {
            int mID = oView.getId();
            // The forgot-password text link reopens the dialog through this same listener.
            if (mID == R.id.login_forgot_password_textview) {
                onForgotPasswordClick();
            } else if (mID == R.id.dialog_button_ok) {
                trackEvent("Login_ForgotPassword_Reset_Click", null);
                // Progress is shown before the field is read, so every path that sends no request
                // hides it again right away; when a request is sent, the callbacks hide it.
                showLoadProgress(getString(R.string.login_alert_password_reset_title),
                        getString(R.string.login_alert_password_reset_progress));

                CoreEditText mEmail = (CoreEditText) forgotPasswordDialog.findViewById(R.id
                        .dialog_edit_text);
                if (mEmail != null) {
                    Editable oEmail = mEmail.getText();
                    if (oEmail != null) {
                        String sEmail = oEmail.toString();
                        JalbetorRestInterface mRestService = JalbetorApplication
                                .getInterface();
                        // Locale.ROOT keeps lowercasing independent of the device language, for
                        // example avoiding the Turkish dotless-i mapping.
                        mRestService.resetPassword(sEmail.toLowerCase(Locale.ROOT), resetPasswordRestResponse);
                    } else {
                        hideLoadProgress();
                    }
                } else {
                    hideLoadProgress();
                }
            } else if (mID == R.id.dialog_button_cancel) {
                trackEvent("Login_ForgotPassword_Cancel_Click", null);
                hidePasswordDialog();
            }
        }
    };

    /**
     * Response handler for forgot password REST call
     */
    private Callback<BackendResponse<Boolean>> resetPasswordRestResponse = new
            Callback<BackendResponse<Boolean>>() {

        /**
         * Handle the reset password response, confirm the reset or show the error
         */
        @Override
        public void success(BackendResponse<Boolean> data, Response response) {
            //deactivate loading indicator
            hideLoadProgress();
            // Both callbacks hide the progress indicator and the email dialog before showing any
            // result dialog.
            hidePasswordDialog();

            try {
                // getData throws BackendException when the backend reports an error. A false
                // result shows no dialog at all.
                Boolean mData = data.getData();
                if (mData) {
                    trackEvent("Login_ForgotPassword_Reset_Success", null);
                    setInteractiveDialog(JalbetorDialogBuilder.createDialog(ResetPasswordActivity.this,
                            getString(R.string.login_forgot_password_reset_password_title),
                            getString(R.string.login_forgot_password_complete_reset_password),
                            getString(R.string.login_alert_continue)));
                }
            } catch (BackendException e) {
                // An unknown-user status gets its own message and a tracked error description; any
                // other status is shown as a network error.
                switch (data.getStatus()) {
                    // Unknown email address 1006
                    case BackendException.ERROR_UNKOWN_USER:
                        try {
                            // If building the JSON properties fails, the exception is swallowed
                            // and no failure event is tracked for this case.
                            trackEvent("Login_ForgotPassword_Reset_Fail", new JSONObject().put
                                    ("Error Description", "Unknown Email"));
                        } catch (JSONException e2) {
                            // Do nothing with the exception
                        }
                        setInteractiveDialog(JalbetorDialogBuilder.createDialog(ResetPasswordActivity.this,
                                getString(R.string.login_alert_title_error),
                                getString(R.string.login_forgot_password_unknown_email),
                                getString(R.string.login_alert_continue)));
                        break;
                    default:
                        trackEvent("Login_ForgotPassword_Reset_Fail", null);
                        setInteractiveDialog(JalbetorDialogBuilder.createDialog(ResetPasswordActivity.this,
                                getString(R.string.login_alert_title_error),
                                getString(R.string.login_alert_no_network),
                                getString(R.string.login_alert_continue)));
                        break;
                }
            }
        }

        /**
         * Handle failed reset password request, display the network error
         */
        @Override
        public void failure(RetrofitError retrofitError) {

            //deactivate loading indicator
            hideLoadProgress();
            hidePasswordDialog();

            // Transport failures are tracked and shown with the same network-error dialog as an
            // unrecognised backend status.
            trackEvent("Login_ForgotPassword_Reset_Fail", null);
            setInteractiveDialog(JalbetorDialogBuilder.createDialog(ResetPasswordActivity.this,
                    getString(R.string.login_alert_title_error),
                    getString(R.string.login_alert_no_network),
                    getString(R.string.login_alert_continue)));
        }


    };


}
