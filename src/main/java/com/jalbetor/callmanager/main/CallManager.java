/*
 * Reacts to call lifecycle events from CallFlowManager by loading the caller's contact profile,
 * opening and closing the call window, notifying the upstream PBX, and choosing what the user sees
 * when the call ends. At call start, the shared mContactInfo is reset and a ContactLoader is
 * started with this object as its listener. Its results arrive through the loader callbacks, which
 * fill mContactInfo and set the current call's spam rating and resolution state. At call end,
 * endCurrentCall reads that state to write a call-log row, track the call, log CRM tasks, and open
 * a post-call card, profile, recents tab or spam share screen. A static flag,
 * isRingingCallViewShowing, records whether the window was opened, so that later events know to
 * close it.
 */
package com.jalbetor.callmanager.main;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.CallFlowManager;
import com.jalbetor.callmanager.pbx.CallStateExchange;
import com.jalbetor.callmanager.service.CallWindow;
import com.jalbetor.callmanager.util.TelephonyUtil;
import com.jalbetor.data.model.DBResultReceiver;
import com.jalbetor.io.BackendResponse;
import com.jalbetor.io.JalbetorRestInterface;
import com.jalbetor.io.capability.CallLogType;
import com.jalbetor.io.capability.CapabilityManager;
import com.jalbetor.io.capability.presenter.ServicePresenter;
import com.jalbetor.io.model.ContactInfo;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.profile.loader.CallLogsLoader;
import com.jalbetor.profile.loader.ContactLoader;
import com.jalbetor.profile.loader.ContactLoaderListener;
import com.jalbetor.profile.loader.SpamLoader;
import com.jalbetor.profile.loader.callbacks.ContactLoaderCallBacks;
import com.jalbetor.profile.loader.model.CallLog;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.ui.PostCallActivity;
import com.jalbetor.ui.ShareActivity;
import com.jalbetor.ui.ShareFragment;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.BadgeUtils;
import com.jalbetor.util.Lists;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.TrackingUtils;
import com.jalbetor.util.Utils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Plays three listener roles: call flow events, profile-loader callbacks, and raw FullContact
 * loader completions, which it forwards to ContactLoaderCallBacks.
 */
