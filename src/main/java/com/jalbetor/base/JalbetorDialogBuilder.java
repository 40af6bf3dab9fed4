/*
 * Builds the app's dialogs and, for most of them, shows them too. These include an NPS survey,
 * rate-us and feedback prompts, alerts with one to three buttons, clipboard and phone-action
 * menus, a primary-phone picker, a text-edit prompt and a service-install prompt. Most factories
 * first check the Activity and return null if it is finishing. They then either inflate a layout
 * into a title-less Dialog with a transparent background, or configure a JalbetorDialog through
 * its getters. Overloads that take resource IDs resolve the strings and pass them to the String
 * versions. The NPS dialog's OK button leads on to the feedback or rate-us dialog and passes along
 * the same cancel listener.
 */
package com.jalbetor.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jalbetor.JalbetorConfig;
import com.jalbetor.R;
import com.jalbetor.profile.widget.listeners.WidgetActionDelegate;
import com.jalbetor.ui.adapters.DialogListAdapter;
import com.jalbetor.ui.widgets.JalbetorDialog;
import com.jalbetor.ui.widgets.CoreButton;
import com.jalbetor.ui.widgets.CoreEditText;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.util.ContactUtils;
import com.jalbetor.util.EmailUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.SMSUtils;
import com.jalbetor.util.ServiceUtils;
import com.jalbetor.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class JalbetorDialogBuilder {

    /**
     * Window dim used by the phone-choice and don't-bug-me dialogs, together with FLAG_DIM_BEHIND.
     * dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.3 darkens what lies behind the
     * dialog by 30 percent.
     */
    private static final float DEFAULT_DIM_AMOUNT = 0.3f;
    /**
     * Callback for the paste button of createClipboardDialog. It is called only when the clipboard
     * holds non-null text at click time, and the dialog is dismissed right after it returns.
     */
    public static interface OnClipboardPasteListener {
        void onClipboardPaste(String text);
    }
    /**
     * Static, so one value is shared across the process. The copy-to-keypad buttons write the
     * chosen phone here just before the home activity opens on tab 0. The value stays until the
     * next such click overwrites it.
     */
    public static String keypadClipboard;

    public static Dialog createNPSDialog(Context ctx, View.OnClickListener cancelButtonListener) {

        Dialog dialog = null;

        // A finishing Activity gets no dialog and the method returns null, so callers must handle
        // a null result.
        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new Dialog(ctx);
            // The no-title feature is requested before setContentView, because Android rejects
            // feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent background removes the default dialog frame, so only the shape drawn
            // by the layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_nps);
            dialog.setCancelable(true);

            final SeekBar slider = (SeekBar) dialog.findViewById(R.id.slider);
            CoreButton mCancel = (CoreButton) dialog.findViewById(R.id.dialog_button_cancel);
            // A supplied cancel listener replaces the default dismiss entirely, so it must close
            // the dialog itself if that is wanted. The same listener is also handed to whichever
            // follow-up dialog opens after OK.
            if (cancelButtonListener != null)
                mCancel.setOnClickListener(cancelButtonListener);
            else {
                final Dialog finalDialog = dialog;
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.dismiss();
                    }
                });
            }

            CoreButton mOk = (CoreButton) dialog.findViewById(R.id.dialog_button_ok);
            final Dialog finalDialog = dialog;
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The score is read at click time, so it is the slider's final position. It is
                    // stored under "NPS_VALUE" and also registered as the Mixpanel super property
                    // "NPS". A JSON or analytics failure is swallowed, so the dialog still closes
                    // and the follow-up still opens.
                    final int progress = slider.getProgress();
                    JalbetorCentral.putInt("NPS_VALUE", progress);
                    try {
                        final JSONObject superProperty = new JSONObject().put("NPS", progress);
                        MixPanelUtils.getInstance().addSuperProperties(superProperty);
                    } catch (Exception ignored) {
                    }
                    finalDialog.dismiss();

                    // Scores below 8 open the feedback dialog and 8 or more open rate-us. For
                    // example, a slider at 7 leads to feedback and a slider at 8 leads to rate-us.
                    // The slider's range comes from the layout.
                    if (progress < 8) {
                        createFeedbackDialog(ctx, cancelButtonListener);
                    }
                    else {
                        createRateUsDialog(ctx, cancelButtonListener);
                    }
                }
            });
            // If show() throws, the error is ignored and the dialog is returned anyway, so the
            // return value does not tell the caller whether it appeared. NPS_View is tracked only
            // after show() succeeds.
            try {
                dialog.show();
                MixPanelUtils.getInstance(JalbetorCentral.getContext()).trackMixPanelEvent("NPS_View", null);
            }catch (Exception ignored){}
        }

        return dialog;
    }

    public static Dialog createRateUsDialog(Context ctx, View.OnClickListener cancelButtonListener) {

        Dialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_rate_us);
            dialog.setCancelable(true);

            CoreButton mCancel = (CoreButton) dialog.findViewById(R.id.dialog_button_cancel);
            // On skip, an event is tracked, the caller's listener runs, and only then is the
            // dialog dismissed. The rate button below does not call the caller's listener.
            final Dialog finalDialog = dialog;
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixPanelUtils.getInstance(JalbetorCentral.getContext()).trackMixPanelEvent("RateUs_Skip_Click", null);
                    if (cancelButtonListener != null)
                        cancelButtonListener.onClick(v);
                    finalDialog.dismiss();
                }
            });

            CoreButton rateUsButton = (CoreButton) dialog.findViewById(R.id.dialog_button_option_1);
            rateUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixPanelUtils.getInstance(JalbetorCentral.getContext()).trackMixPanelEvent("RateUs_Rate_Click", null);
                    finalDialog.dismiss();

                    // The store listing is opened for the package name from JalbetorConfig.
                    final String uri = "market://details?id=" + JalbetorConfig.getPackage();
                    // If no installed app handles market: URIs, the ActivityNotFoundException is
                    // swallowed. The dialog is already dismissed at that point, so the tap ends
                    // silently.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    try {
                        ctx.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }

                }
            });

            CoreButton sendFeedbackButton = (CoreButton) dialog.findViewById(R.id.dialog_button_option_2);
            sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixPanelUtils.getInstance(JalbetorCentral.getContext()).trackMixPanelEvent("RateUs_Feedback_Click", null);
                    // Passes 2 to sendFeedback, whereas the feedback dialog's OK button passes 3.
                    // The caller's listener also runs here, before dismissal.
                    EmailUtils.sendFeedback(ctx, 2);
                    if (cancelButtonListener != null)
                        cancelButtonListener.onClick(v);
                    finalDialog.dismiss();
                }
            });


            try {

                // The target width is 90 percent of the screen in integer math, multiplied before
                // dividing. A 1080 px screen gives 1080*90/100 = 972, and 1079 gives 97110/100 =
                // 971. Math.max keeps a wider fixed width if one is already set. MATCH_PARENT (-1)
                // and WRAP_CONTENT (-2) are negative, so they always lose to the computed width.
                final int screen_width = JalbetorCentral.getContext().getResources().getDisplayMetrics().widthPixels;
                final int newWindowWidth = screen_width * 90/100;
                final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = Math.max(lp.width, newWindowWidth);

                // The copied attributes are written back after show(), so the widened width
                // applies to the window as it is displayed. Failures in sizing or showing are
                // ignored, and the RateUs_View event is skipped in that case.
                dialog.show();
                dialog.getWindow().setAttributes(lp);
                MixPanelUtils.getInstance(JalbetorCentral.getContext()).trackMixPanelEvent("RateUs_View", null);
            }catch (Exception ignored){
            }
        }

        return dialog;
    }

    public static Dialog createFeedbackDialog(Context ctx, View.OnClickListener cancelButtonListener) {

        Dialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_feedback);
            dialog.setCancelable(true);

            CoreButton mCancel = (CoreButton) dialog.findViewById(R.id.dialog_button_cancel);
            final Dialog finalDialog = dialog;
            // Skip tracks NPS_Skip_Click, then runs the caller's listener, then dismisses. This
            // dialog is reached from the NPS dialog when the score is below 8.
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixPanelUtils.getInstance(JalbetorCentral.getContext()).trackMixPanelEvent("NPS_Skip_Click", null);
                    if (cancelButtonListener != null)
                        cancelButtonListener.onClick(v);
                    finalDialog.dismiss();
                }
            });

            CoreButton mOk = (CoreButton) dialog.findViewById(R.id.dialog_button_ok);
            // OK sends feedback with mode 3 and then runs the same caller listener as skip. The
            // caller therefore cannot tell the two buttons apart through that listener.
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MixPanelUtils.getInstance(JalbetorCentral.getContext()).trackMixPanelEvent("NPS_Feedback_Click", null);
                    EmailUtils.sendFeedback(ctx, 3);
                    if (cancelButtonListener != null)
                        cancelButtonListener.onClick(v);
                    finalDialog.dismiss();
                }
            });

            try {

                // The width rule is the same as in the rate-us dialog: 90 percent of the screen
                // width, unless the window already has a wider fixed width.
                final int screen_width = JalbetorCentral.getContext().getResources().getDisplayMetrics().widthPixels;
                final int newWindowWidth = screen_width * 90/100;
                final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = Math.max(lp.width, newWindowWidth);

                dialog.show();
                dialog.getWindow().setAttributes(lp);
                MixPanelUtils.getInstance(JalbetorCentral.getContext()).trackMixPanelEvent("NPS_Feedback_View", null);
            }catch (Exception ignored){
            }
        }

        return dialog;
    }

    /**
     * The dialog is only built, not shown, and no listeners are attached. The caller must call
     * show() and wire up any buttons in the layout. It returns null for a finishing Activity.
     */
    public static Dialog createPlusOneDialog(Context ctx) {
        Dialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_plusone_dialog);
            dialog.setCancelable(true);
        }
        return dialog;
    }

    public static Dialog createDialog(Context ctx, int titleResId, int bodyResId, int buttonResId) {
        // A null listener makes the OK button simply dismiss the dialog.
        return createDialog(ctx, titleResId, bodyResId, buttonResId, null);
    }
    public static Dialog createDialog(Context ctx, int titleResId, int bodyResId, int buttonResId, View.OnClickListener okButtonListener) {
        
        // The three IDs are resolved with ctx.getString before delegating, so an unknown resource
        // ID throws here, before any dialog exists.
        return createDialog(ctx, ctx.getString(titleResId), ctx.getString(bodyResId), ctx.getString(buttonResId), okButtonListener);
    }

    public static Dialog createDialog(Context ctx, String title, String body, String okButtonString) {
        return createDialog(ctx, title, body, okButtonString, null);
    }
    public static Dialog createDialog(Context ctx, String title, String body, String okButtonString, View.OnClickListener okButtonListener) {

        JalbetorDialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            // JalbetorDialog is shown before its texts and listeners are set. If show() throws,
            // the dialog comes back without any of them.
            dialog = new JalbetorDialog(ctx);
            try {
                dialog.show();
            } catch (Exception ignored) {
                return dialog;
            }
            // This runs only after show() succeeded, so the texts and listeners below are applied
            // to a dialog that is already on screen.
            dialog.setCancelable(true);

            CoreTextView mTitle = dialog.getTitle();
            mTitle.setText(title);

            CoreTextView mBody = dialog.getMessage();
            mBody.setText(body);

            // The cancel button is turned off, so OK is the only button left.
            dialog.setCancelButtonEnabled(false);
            CoreButton mNeutral = dialog.getOkButton();
            mNeutral.setText(okButtonString);

            // Without a listener, OK dismisses the dialog. A supplied listener replaces that
            // behaviour and must dismiss the dialog itself if needed.
            if (okButtonListener == null) {
                final JalbetorDialog finalDialog = dialog;
                mNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.dismiss();
                    }
                });
            }
            else {
                mNeutral.setOnClickListener(okButtonListener);
            }

        }

        return dialog;
    }

    public static Dialog createDialog(Context ctx, int titleResId, int messageResId, int firstOptionResId, int secondOptionResId, int cancelResId,
                                                   View.OnClickListener firstOptionClickListener,
                                                   View.OnClickListener secondOptionClickListener) {

        return createDialog(ctx, ctx.getString(titleResId), ctx.getString(messageResId), ctx.getString(firstOptionResId),
                ctx.getString(secondOptionResId), ctx.getString(cancelResId), firstOptionClickListener, secondOptionClickListener);
    }

    
    public static Dialog createDialog(Context ctx, String title, String message, String firstOption, String secondOption, String cancelText,
                                                   View.OnClickListener firstOptionClickListener,
                                                   View.OnClickListener secondOptionClickListener) {

        Dialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_options_alert);
            dialog.setCancelable(true);


            // A null title hides the title view (GONE) instead of leaving it empty, so the layout
            // collapses that row.
            CoreTextView mTitle = (CoreTextView) dialog.findViewById(R.id.dialog_title_text);
            if (title != null)
                mTitle.setText(title);
            else
                mTitle.setVisibility(View.GONE);

            CoreTextView mBody = (CoreTextView) dialog.findViewById(R.id.dialog_body_text);
            mBody.setText(message);

            CoreButton mCancel = (CoreButton) dialog.findViewById(R.id.dialog_button_cancel);
            mCancel.setText(cancelText);
            final Dialog finalDialog = dialog;
            // Only the cancel button dismisses on its own. The two option buttons get the caller's
            // listeners as they are, including null, and are never wired to dismiss, so a listener
            // that should close the dialog must do so itself.
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalDialog.dismiss();
                }
            });

            CoreButton mFirstOption = (CoreButton) dialog.findViewById(R.id.dialog_button_option_1);
            mFirstOption.setText(firstOption);
            mFirstOption.setOnClickListener(firstOptionClickListener);

            CoreButton mSecondOption = (CoreButton) dialog.findViewById(R.id.dialog_button_option_2);
            mSecondOption.setText(secondOption);
            mSecondOption.setOnClickListener(secondOptionClickListener);

            // A show() failure is swallowed, and the configured but possibly unshown dialog is
            // still returned.
            try {
                dialog.show();
            }catch (Exception e){}
        }

        return dialog;
    }
    
    public static Dialog createDialog(Context ctx, int titleResId, int bodyResId, int okResId, int cancelResId,
            View.OnClickListener okButtonListener,
            View.OnClickListener cancelButtonListener) {

        return createDialog(ctx, ctx.getString(titleResId), ctx.getString(bodyResId), ctx.getString(okResId),
                ctx.getString(cancelResId), okButtonListener, cancelButtonListener);
    }

    
    public static Dialog createDialog(Context ctx, String title, String body, String okButtonString, String cancelButtonString,
                                                   View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener) {
        // Passes null for both the option text and the option listener, so the third button is
        // never enabled on this path.
        return createDialog(ctx, title, body, okButtonString, cancelButtonString, null, okButtonListener, cancelButtonListener, null);
    }

    
    public static Dialog createDialog(Context ctx, int titleResId, int bodyResId, int okResId, int cancelResId, int optionResId,
            View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener,
            View.OnClickListener optionButtonListener) {

        // All five IDs are resolved before delegating, including optionResId, even though the
        // option button only appears when optionButtonListener is non-null.
        return createDialog(ctx, ctx.getString(titleResId), ctx.getString(bodyResId), ctx.getString(okResId),
                ctx.getString(cancelResId), ctx.getString(optionResId), okButtonListener, cancelButtonListener, optionButtonListener);
    }

    
    /**
     * show() runs before the views are configured. A null title or body keeps whatever text
     * JalbetorDialog already holds.
     */
    public static Dialog createDialog(Context ctx, String title, String body, String okButtonString, String cancelButtonString, String optionButtonString,
                                                 View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener, View.OnClickListener optionButtonListener) {
        JalbetorDialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new JalbetorDialog(ctx);
            // Unlike the single-button overload, show() is not wrapped here, so an exception from
            // it reaches the caller.
            dialog.show();
            dialog.setCancelable(true);

            CoreTextView mTitle = dialog.getTitle();
            if (title != null)
                mTitle.setText(title);

            CoreTextView mBody = dialog.getMessage();
            if (body != null)
                mBody.setText(body);
            

            // The third button is enabled only when a listener is given. A null optionButtonString
            // keeps the button's existing label.
            if (optionButtonListener != null) {
                CoreButton optionButton = dialog.getOptionButton();
                dialog.setOptionButtonEnabled(true);
                optionButton.setOnClickListener(optionButtonListener);

                if (optionButtonString != null)
                    optionButton.setText(optionButtonString);
            }

            CoreButton mCancel = dialog.getCancelButton();
            // The cancel label is set unconditionally. A null string leaves the button with empty
            // text, because TextView treats null text as empty.
            mCancel.setText(cancelButtonString);
            if (cancelButtonListener != null)
                mCancel.setOnClickListener(cancelButtonListener);
            else {
                final JalbetorDialog finalDialog = dialog;
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.dismiss();
                    }
                });
            }

            CoreButton mOk = dialog.getOkButton();
            mOk.setText(okButtonString);
            // Both buttons follow the same rule: a supplied listener replaces the default dismiss,
            // and a null listener makes the button just dismiss.
            if (okButtonListener != null)
                mOk.setOnClickListener(okButtonListener);
            else {
                final JalbetorDialog finalDialog = dialog;
                mOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.dismiss();
                    }
                });
            }
        }


        return dialog;
    }

    /**
     * Returns an empty JalbetorDialog that is already showing. The caller fills it in through
     * getTitle, getMessage and the button getters, and it returns null for a finishing Activity.
     */
    public static JalbetorDialog createLightDialog(Context ctx) {
        JalbetorDialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new JalbetorDialog(ctx);
            dialog.setCancelable(true);
            dialog.show();
        }

        return dialog;
    }
    
    public static JalbetorDialog createDesktopAppReminderDialog(Context ctx) {
        JalbetorDialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {
            dialog = new JalbetorDialog(ctx);
            dialog.setCancelable(true);
            dialog.show();
            // Only the OK button remains. Its default behaviour comes from JalbetorDialog.
            dialog.setCancelButtonEnabled(false);
            // The texts are set from string resources after show(), on the dialog that is already
            // visible.
            dialog.getTitle().setText(R.string.dialog_chrome_app_title);
            dialog.getMessage().setText(R.string.dialog_chrome_app_message);
            dialog.getOkButton().setText(R.string.dialog_chrome_app_ok);
        }

        return dialog;
    }

    public static Dialog createClipboardDialog(Context ctx,
                                               final String copiedText,
                                               final String buttonCopyText) {
        // Delegates with no paste listener and no paste label, so the paste button stays hidden.
        return createClipboardDialog(ctx, copiedText, buttonCopyText, null, null);
    }

    public static Dialog createClipboardDialog(final Context ctx,
                                               final String copiedText,
                                               final String buttonCopyText,
                                               final OnClipboardPasteListener onClipboardPasteListener,
                                               final String buttonPasteText) {

        Dialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_clipboard_alert);
            dialog.setCancelable(true);


            CoreTextView mBody = (CoreTextView) dialog.findViewById(R.id.dialog_body_text);
            // The body shows the text that the copy, keypad and verify buttons act on.
            mBody.setText(copiedText);

            CoreButton mButtonCopy = (CoreButton) dialog.findViewById(R.id.dialog_button_1);
            mButtonCopy.setText(buttonCopyText);
            final Dialog finalDialog = dialog;
            mButtonCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the text, then dismisses only if the dialog is still showing, so a
                    // repeat tap does not dismiss twice.
                    Utils.copyToClipboard(v.getContext(), copiedText);

                    if (finalDialog.isShowing()){
                        finalDialog.dismiss();
                    }
                }
            });
            
            CoreButton mButtonCopyToKeypad = (CoreButton) dialog.findViewById(R.id.dialog_button_copy_to_keypad);
            View dividerKeypad = dialog.findViewById(R.id.divider_keypad);

            // The keypad option is offered only when the copy button's label matches the
            // copy_phone string, ignoring case. Any other label hides both the keypad button and
            // its divider.
            String trackingString = JalbetorCentral.getContext().getString(R.string.copy_phone);

            if (buttonCopyText.equalsIgnoreCase(trackingString)){
                mButtonCopyToKeypad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The static field is written before the isShowing check. It is therefore
                        // updated even on a tap that arrives after dismissal, although the home
                        // activity opens only while the dialog is showing.
                        JalbetorDialogBuilder.keypadClipboard = copiedText;

                        if (finalDialog.isShowing()){
                            finalDialog.dismiss();

                            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing home activity in the
                            // task and finishes the activities above it. "Selected_tab" 0 tells
                            // that activity which tab to open.
                            Intent keyPadIntent = new Intent(JalbetorCentral.getContext(), JalbetorCentral.getTargetHomeActivityClass());
                            keyPadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            keyPadIntent.putExtra("Selected_tab", 0);
                            ctx.startActivity(keyPadIntent);
                        }
                    }
                });
            }
            else{
                mButtonCopyToKeypad.setVisibility(View.GONE);
                dividerKeypad.setVisibility(View.GONE);
            }

            CoreButton buttonPaste = (CoreButton) dialog.findViewById(R.id.dialog_button_paste);
            View dividerPaste = dialog.findViewById(R.id.divider_paste);

            // The paste button is visible only when the clipboard holds text when the dialog is
            // built and a paste label was given. Its click listener is attached either way.
            if ((Utils.pasteFromClipboard(ctx) != null) &&
               (buttonPasteText != null)){
                buttonPaste.setVisibility(View.VISIBLE);
                dividerPaste.setVisibility(View.VISIBLE);
                buttonPaste.setText(buttonPasteText);
            }
            else{
                buttonPaste.setVisibility(View.GONE);
                dividerPaste.setVisibility(View.GONE);
            }

            buttonPaste.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The clipboard is read again at click time, because it may have changed while
                    // the dialog was open. Null text skips the callback but still dismisses.
                    String pasteText = Utils.pasteFromClipboard(v.getContext());

                    if ((onClipboardPasteListener != null) && (pasteText != null)) {
                        onClipboardPasteListener.onClipboardPaste(pasteText);
                    }

                    if (finalDialog.isShowing()){
                        finalDialog.dismiss();
                    }
                }
            });

            CoreButton mButtonVerifyContact = (CoreButton) dialog.findViewById(R.id.dialog_button_verify);
            // The verify option depends on configuration. When it is off, the button and its
            // divider are both hidden.
            if (JalbetorConfig.getOfferToVerifyInDialogs()) {
                mButtonVerifyContact.setText(ctx.getString(R.string.verify_contact));
                mButtonVerifyContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalDialog.isShowing()){
                            finalDialog.dismiss();
                        }
                        // The dialog is dismissed before the SMS invite is sent to copiedText.
                        verifyContact(ctx, copiedText);
                    }
                });
            } else {
                mButtonVerifyContact.setVisibility(View.GONE);
                View divider = dialog.findViewById(R.id.divider_verify);
                divider.setVisibility(View.GONE);
            }

            try {
                dialog.show();
            }catch (Exception ignored){}
        }

        return dialog;
    }

    public static Dialog createClipboardAndPrimaryDialogue(Context ctx, final String phone, View.OnClickListener primaryPhoneListener) {
        Dialog dialog = null;

        final Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_clipboard_alert_large);
            dialog.setCancelable(true);

            CoreTextView mBody = (CoreTextView) dialog.findViewById(R.id.dialog_body_text);
            mBody.setText(phone);

            CoreButton mButtonPrimary = (CoreButton) dialog.findViewById(R.id.dialog_button_1);
            mButtonPrimary.setText(ctx.getString(R.string.dialog_alert_set_as_primary));
            // The caller's listener is attached directly, so "set as primary" does not dismiss the
            // dialog unless that listener does.
            mButtonPrimary.setOnClickListener(primaryPhoneListener);

            CoreButton mButtonCopy = (CoreButton) dialog.findViewById(R.id.dialog_button_2);
            mButtonCopy.setText(ctx.getString(R.string.copy_phone));
            final Dialog finalDialog = dialog;
            mButtonCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.copyToClipboard(v.getContext(), phone);
                    if (finalDialog.isShowing()){
                        finalDialog.dismiss();
                    }
                    // The analytics event is tracked after the copy and dismissal, for every tap,
                    // even if the dialog was already closed.
                    MixPanelUtils.getInstance().trackMixPanelEvent("LongPressPhone_Copy_Click", null);
                }
            });
            
            CoreButton mButtonCopyToKeypad = (CoreButton) dialog.findViewById(R.id.dialog_button_copy_to_keypad);
            // Unlike createClipboardDialog, the keypad button is always offered here, because the
            // content is always a phone number. It shares the same static field and home-tab
            // intent.
            mButtonCopyToKeypad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JalbetorDialogBuilder.keypadClipboard = phone;
                    if (finalDialog.isShowing()){
                        finalDialog.dismiss();

                        Intent keyPadIntent = new Intent(JalbetorCentral.getContext(), JalbetorCentral.getTargetHomeActivityClass());
                        keyPadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        keyPadIntent.putExtra("Selected_tab", 0);
                        ctx.startActivity(keyPadIntent);
                    }
                    MixPanelUtils.getInstance().trackMixPanelEvent("LongPressPhone_CopyToKeypad_Click", null);
                }
            });
            
            CoreButton mButtonVerifyContact = (CoreButton) dialog.findViewById(R.id.dialog_button_verify);
            if (JalbetorConfig.getOfferToVerifyInDialogs()) {
                mButtonVerifyContact.setText(ctx.getString(R.string.verify_contact));
                mButtonVerifyContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalDialog.isShowing()){
                            finalDialog.dismiss();
                        }
                        // The SMS invite is sent after dismissal, and the verify event is tracked
                        // on every tap.
                        verifyContact(ctx, phone);
                        MixPanelUtils.getInstance().trackMixPanelEvent("LongPressPhone_Verify_Click", null);
                    }
                });
            } else {
                mButtonVerifyContact.setVisibility(View.GONE);
                View divider = dialog.findViewById(R.id.divider_verify);
                divider.setVisibility(View.GONE);
            }

            try{
                dialog.show();
            }catch (Exception ignored){}
        }

        return dialog;
    }

    public static void verifyContact(Context ctx, String phone) {
        // The sms_invite template gets "LPS" as its only format argument. The result is sent to
        // the given phone through SMSUtils, and no dialog is involved.
        String sms = String.format(ctx.getString(R.string.sms_invite), "LPS");
        SMSUtils.sendSMS(ctx, phone, sms);
    }

    public static Dialog createListDialog(Context ctx, ArrayList<String> entries) {

        // There is no Activity check here, so this always returns a dialog, and a non-Activity
        // context is accepted.
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_new_features);
        dialog.setCancelable(true);

        try {
            // The title embeds this package's versionName. If the package lookup fails, the
            // layout's default title stays.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            CoreTextView titleView = (CoreTextView) dialog.findViewById(R.id.dialog_title_text);
            titleView.setText(String.format(ctx.getString(R.string.new_version_title), pInfo.versionName));
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        CoreButton mOk = (CoreButton) dialog.findViewById(R.id.dialog_button_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });

        final ListView dialogListView = (ListView) dialog.findViewById(R.id.dialog_list_view);
        // Each string in entries becomes one row through DialogListAdapter. The OK button only
        // dismisses.
        final DialogListAdapter adapter = new DialogListAdapter(ctx, entries);
        dialogListView.setAdapter(adapter);

        try {

            final int screen_width = JalbetorCentral.getContext().getResources().getDisplayMetrics().widthPixels;
            final int newWindowWidth = screen_width * 90/100;
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = Math.max(lp.width, newWindowWidth);

            dialog.show();
            dialog.getWindow().setAttributes(lp);
        }catch (Exception ignored){
        }

        return dialog;
    }

    public static Dialog createPhoneDialog(Context ctx, ArrayList<String> phones,
                                           final WidgetActionDelegate delegateAlways,
                                           final WidgetActionDelegate delegateOnce) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_primary_phone);
        dialog.setCancelable(true);

        final CoreTextView titleView = (CoreTextView) dialog.findViewById(R.id.dialog_title_text);
        // The title is formatted with the configured account name. Like createListDialog, this
        // method does no Activity check.
        titleView.setText(String.format(ctx.getString(R.string.dialog_primary_phone_title),JalbetorConfig.getAccountName()));

        try {

            final int screen_width = JalbetorCentral.getContext().getResources().getDisplayMetrics().widthPixels;
            final int newWindowWidth = screen_width * 90/100;
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = Math.max(lp.width, newWindowWidth);
            lp.dimAmount = DEFAULT_DIM_AMOUNT;

            // The dialog is sized, dimmed and shown before the list is filled, so it appears even
            // when there are no phones.
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ignored) {
        }
        // With a null or empty list, the shown dialog is returned with an empty list and with no
        // listeners attached here to the Always and Just once buttons.
        if (phones == null || phones.size() == 0) {
            return dialog;
        }

        final ListView dialogListView = (ListView) dialog.findViewById(R.id.dialog_list_view);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, R.layout.item_phone, phones);
        dialogListView.setAdapter(adapter);
        // Choice mode must be set first, otherwise the default check is ignored
        dialogListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialogListView.setItemChecked(0, true);

        CoreButton always = (CoreButton) dialog.findViewById(R.id.dialog_button_always);
        always.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = dialogListView.getCheckedItemPosition();
                // The delegate receives the phone string at the checked position, and the dialog
                // is dismissed after the delegate returns.
                delegateAlways.doAction(adapter.getItem(position));
                dialog.dismiss();
            }
        });

        CoreButton once = (CoreButton) dialog.findViewById(R.id.dialog_button_just_once);
        once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = dialogListView.getCheckedItemPosition();
                delegateOnce.doAction(adapter.getItem(position));
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static Dialog createDontBugMeDialog(Context ctx, String name, final WidgetActionDelegate delegateAlways,
                                               final WidgetActionDelegate delegateOnce) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_dont_bug_me);
        dialog.setCancelable(true);

        try {

            final int screen_width = JalbetorCentral.getContext().getResources().getDisplayMetrics().widthPixels;
            final int newWindowWidth = screen_width * 90/100;
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = Math.max(lp.width, newWindowWidth);
            lp.dimAmount = DEFAULT_DIM_AMOUNT;

            // The dialog is shown before the body text is set, so the name is filled in on a
            // window that is already visible.
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ignored) {
        }

        final CoreTextView body = (CoreTextView) dialog.findViewById(R.id.dont_bug_me_text);
        // The contact name is inserted into the dont_follow_up_after_calls template.
        body.setText(String.format(ctx.getString(R.string.dont_follow_up_after_calls), name));

        CoreButton always = (CoreButton) dialog.findViewById(R.id.dialog_button_always);
        always.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both delegates receive null, because this dialog has no item to choose. Each
                // button dismisses after its delegate returns.
                delegateAlways.doAction(null);
                dialog.dismiss();
            }
        });

        CoreButton once = (CoreButton) dialog.findViewById(R.id.dialog_button_just_once);
        once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegateOnce.doAction(null);
                dialog.dismiss();
            }
        });

        return dialog;
    }

    
    public static JalbetorDialog createTextEditDialog(Context ctx, int titleResId, int messageResId, String editTextString,
                                                        int okResId, int cancelResId,
                                                        View.OnClickListener okButtonListener,
                                                        View.OnClickListener cancelButtonListener) {

        JalbetorDialog dialog = null;

        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new JalbetorDialog(ctx);
            // The window feature and background are set before show(), while the content is still
            // unset. Otherwise requestWindowFeature would be rejected.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // The cancel button and the edit field are switched on here. A listener can read the
            // typed text through the returned dialog's getEditText().
            dialog.setCancelButtonEnabled(true);
            dialog.setEditTextEnabled(true);
            dialog.setCancelable(true);

            CoreTextView mTitle = dialog.getTitle();
            // The title and message use setText(int), so they are taken straight from the resource
            // IDs. An unknown ID throws at this point.
            mTitle.setText(titleResId);

            CoreTextView mBody = dialog.getMessage();
            mBody.setText(messageResId);

            CoreEditText mEditText = dialog.getEditText();
            // A null editTextString leaves the field as JalbetorDialog provides it.
            if (editTextString != null)
                mEditText.setText(editTextString);

            CoreButton mCancel = dialog.getCancelButton();
            mCancel.setText(cancelResId);
            if (cancelButtonListener != null)
                mCancel.setOnClickListener(cancelButtonListener);
            else {
                final JalbetorDialog finalDialog = dialog;
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.dismiss();
                    }
                });
            }

            CoreButton mOk = dialog.getOkButton();
            mOk.setText(okResId);
            if (okButtonListener != null)
                mOk.setOnClickListener(okButtonListener);
            else {
                final JalbetorDialog finalDialog = dialog;
                mOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.dismiss();
                    }
                });
            }
        }

        return dialog;
    }

    public static Dialog createFacebookTokenExpiredDialog(Context ctx, String title, String body,
                                                          String positiveText, String negativeText,
                                                          View.OnClickListener positiveListener,
                                                          View.OnClickListener negativeListener) {

        Dialog dialog = null;
        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {

            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_fb_token_expired);
            dialog.setCancelable(true);

            CoreTextView mTitle = (CoreTextView) dialog.findViewById(R.id.dialog_title_text);
            if (title != null)
                mTitle.setText(title);

            CoreTextView mBody = (CoreTextView) dialog.findViewById(R.id.dialog_body_text);
            if (body != null)
                mBody.setText(body);

            CoreButton mCancel = (CoreButton) dialog.findViewById(R.id.dialog_button_cancel);
            // A button is hidden only when both its text and its listener are null. Text without a
            // listener gives a button that dismisses. A listener without text gives an unlabelled
            // button that runs that listener.
            if (negativeText != null || negativeListener != null) {
                mCancel.setText(negativeText);
                if (negativeListener != null)
                    mCancel.setOnClickListener(negativeListener);
                else {
                    final Dialog finalDialog = dialog;
                    mCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalDialog.dismiss();
                        }
                    });
                }
            }
            else {
                mCancel.setVisibility(View.GONE);
            }

            CoreButton mOk = (CoreButton) dialog.findViewById(R.id.dialog_button_ok);
            if (positiveText != null || positiveListener != null) {
                mOk.setText(positiveText);
                if (positiveListener != null)
                    mOk.setOnClickListener(positiveListener);
                else {
                    final Dialog finalDialog = dialog;
                    mOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalDialog.dismiss();
                        }
                    });
                }
            }
            else {
                mOk.setVisibility(View.GONE);
            }

            // show() is not guarded here, so an exception from it reaches the caller.
            dialog.show();

        }
        return dialog;
    }

    public static Dialog createInstallServiceDialog(final Context ctx,
                                                    final String serviceName,
                                                    String title,
                                                    String body,
                                                    String okButtonString,
                                                    String cancelButtonString) {

        Dialog dialog = null;
        Activity activity = (Activity) ctx;
        if (activity != null && !activity.isFinishing()) {
            // The seven-argument createDialog already shows the dialog, with OK and cancel both
            // set to dismiss. The steps below replace the OK behaviour on that dialog.
            dialog = createDialog(ctx, title, body, okButtonString, cancelButtonString,
                    null, null);

            // A cancel by back press or outside touch also dismisses the dialog.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            CoreButton mOk = (CoreButton) dialog.findViewById(R.id.dialog_button_ok);
            final Dialog finalDialog = dialog;
            // The OK button found by ID now dismisses and then opens the download for serviceName.
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalDialog != null)
                        finalDialog.dismiss();
                    ServiceUtils.goToServiceDownload(ctx, serviceName);
                }
            });

            dialog.show();
        }

        return dialog;
    }

    private static CoreButton getDialogMenuButton(Context ctx, String title, final View.OnClickListener onClickListener) {
        Resources r = ctx.getResources();
        // The button spans the full width at the light-button height, with medium padding and
        // left-aligned single-line text. createMenuDialog later overwrites the width.
        int buttonHeight = r.getDimensionPixelSize(R.dimen.dialog_light_button_height);
        int verticalPadding = r.getDimensionPixelSize(R.dimen.dialog_padding_medium);
        int horizontalPadding = r.getDimensionPixelSize(R.dimen.dialog_padding_medium);
        ViewGroup.LayoutParams buttonLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
        CoreButton button = new CoreButton(ctx);
        button.setLayoutParams(buttonLayoutParams);
        button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        button.setBackgroundResource(R.drawable.button_dialog_light);
        button.setGravity(Gravity.LEFT);
        button.setSingleLine(true);
        button.setText(title);
        button.setOnClickListener(onClickListener);
        return button;
    }

    public static Dialog createMenuDialog(final Activity activity, String dialogTitle, Map<String, View.OnClickListener> buttons) {
        Dialog dialog = null;
        if (activity != null && !activity.isFinishing()) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_menu);
            dialog.setCancelable(true);

            CoreTextView titleTextView = (CoreTextView) dialog.findViewById(R.id.dialog_body_text);
            titleTextView.setText(dialogTitle);

            ViewGroup buttonsContainer = (ViewGroup) dialog.findViewById(R.id.buttons_container);

            // A divider view precedes each button. Its height comes from
            // dialog_button_divider_height.
            int buttonDividerHeight = activity.getResources().getDimensionPixelSize(R.dimen.dialog_button_divider_height);
            ViewGroup.LayoutParams buttonDividerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonDividerHeight);

            if (buttons != null) {

                // Views are measured with UNSPECIFIED specs to get their natural, unconstrained
                // widths.
                int unspecifiedMeasurementSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                // Set width to width of dialog title so that buttons won't be too narrow
                titleTextView.measure(unspecifiedMeasurementSpec, unspecifiedMeasurementSpec);
                int maxButtonWidth = titleTextView.getMeasuredWidth();

                // Buttons are added in the map's iteration order, so a LinkedHashMap keeps them in
                // insertion order. With a null map, only the title is shown.
                for (String buttonString : buttons.keySet()) {

                    View buttonDivider = new View(activity);
                    buttonDivider.setLayoutParams(buttonDividerLayoutParams);
                    buttonDivider.setBackgroundResource(R.color.dialog_light_separator);

                    final View.OnClickListener onClickListener = buttons.get(buttonString);
                    final Dialog finalDialog = dialog;
                    // The wrapper runs the caller's listener first and then dismisses the dialog
                    // if it is still showing. A listener that itself closes the dialog therefore
                    // avoids a second dismiss.
                    View.OnClickListener dismissOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickListener.onClick(v);
                            if (finalDialog.isShowing()) {
                                finalDialog.dismiss();
                            }
                        }
                    };
                    CoreButton button = getDialogMenuButton(activity, buttonString, dismissOnClickListener);

                    button.measure(unspecifiedMeasurementSpec, unspecifiedMeasurementSpec);
                    // The final width is the largest natural width among the title and all
                    // buttons. With a title 300 px wide and buttons of 250 and 420 px, every row
                    // becomes 420 px.
                    if (button.getMeasuredWidth() > maxButtonWidth) {
                        maxButtonWidth = button.getMeasuredWidth();
                    }

                    buttonsContainer.addView(buttonDivider);
                    buttonsContainer.addView(button);
                }

                // Every child gets the same width, dividers included, so each divider matches the
                // button below it.
                for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
                    View button = buttonsContainer.getChildAt(i);
                    ViewGroup.LayoutParams buttonLayoutParams = button.getLayoutParams();
                    buttonLayoutParams.width = maxButtonWidth;
                    button.setLayoutParams(buttonLayoutParams);
                }
            }

            try {
                dialog.show();
            }catch (Exception ignored){}
        }

        return dialog;
    }

    public static Dialog createClipboardAndEditContactDialogue(final Activity activity, final long rawContactId, final String phone) {
        Dialog dialog = null;

        if (activity != null && !activity.isFinishing()) {

            // The labels are map keys, so two identical labels would collapse into a single entry.
            // The buttons appear as copy, then edit, then verify when configured.
            Map<String, View.OnClickListener> dialogButtons = new LinkedHashMap<String, View.OnClickListener>();

            dialogButtons.put(activity.getString(R.string.copy_phone), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copying needs no dismiss here, because createMenuDialog's wrapper dismisses
                    // the dialog after every button.
                    Utils.copyToClipboard(v.getContext(), phone);
                }
            });

            dialogButtons.put(activity.getString(R.string.dialog_alert_edit_contact), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactUtils.loadFullContactAndEdit(activity, rawContactId);
                }
            });

            if (JalbetorConfig.getOfferToVerifyInDialogs()) {
                dialogButtons.put(activity.getString(R.string.verify_contact), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyContact(activity, phone);
                    }
                });
            }

            // The phone number serves as the menu title. The dialog comes back null only when the
            // Activity is null or finishing.
            dialog = createMenuDialog(activity, phone, dialogButtons);
        }
        return dialog;
    }
}