public class CallManager implements ContactLoaderListener,
        CallFlowManager.EventListener, Loader.OnLoadCompleteListener<FullContact> {

    public static final String TAG = LogUtils.makeLogTag(CallManager.class);

    // Loader Ids ------------------------------------------------------------------------
    private static final int LOADER_CONTACT = 100;
    /**
     * These ids are passed to registerListener: 100 for the contact loader, 101 for the call-log
     * loader and 102 for the spam loader.
     */
    private static final int LOADER_LASTCALL = 101;
    private static final int LOADER_SPAM = 102;

    // Whether the call window is currently shown for a call
    private static boolean isRingingCallViewShowing = false;
    /**
     * Iterated by notifyStateListeners; getInstance registers a CallStateNotificationManager here
     * first, and add/remove keep each listener at most once.
     */
    public ArrayList<CallStateListener> mCallStateListeners;
    /**
     * Created lazily by getInstance and then reused for every caller.
     */
    public static CallManager sInstance = null;
    /**
     * Holds the application context, because getInstance passes getApplicationContext to the
     * constructor.
     */
    private Context mContext;

    private CallViewManager mCallViewManager;
    private CallFlowManager mCallFlowManager;
    /**
     * The three loaders are replaced for each call; endCurrentCall cancels and stops any that
     * exist.
     */
    private ContactLoader mContactLoader;
    private CallLogsLoader mCallLogsLoader;
    private SpamLoader mSpamLoader;
    private CallStateExchange mExchange;
    private TrackingUtils mTracker;
    /**
     * Static, and set only when the singleton is first built; the end-of-call routing, profile
     * choice and concurrent PBX notifications all read their A/B tests from it.
     */
    private static ABTestManager mTestManager;
    /**
     * Created with no Looper argument, so it posts to the thread that built the singleton; it runs
     * mDelayedStopCallWindow.
     */
    private Handler mHandler = new Handler();
    /**
     * One holder shared across calls. The start methods reset it, loader callbacks fill it, and
     * endCurrentCall and onMissedCall read the contact from it.
     */
    private ContactInfo mContactInfo = new ContactInfo(null);


    // CRM tasks -------------------------------------------------------------------------
    private static final String CRM_TASK_SUBJECT_MISSED_CALL = "Missed Call";
    /**
     * logCallToCRM chooses one of these three subjects and appends the promotional postfix before
     * sending the task.
     */
    private static final String CRM_TASK_SUBJECT_OUTGOING_CALL = "Outgoing Call";
    private static final String CRM_TASK_SUBJECT_INCOMING_CALL = "Incoming Call";
    /**
     * Sent as the status of every CRM task this class creates.
     */
    private static final String CRM_TASK_STATUS_COMPLETED = "Completed"; // in CRM sense


    /**
     * Private, so instances come only from getInstance.
     */
    private CallManager(Context context) {
        mContext = context;

        mCallViewManager = CallViewManager.getInstance(mContext, CallWindow.class);
        mCallFlowManager = CallFlowManager.getInstance(mContext);

        mCallStateListeners = new ArrayList<CallStateListener>();
        mTracker = TrackingUtils.getInstance(mContext);
        mExchange = CallStateExchange.getInstance(mContext);
    }

    /**
     * The first call builds the instance and fetches the ABTestManager, both with the application
     * context. It also registers a CallStateNotificationManager, which receives the caller's own
     * ctx. Later calls ignore ctx and return the same object.
     */
    public static CallManager getInstance(Context ctx) {
        if(sInstance == null) {
            sInstance = new CallManager(ctx.getApplicationContext());
            mTestManager = ABTestManager.getInstance(ctx.getApplicationContext());
            CallStateNotificationManager stateManager =
                    new CallStateNotificationManager(sInstance, ctx);
            sInstance.mCallStateListeners.add(stateManager);
        }
        return sInstance;
    }

    public ContactInfo getContactInfo() {
        return mContactInfo;
    }

    // Message handling and state notification -------------------------------------------

    public void addCallStateListener(final CallStateListener l) {
        // The contains check keeps a listener from being notified twice for one state change.
        if(!mCallStateListeners.contains(l)) {
            mCallStateListeners.add(l);
        }
    }

    public void removeCallStateListener(final CallStateListener l) {
        if(mCallStateListeners.contains(l)) {
            mCallStateListeners.remove(l);
        }
    }

    /**
     * Maps the telephony state strings "Idle", "Ringing" and "Offhook" to the matching callback;
     * any other string notifies no one. An exception from one listener is caught and logged, which
     * also skips the listeners after it for that state.
     */
    private void notifyStateListeners(String state) {
        try {
            if ("Idle".equals(state)) {
                for (CallStateListener l : mCallStateListeners) {
                    l.onIdleState();
                }
            } else if ("Ringing".equals(state)) {
                for (CallStateListener l : mCallStateListeners) {
                    l.onRingingState();
                }
            } else if ("Offhook".equals(state)) {
                for (CallStateListener l : mCallStateListeners) {
                    l.onOffhookState();
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Exception happened during notification of state listeners");
        }
    }

    // Interactions with window view ----------------------------------------------------

    private void startOutgoingCall(final Call newCall, final long contactId) {
        // Contact loading runs only when "contact_handling_enabled_v2" (default true) is set and a
        // token is present; otherwise no loader starts and mContactInfo keeps its old contents.
        String phoneNumber = newCall.getPhoneNumber();

        if (JalbetorCentral.getBoolean("contact_handling_enabled_v2", true))
        {
            if(!JalbetorCentral.isEmptyToken())
            {
                // Stopping the old loader first unregisters this manager from it, so a late result
                // from a previous call cannot land in the freshly reset mContactInfo.
                if(mContactLoader != null) {
                    stopContactLoader();
                }

                mContactInfo.resetContactInfo();
                // contactId is 0 unless onOutgoingCallStarted took a stored id from the flow
                // manager; the phone number is passed as well.
                mContactLoader = new ContactLoader(
                        mContext,
                        JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(contactId)),
                        phoneNumber,
                        "Outgoing_Call_User",
                        this);

                mContactLoader.registerListener(LOADER_CONTACT, this);
                // Loading is asynchronous: results come back later through onLoadComplete and the
                // ContactLoaderListener callbacks, after this method has already decided about the
                // window.
                mContactLoader.startLoading();
            }
        }

        // The window opens only when the enhanced-title preference and contact handling are both
        // on and a token is present.
        if (JalbetorCentral
                .getBoolean("prefs_category_call_show_enhanced_title", true)) {
            if (JalbetorCentral.getBoolean("contact_handling_enabled_v2", true) && !JalbetorCentral.isEmptyToken()) {
                // The resolution state is read now, before the contact load just started has
                // finished, so it reflects whatever the flow manager already holds.
                if( CallFlowManager.getInstance(mContext).getResolutionState() != Call.CALL_UNRESOLVED) {
                    mCallViewManager.startCallWindow(
                            phoneNumber, 2,
                            newCall.isRemote());
                    // Recorded so that later events (answer, concurrent call, delayed close) know
                    // a window is up and may close it.
                    isRingingCallViewShowing = true;
                }
            }
        }
    }

    /**
     * Same sequence as startOutgoingCall, except that the contact URI is always built from id 0,
     * and the window check ignores the enhanced-title preference and sits inside the
     * contact-handling branch.
     */
    public void startIncomingCall(final Call newCall) {
        String phoneNumber = newCall.getPhoneNumber();

        if (JalbetorCentral.getBoolean("contact_handling_enabled_v2", true)) {

            if (!JalbetorCentral.isEmptyToken()) {
                if (mContactLoader != null) {
                    stopContactLoader();
                }

                mContactInfo.resetContactInfo();
                mContactLoader = new ContactLoader(mContext,
                        JalbetorContract.JalbetorContacts.buildContactUri(String.valueOf(0)), phoneNumber,
                        "Incoming_Call_User", this);

                mContactLoader.registerListener(LOADER_CONTACT, this);
                mContactLoader.startLoading();
            }
            // The window needs a token even though the loader above was skipped when the token is
            // empty; an unresolved number gets no window.
            if (JalbetorCentral.getBoolean("contact_handling_enabled_v2", true) && !JalbetorCentral.isEmptyToken()) {
                // no call window once the number is known to be unresolved
                if( CallFlowManager.getInstance(mContext).getResolutionState() != Call.CALL_UNRESOLVED) {
                    mCallViewManager.startCallWindow(
                            phoneNumber,
                            2,
                            newCall.isRemote());
                    isRingingCallViewShowing = true;
                }
            }
        }
    }

    /**
     * Feeds an idle event for the current call, which ends it
     */
    public void finishCurrentCall() {
        // Does nothing when the flow manager has no current call; the event is tagged as "local"
        // and carries the call's own type and number.
        Call currentCall = mCallFlowManager.getCurrentCall();
        if(currentCall != null) {
            mCallFlowManager.feedTelephonyEvent(
                    "Idle",
                    currentCall.getCallType(),
                    currentCall.getPhoneNumber(),
                    "local");
        }
    }


    /**
     * Loaders and the pending delayed window close are stopped before anything else, so no
     * callback or timer from this call fires after it has ended.
     */
    private void endCurrentCall() {
        if(mContactLoader != null) {
            stopContactLoader();
        }
        if(mCallLogsLoader != null) {
            mCallLogsLoader.cancelLoad();
            mCallLogsLoader.stopLoading();
        }
        if(mSpamLoader != null) {
            mSpamLoader.cancelLoad();
            mSpamLoader.stopLoading();
        }

        mHandler.removeCallbacks(mDelayedStopCallWindow);

        Call currentCall = mCallFlowManager.getCurrentCall();
        // Returns after stopping the loaders but before closing the call window, and writes no log
        // row.
        if (currentCall == null) {
            LogUtils.LOGE(TAG, "attempted endCurrentCall on null currentCall");
            return;
        }

        // Must precede the duration read below and the call-log insert, which stores the end time
        // as the row's date.
        currentCall.setCallEndTime();

        currentCall.getMaxConfidence();
        final int spamRating = currentCall.getSpamRating();
        final String phoneNumber = currentCall.getPhoneNumber();
        final String callType = currentCall.getCallType();
        // The cast applies before the division, so the millisecond duration is truncated to an int
        // and then to whole seconds; for example, 65,432 ms gives 65.
        final int callDurationSec = (int) currentCall.getCallDuration() / 1000;
        boolean associatedMissedCall = false;

        // Runs before the branching below, so the row is written on both the spam-prompt return
        // path and the normal path.
        updateCallLogIfNecessary(currentCall);

        // "Offhook" is set by onCallAnswered, so it marks an answered call; "Ringing" at this
        // point means missed or declined, and any other state skips tracking and the badge.
        if (currentCall.getCallState().equals("Offhook")) {
            // The call was answered
            Utils.isLocalContact(mContext, phoneNumber, new DBResultReceiver() {
                @Override
                public void onReceiveResult(Object localContactCheck) {
                    boolean isLocalContact = (Boolean) localContactCheck;
                    mTracker.trackFinishedCall(isLocalContact, callType, callDurationSec, spamRating);
                }
            });
        } else if (currentCall.getCallState().equals("Ringing")) {
            Utils.isLocalContact(mContext, phoneNumber, new DBResultReceiver() {
                @Override
                public void onReceiveResult(Object localContactCheck) {
                    boolean isLocalContact = (Boolean) localContactCheck;
                    mTracker.trackDeclinedCall(isLocalContact, callType, phoneNumber, callDurationSec, spamRating);
                }
            });
            // Each missed or declined call adds one to the badge count.
            BadgeUtils.increaseBadgeNumber(1);
            associatedMissedCall = true;
            // A missed or declined spam call that reaches the prompt ceiling returns here. The
            // call window is stopped and the call is logged to the CRM, but no post-call screen
            // opens.
            if (spamRating >= 2 && shouldSendToShareIntent()) {
                mCallViewManager.stopCallWindow();
                isRingingCallViewShowing = false;
                logCallToCRM(mContactInfo.getContact(), callDurationSec, callType, associatedMissedCall);
                sendToShareIntent();
                return;
            }
        }


        // Closed on every path that reaches here, whether or not a window was ever opened.
        mCallViewManager.stopCallWindow();
        // From here on the window is closed; the spam share screen path above closes it itself.
        isRingingCallViewShowing = false;

        // Without a phone number there is no profile to show, so send
        // the user to the recents screen
        if(TextUtils.isEmpty(phoneNumber) && !JalbetorCentral.isEmptyToken()
                && JalbetorCentral.getBoolean("contact_handling_enabled_v2", true)) {
            // Reached only with an empty number, a present token and contact handling on; no CRM
            // log is written on this path.
            sendUserToRecents();

        } else if(!JalbetorCentral.isEmptyToken()) {

            // Save log to CRM
            FullContact contact = mContactInfo.getContact();

            // The contact may still be null if the load never finished, in which case logCallToCRM
            // does nothing.
            logCallToCRM(contact, callDurationSec, callType, associatedMissedCall);

            // While another call is still active the user is always sent to recents instead of a
            // profile or card.
            if(!CallFlowManager.getInstance(mContext).isConcurrentCall()) {

                // A/B test, off by default, that routes every ended call to the recents tab.
                if (mTestManager.isTestEnabled("PostCallFlow_Recent", false)) {
                    sendUserToRecents();
                } else {
                    // With no loaded contact, no post-call screen opens at all.
                    if (contact != null) {
                        // A contact with a CRM raw contact that is not muted gets the post-call
                        // card; any other contact goes to the profile route, which may itself show
                        // nothing.
                        if (contact.getRawContactWithCRM() != null && !contact.isMuted()) {
                            showPostCallCard(contact, true);
                        } else {
                            // Reads the same contact as the local variable, so its id and
                            // not-found flag match the card decision above.
                            sendUserToProfile(phoneNumber,
                                    String.valueOf(mContactInfo.getContact().getContactId()),
                                    mContactInfo.getContact().isNotFound(), callType);
                        }
                    }
                }
            } else {
                sendUserToRecents();
            }
        }

    }

    private void updateCallLogIfNecessary(Call currentCall) {

        // Only remote calls are written here; the app's own provider receives one row per call.
        if(currentCall.isRemote()) {
            String normalizedNumber = PhoneUtils.normalized(mContext, currentCall.getPhoneNumber());
            ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

            // The min-match column holds the hash of the normalized number, or 0 when
            // normalization yields null or empty.
            int minMatch = 0;
            if(TextUtils.isEmpty(normalizedNumber)) {
                minMatch = 0;
            } else {
                minMatch = normalizedNumber.hashCode();
            }

            // Integer division happens first, so fractions are dropped: 65,900 ms becomes 65
            // seconds before rounding.
            int duration = Math.round(currentCall.getCallDuration() / 1000L);
            // 1 is stored for "Incoming"; 2 for every other type.
            int callType = 0;
            if(currentCall.getCallType().equals("Incoming")) {
                callType = 1;
            } else { // outgoing call
                callType = 2;
            }

            ContentProviderOperation.Builder op =
                    ContentProviderOperation.newInsert(
                            JalbetorContract.JalbetorCallLog.CONTENT_URI);

            op.withValue("jalbetor_call_log_number", currentCall.getPhoneNumber());
            op.withValue("jalbetor_call_log_min_match", minMatch);
            op.withValue("jalbetor_call_log_date", currentCall.getCallEndTime());
            op.withValue("jalbetor_call_log_duration", duration);
            op.withValue("jalbetor_call_log_call_type", callType);
            op.withValue("jalbetor_call_log_type", "call_log_type_call");
            op.withValue("jalbetor_call_log_viewed", JalbetorContract.JalbetorCallLog.CALL_LOG_UNVIEWED);
            operations.add(op.build());

            // A failed batch is only printed; endCurrentCall continues with tracking and routing
            // either way.
            try {
                mContext.getContentResolver().applyBatch(
                        JalbetorContract.CONTENT_AUTHORITY,
                        operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    private void showPostCallCard(FullContact contact, boolean loggedSalesForce) {
        // NEW_TASK is needed because mContext is the application context, not an activity;
        // NO_HISTORY keeps the card off the back stack.
        Intent serviceIntent = new Intent(mContext, PostCallActivity.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The caller in this class always passes true; the contact itself travels as an intent
        // extra.
        serviceIntent.putExtra("INTENT_EXTRA_LOGGED_SALESFORCE", loggedSalesForce);
        serviceIntent.putExtra("INTENT_EXTRA_CONTACT", contact);
        mContext.startActivity(serviceIntent);
    }

    private void sendUserToProfile(String phoneNumber, String mContactId, boolean noDisplayName, String callType) {
        // Force user to profile only if its enabled
        boolean bShowProfile;
        // The two reads differ only in their default, so this branch is taken when the first read
        // yields true and the second false, as an unset preference would. The A/B test (default
        // true) then decides; otherwise the stored preference does.
        if( JalbetorCentral.getBoolean("prefs_call_postcall_profile", true)
                && !JalbetorCentral.getBoolean("prefs_call_postcall_profile", false))
        {
            bShowProfile = mTestManager.isTestEnabled("Post_Call_Profile_By_Default", true);
        } else {
            bShowProfile = JalbetorCentral.getBoolean("prefs_call_postcall_profile", true);
        }

        if (bShowProfile) {

            final Intent activityIntent = new Intent(Intent.ACTION_VIEW,
                    JalbetorContract.JalbetorContacts.buildContactUri(mContactId));

            // CLEAR_TASK exists only from Honeycomb on, so older platforms get NEW_TASK and
            // CLEAR_TOP alone.
            if (Utils.hasHoneycomb()) {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // fromCall is flagged only for incoming calls; contactNotFound only when the loader
            // reported no match.
            if("Incoming".equals(callType))
                activityIntent.putExtra("fromCall", true);

            if(noDisplayName) {
                activityIntent.putExtra("contactNotFound", true);
            }

            activityIntent.putExtra("phoneNumber", phoneNumber);
            mContext.startActivity(activityIntent);
        }
    }

    private void sendUserToRecents() {
        // Opens the home activity on tab index 2 and asks it to keep the badge count.
        Intent serviceIntent = new Intent(mContext, JalbetorCentral.getTargetHomeActivityClass());
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serviceIntent.putExtra("Selected_tab", 2);
        serviceIntent.putExtra("keepBadge", true);
        mContext.startActivity(serviceIntent);
    }

    // Spam reporting stuff: ----------------------------------------------------------------------
    private boolean shouldSendToShareIntent() {
        // Counts spam calls toward a stored ceiling. With ceiling 2 and step 0, the first spam
        // call stores step 1 and returns false; the second reaches 2 and returns true. The step is
        // not saved then, because sendToShareIntent resets it.
        boolean response = false;
        int currentCeiling = JalbetorCentral.getInt(
                "spam_popup_ceiling", 2);
        int currentStep = JalbetorCentral.getInt("spam_popup_step", 0);

        currentStep++;
        if (currentStep >= currentCeiling) {
            response = true;
        }

        if (!response) {
            JalbetorCentral.putInt("spam_popup_step", currentStep);
        }

        return response;
    }

    private void sendToShareIntent() {
        // Show the share UI
        JalbetorCentral.putInt("spam_popup_ceiling",
                JalbetorCentral.getInt("spam_popup_ceiling", 2) + 2);
        JalbetorCentral.putInt("spam_popup_step", 0);

        Intent i = new Intent(mContext, ShareActivity.class);
        i.putExtra("shareType", ShareFragment.ShareType.spammer);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("keepBadge", true);
        mContext.startActivity(i);
    }

    /***** Runnable that closes the call window after a delay --------- */
    Runnable mDelayedStopCallWindow = new Runnable() {
        // Posted by onContactLoadComplete 1500 ms after a number turns out unresolved;
        // endCurrentCall removes it so it cannot fire after the call ends.
        @Override
        public void run() {
            isRingingCallViewShowing = false;
            mCallViewManager.stopCallWindow();
        }
    };

    /***** Event Listeners for Call Flow Manager ---------------------- */

    @Override
    public void onOutgoingCallStarted(final Call newCall, boolean isConcurrentCall) {
        // Without a token, nothing happens for outgoing calls, not even the PBX notification.
        if (JalbetorCentral.isEmptyToken()) return;

        long outgoingContactId = 0;
        // The stored contact id is consumed once and reset to 0, so a later call does not reuse
        // it.
        if(mCallFlowManager.getLastOutgoingContactId() != 0) {
            outgoingContactId = mCallFlowManager.getLastOutgoingContactId();
            mCallFlowManager.setLastOutgoingContactId(0L, 0L);
        }
        // A concurrent outgoing call starts no loader, opens no window and is not tracked, but the
        // PBX is still told.
        if (!isConcurrentCall) {

            startOutgoingCall(newCall, outgoingContactId);
            Utils.isLocalContact(mContext, newCall.getPhoneNumber(), new DBResultReceiver() {
                @Override
                public void onReceiveResult(Object localContactCheck) {
                    boolean isLocalContact = (Boolean) localContactCheck;
                    mTracker.trackOffHookCall(isLocalContact);
                }
            });
        }

        // Sent for every outgoing call that passes the token check.
        mExchange.notifyUpstreamPbx(newCall, "outgoing", "inprogress", mTracker);
    }

    @Override
    public void onIncomingCallStarted(final Call newCall, boolean isConcurrentCall) {
        // There is no token check here, because startIncomingCall checks it itself; tracking still
        // runs without a token.
        if (!isConcurrentCall) {
            startIncomingCall(newCall);
            Utils.isLocalContact(mContext, newCall.getPhoneNumber(), new DBResultReceiver() {
                @Override
                public void onReceiveResult(Object localContactCheck) {
                    boolean isLocalContact = (Boolean) localContactCheck;
                    mTracker.trackRingingCall(isLocalContact);
                }
            });
        } else if (isRingingCallViewShowing
                && !JalbetorCentral.getBoolean("prefs_category_call_show_enhanced_title", true)) {
            mCallViewManager.stopCallWindow();
            isRingingCallViewShowing = false;
        }

        // The PBX is told of every incoming call, concurrent or not.
        mExchange.notifyUpstreamPbx(newCall, "incoming", "inprogress", mTracker);
    }

    @Override
    public void onCallAnswered(final Call newCall, boolean isConcurrentCall) {
        // The state must be set before the call ends: endCurrentCall reads it to tell an answered
        // call from a missed one. The answer starts the call's duration.
        newCall.setCallState("Offhook");
        newCall.setCallStartTime();
        // An unresolved number loses its window on answer; a resolved one keeps it unless the
        // enhanced-title preference is off.
        if (newCall.getResolutionState() == Call.CALL_UNRESOLVED) {
            mCallViewManager.stopCallWindow();
            isRingingCallViewShowing = false;

        } else if(isRingingCallViewShowing &&
                !JalbetorCentral.getBoolean("prefs_category_call_show_enhanced_title", true)) {
            mCallViewManager.stopCallWindow();
            isRingingCallViewShowing = false;
        }


        // Tracked as off-hook for every answered call, concurrent ones included.
        Utils.isLocalContact(mContext, newCall.getPhoneNumber(), new DBResultReceiver() {
            @Override
            public void onReceiveResult(Object localContactCheck) {
                boolean isLocalContact = (Boolean) localContactCheck;
                mTracker.trackOffHookCall(isLocalContact);
            }
        });
    }

    @Override
    public void onCallEnded(final Call newCall, boolean isConcurrentCall) {

        // The PBX is skipped only for a concurrent call when the
        // "Concurrent_Call_Remote_Notifications" test (default on) is off.
        if(!isConcurrentCall
                || mTestManager.isTestEnabled("Concurrent_Call_Remote_Notifications", true)) {
            String callType;

            if (newCall.getCallType().equals("Incoming")) {
                callType = "incoming";
            } else {
                callType = "outgoing";
            }

            // A call still in "Ringing" never reached onCallAnswered, so it is reported as
            // "no-answer".
            if (newCall.getCallState().equals("Ringing")) {
                mExchange.notifyUpstreamPbx(newCall, callType,
                        "no-answer", mTracker);
            } else {
                mExchange.notifyUpstreamPbx(newCall, callType,
                        "completed", mTracker);
            }
        }

        // Runs for concurrent calls too, and works on the flow manager's current call rather than
        // on newCall.
        endCurrentCall();
    }

    @Override
    public void onWaitingCallEnded(final Call waitingCall) {
        // A waiting call is always reported as "completed", and ending it triggers no window, log
        // or routing work.
        if(mTestManager.isTestEnabled("Concurrent_Call_Remote_Notifications", true)) {
            String callType;
            if (waitingCall.getCallType().equals("Incoming")) {
                callType = "incoming";
            } else {
                callType = "outgoing";
            }

            mExchange.notifyUpstreamPbx(waitingCall, callType,
                    "completed", mTracker);
        }
    }

    @Override
    public void onTelephonyStateChanged(String newState) {
        notifyStateListeners(newState);
    }

    @Override
    public void onMissedCall(String phoneNumber) {
        // Uses whatever contact the last load left in mContactInfo, which may be null.
        TelephonyUtil.constructMissedCallNotification(mContext, phoneNumber, mContactInfo.getContact());
    }

    /*****************************************************************
     * Event Listeners for Contact Profile Loaders                   *
     *****************************************************************/

    @Override
    public void onShowProgress(int indication) {
        // 0 is View.VISIBLE
        if(indication == 0) {
            // Only the visible indication marks loading as started; other values are ignored.
            mContactInfo.setIsContactLoadingStarted();
        }
    }

    @Override
    public void onContactMarkedAsFavorite(boolean contactMarkedAsFavorite) {
        // no implementation when loaded from call manager.
    }

    @Override
    public void onContactMarkedAsSpam(boolean contactMarkedAsSpam) {
        // no implementation when loaded from call manager.
    }

    @Override
    public void onContactNameGiven(String name) {
        // no implementation when loaded from call manager.
    }

    @Override
    public void onContactSaved() {
        // no implementation when loaded from call manager.
    }

    @Override
    public void onContactNameConfirmed(boolean confirmed) {
        // no implementation when loaded from call manager.
    }

    @Override
    public void onRefreshMenuOptions() {
        // no implementation when loaded from call manager.
    }

    @Override
    public void onRefreshedComplete(FullContact contact) {
        // A refreshed contact goes through the same path as a first load, updating spam and
        // resolution state again.
        onContactLoadComplete(contact);
    }

    @Override
    public void onShowCallLog(CallLog callLogs) {
        // Stored for readers of getContactInfo; this class does not read it back.
        mContactInfo.setCallLog(callLogs);
    }

    @Override
    public void onShowSpam(Boolean isSpammer) {
        mContactInfo.setIsSpammer(isSpammer);
        // Rating 2 is the threshold endCurrentCall uses for the spam share prompt.
        if(isSpammer && mCallFlowManager.getCurrentCall() != null) {
            mCallFlowManager.getCurrentCall().setSpamRating(2);
        }
    }

    @Override
    public void onContactLoadComplete(FullContact contact) {
        // The contact is stored even when no call is current, so onMissedCall and later readers
        // see it.
        mContactInfo.setContact(contact);

        Call currentCall = mCallFlowManager.getCurrentCall();
        if(currentCall == null) {
            return;
        }
        if(contact.isSpam()) {
            currentCall.setSpamRating(2);
        }

        // Resolution state set here is what startIncomingCall, startOutgoingCall and
        // onCallAnswered check.
        if(contact.isResolved()) {
            currentCall.setResolutionState(Call.CALL_RESOLVED);

            if(!JalbetorCentral.isEmptyToken() && currentCall.getCallType() == "Incoming"
                    && !mTestManager.isTestEnabled("Start_With_Chat_Head", false)
                    && JalbetorCentral.getBoolean("contact_handling_enabled_v2", true)
                    && mTestManager.isTestEnabled("ExpandedChatHead_Enabled", true)) {
            }

        } else {
            currentCall.setResolutionState(Call.CALL_UNRESOLVED);

            // Outgoing calls and answered incoming calls lose the window after 1.5 s; a ringing
            // incoming call keeps it until onCallAnswered closes it.
            if(currentCall.getCallType().equals("Outgoing") ||
                    (currentCall.getCallType().equals("Incoming") &&
                            currentCall.getCallState().equals("Offhook"))) {

                mHandler.postDelayed(mDelayedStopCallWindow, 1500L);
            }
        }
    }

    private void stopContactLoader() {
        // Unregistering stops stale results from reaching this manager; any exception from the
        // loader is ignored so the caller carries on.
        try {
            mContactLoader.cancelLoad();
            mContactLoader.stopLoading();
            mContactLoader.unregisterListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onErrorLoading(FullContact contact) {
        // no implementation when loaded from call manager.
    }

    @Override
    public void onNeedsConfirmation(FullContact contact) {
        // no implementation when loaded from call manager.
    }

    @Override
    public void onNeedsAskName(FullContact contact) {
        // no implementation when loaded from call manager.
    }

    private void logCallToCRM(FullContact contact, int callDuration, String callType, boolean isMissedCall) {

        // Needs a token and a loaded contact; otherwise no CRM task is created.
        if (!JalbetorCentral.isEmptyToken() && contact != null) {

            ArrayList<RawContact> rawContacts = contact.getRawContacts();

            // Each allowed CRM service gets at most one task: it needs call-log support for either
            // direction and a valid, unexpired service on the current user.
            for (ServicePresenter sp : CapabilityManager.getInstance().getAllowServicesCRM(true)) {

                if(sp.getCrm() != null &&
                        (sp.getCrm().isCRMCallLogSupported(CallLogType.incoming) ||
                                sp.getCrm().isCRMCallLogSupported(CallLogType.outgoing))) {

                    Service service = JalbetorCentral.getInstance().getCurrentUser().getService(
                            sp.getSanitizeId());
                    if(service != null && service.isValid() && !service.isExpired()) {
                        String sCRMId = null;
                        if(rawContacts != null) {
                            for(RawContact rawContact: rawContacts) {
                                // The loop does not break, so when several raw contacts come from
                                // the same service, the last one's item id is used.
                                if(sp.getSanitizeId().equals(rawContact.originName)) {
                                    sCRMId = rawContact.originItemId;
                                }
                            }
                        }
                        // Without a raw contact from this service there is no CRM record to attach
                        // the task to, so the service is skipped.
                        if (sCRMId != null) {
                            final Long userId = JalbetorCentral.getInstance().getCurrentUser().userId;
                            String subject;

                            // Missed takes precedence over direction: a missed incoming call gets
                            // "Missed Call" plus the postfix.
                            if (isMissedCall) {
                                subject = CRM_TASK_SUBJECT_MISSED_CALL;
                            } else if ("Incoming".equals(callType)) {
                                subject = CRM_TASK_SUBJECT_INCOMING_CALL;
                            } else {
                                subject = CRM_TASK_SUBJECT_OUTGOING_CALL;
                            }

                            subject += Utils.getCRMPromotionalTextPostfix();

                            // Both outcomes are ignored; the call end does not wait for the
                            // request.
                            Callback<BackendResponse<Boolean>> callback = new Callback<BackendResponse<Boolean>>() {
                                @Override
                                public void success(BackendResponse<Boolean> booleanBackendResponse, Response response) {
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {

                                }
                            };

                            JalbetorRestInterface jalbetorRestService =
                                    JalbetorApplication.getInterface();
                            // The CRM id is passed in two argument positions, with an empty string
                            // and the duration in whole seconds.
                            jalbetorRestService.addCRMTask(userId, sp.getSanitizeId(), sCRMId, sCRMId,
                                    subject,
                                    CRM_TASK_STATUS_COMPLETED, "", callDuration, callback);


                        }
                    }
                }
            }
        }
    }

    @Override
    public void onShowProfile(String minMatchPhoneNumber, String normalizedPhoneNumber, boolean isSpammer) {
        // Starts the call-log load for the min-match number; its result reaches onShowCallLog.
        // endCurrentCall stops this loader.
        mCallLogsLoader = new CallLogsLoader(mContext, minMatchPhoneNumber, "call_log_type_call");

        mCallLogsLoader.registerListener(LOADER_LASTCALL, new Loader.OnLoadCompleteListener<CallLog>() {
            @Override
            public void onLoadComplete(Loader<CallLog> loader, CallLog callLog) {
                onShowCallLog(callLog);
            }
        });

        mCallLogsLoader.startLoading();

        // The spam lookup runs only when the contact is not already known to be a spammer; its
        // result reaches onShowSpam.
        if(!isSpammer) {
            mSpamLoader = new SpamLoader(mContext, normalizedPhoneNumber);

            mSpamLoader.registerListener(LOADER_SPAM, new Loader.OnLoadCompleteListener<Boolean>() {
                @Override
                public void onLoadComplete(Loader<Boolean> loader, Boolean isSpammer) {
                    onShowSpam(isSpammer);
                }
            });

            mSpamLoader.startLoading();
        }
    }

    @Override
    public void onLoadComplete(Loader<FullContact> loader, FullContact data) {
        // A new ContactLoaderCallBacks is built for each result, with this manager as its
        // listener.
        ContactLoaderCallBacks mContactLoaderCallBack = new ContactLoaderCallBacks(mContext, this);
        mContactLoaderCallBack.onLoadFinished(loader, data);
    }

    @Override
    public void onShowRelations(ArrayList<RawContact> relations) {
        // no implementation when loaded from call manager.
    }
}
