/*
 * Runs a started service that draws a floating head for the current call and fills its callout
 * with caller details. onCreate builds the head and restores its last saved anchor; onStart with
 * cs_state 1 stores the number, registers this service for ContactInfo callbacks and shows the
 * head. Contact, spam and picture results then arrive through loadContactInfo, loadSpamRating and
 * onPictureLoaded, which share the sticky spam flag, mFullContact and the loaded picture. When the
 * call is watched locally, a repeating check asks CallManager to finish the call once the phone
 * reports it inactive; onDestroy removes the head and cancels that check.
 */
package com.jalbetor.callmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorApplication;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.callmanager.CallFlowManager;
import com.jalbetor.callmanager.main.Call;
import com.jalbetor.callmanager.main.CallManager;
import com.jalbetor.callmanager.ui.FloatingHeadContainer;
import com.jalbetor.callmanager.ui.FloatingHeadInterface;
import com.jalbetor.io.loader.CallScreenAsyncPictureLoader;
import com.jalbetor.io.model.ContactInfo;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.profile.loader.model.CallLog;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.ui.presenter.ContactFingerprintPresenter;
import com.jalbetor.ui.widgets.CircularProfileImageView;
import com.jalbetor.util.ABTestManager;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.MixPanelUtils;
import com.jalbetor.util.PhoneUtils;
import com.jalbetor.util.Utils;

public class CallWindow extends Service implements ContactInfo.ContactInfoListener, FloatingHeadInterface,
        CallScreenAsyncPictureLoader.OnPictureLoaded {
    private static final String TAG = LogUtils.makeLogTag(CallWindow.class);

    public static final int FLOATING_HEAD_DIAMETER_IN_DP = 90;

    private Handler uiHandler;
    private Context mContext;
    private WindowManager wm;

    /**
     * True unless the start intent sets cs_remote; it decides both whether the callout is shown
     * with the head and whether callStateChecker polls the phone state.
     */
    private boolean bCallMgmtCheckNativeStatus;
    private FloatingHeadContainer mFloatingHeadContainer;
    private CircularProfileImageView mFloatingPicture;
    private String currentNumber;
    private FullContact mFullContact;

    private ContactInfo mContactInfo;
    /**
     * Last picture delivered by the picture loader; it stays null until then, and loadSpamRating
     * uses null to decide whether to show the spammer drawable.
     */
    private Picture oHistoryPicture;
    private boolean showGoogleMaps;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mContext = JalbetorApplication.getAppContext();
        // Read once per service instance and passed to every picture loader created later.
        showGoogleMaps = ABTestManager.getInstance(mContext).isTestEnabled("Display_Google_Maps", false);

        uiHandler = new Handler();
        wm = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);

        // The head is built and attached once per service instance; later start requests reuse it.
        createFloatingHeadView();
        mFloatingHeadContainer.attachFloatingHead();

        mFullContact = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Start requests without an intent or extras are ignored and leave the head as it is.
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        // A missing cs_remote key reads as false, so the native call status check is on by
        // default.
        bCallMgmtCheckNativeStatus = !extras.getBoolean("cs_remote", false);

        int mState =  extras.getInt("cs_state", 0);
        // Only state 1 prepares and shows the head; any other value, including a missing key read
        // as 0, is ignored.
        switch (mState) {
            case 1:
                csPrepare(extras);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        mFloatingHeadContainer.removeFloatingHead();
        // Cancels a pending check so the runnable cannot fire after the service is destroyed.
        uiHandler.removeCallbacks(callStateChecker);
        super.onDestroy();
    }

    private void createFloatingHeadView() {
        mFloatingHeadContainer = new FloatingHeadContainer(mContext);
        mFloatingPicture = mFloatingHeadContainer.getFloatingHeadPicture();

        mFloatingHeadContainer.setContainerDimensions(FLOATING_HEAD_DIAMETER_IN_DP, 120, 0, 70);

        // Restores the position saved by onNewAnchor, falling back to the container's default
        // offsets when nothing was saved yet.
        int anchorX = JalbetorCentral.getInt("fh_anchor_x",
                           mFloatingHeadContainer.getHORIZONTAL_OFFSET());
        int anchorY = JalbetorCentral.getInt("fh_anchor_y",
                           mFloatingHeadContainer.getVERTICAL_OFFSET());
        mFloatingHeadContainer.setAnchor(anchorX, anchorY);

        mFloatingHeadContainer.setInterface(this);
    }

    private void csPrepare(Bundle extras) {
        currentNumber = extras.getString("cs_number");
        // csShowHead registers this service on the object fetched here, so this assignment must
        // come first.
        mContactInfo = CallManager.getInstance(mContext).getContactInfo();

        // A placeholder title and the raw number stay visible until loadContactInfo replaces them.
        mFloatingHeadContainer.setHintTitle(getString(R.string.callmanager_identifying));
        mFloatingHeadContainer.setHintSubtitle(currentNumber, false);

        csShowHead();
    }

    private void csShowHead() {
        mContactInfo.setContactInfoInterface(this);

        boolean showCallout = !bCallMgmtCheckNativeStatus;
        mFloatingHeadContainer.showFloatingHead(showCallout);

        MixPanelUtils.trackAppStatusForOnResume(this, true);

        if (bCallMgmtCheckNativeStatus) {
            // Removing before posting keeps a single polling chain even if onStart prepares the
            // head again.
            uiHandler.removeCallbacks(callStateChecker);
            uiHandler.postDelayed(callStateChecker, 5000L);
        }

        // set hybrid state
        JalbetorCentral.putInt("cs_hybrid_state", 1);
    }

    /**
     * Polls the phone state once a second after the first check; for example, if the call ends 7.5
     * s after csShowHead, checks run at 5, 6, 7 and 8 s and the call is finished at 8 s, after
     * which the runnable stops rescheduling itself.
     */
    Runnable callStateChecker = new Runnable() {
        @Override
        public void run() {
            Context mContext = JalbetorApplication.getAppContext();

            if (!PhoneUtils.isCallActive(mContext)) {
                CallManager.getInstance(mContext).finishCurrentCall();
            } else {
                uiHandler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Only ever OR-ed with new results, so once a call or contact is flagged it stays flagged for
     * the rest of this service's life.
     */
    private boolean wasAlreadyIndentifiedAsSpam = false;
    private int defaultSpammerResource = R.drawable.item_contact_picture_spy_portrait;

    // Start ContactInfoListener implementation.
    @Override
    public void loadContactInfo(FullContact contact) {
        Call call = CallFlowManager.getInstance(mContext).getCurrentCall();
        boolean isPrivate = false;

        if (contact.getDefaultPhone() == null || contact.getDefaultPhone().isPrivate()) {
            isPrivate = true;
        }

        boolean isCallSpammer = false;
        // A spam rating of 2 or more counts as spam; a rating of 1 on a contact not marked as spam
        // leaves the flag unchanged.
        if (call != null && call.getSpamRating() >= 2) {
            isCallSpammer = true;
        }

        boolean isContactSpammer = contact.isSpam();
        wasAlreadyIndentifiedAsSpam |= (isCallSpammer || isContactSpammer);

        if (call != null && call.getCallType().equals("Incoming")) {
            mFloatingHeadContainer.setIncominCallMode();
        }

        if (contact != null) {
            mFloatingHeadContainer.setContact(contact);
            mFullContact = contact;
        }

        // Built from mFullContact and the sticky flag, so the callout texts reflect every spam
        // signal seen so far.
        ContactFingerprintPresenter presenter = new ContactFingerprintPresenter(mFullContact, wasAlreadyIndentifiedAsSpam);

        CallScreenAsyncPictureLoader mPictureLoader = new CallScreenAsyncPictureLoader(mContext,
                                                                                       contact,
                                                                                       oHistoryPicture,
                                                                                       wasAlreadyIndentifiedAsSpam,
                                                                                       isPrivate,
                                                                                       showGoogleMaps,
                                                                                       this);
        // From Honeycomb on, execute runs tasks one at a time, so the thread pool executor is
        // chosen to let the picture load run alongside other tasks.
        if (Utils.hasHoneycomb()) {
            mPictureLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            mPictureLoader.execute(new Void[0]);
        }

        if (wasAlreadyIndentifiedAsSpam) {
            mFloatingHeadContainer.setSpammerVisualClue();
        }

        mFloatingHeadContainer.setHintTitle(presenter.getContactTitle());
        mFloatingHeadContainer.setHintSubtitle(presenter.getContactSubtitle(), true);
        mFloatingHeadContainer.setHintOptionalInfo(presenter.getContactAditionalInfo());

        // A rated contact switches the callout to the rating block, which hides the optional info
        // line just set.
        if (presenter.isRated()) {
            mFloatingHeadContainer.setYelpMode();
            mFloatingHeadContainer.setHintYelpRating(Utils.getRatingIconId(presenter.getRating()));
        }
    }

    @Override
    public void loadLatestCallsAndMessages(CallLog log) {
    }

    @Override
    public void loadSpamRating(boolean isSpammer) {
        // A false result never clears an earlier spam finding.
        wasAlreadyIndentifiedAsSpam |= isSpammer;
        ContactFingerprintPresenter presenter = new ContactFingerprintPresenter(mFullContact, wasAlreadyIndentifiedAsSpam);

        // The spammer drawable is used only when no loaded picture is available.
        if (oHistoryPicture == null && wasAlreadyIndentifiedAsSpam) {
            mFloatingHeadContainer.setPicture(null, null, null, null, defaultSpammerResource);
        }
        if (presenter.isSpammer()) {
            mFloatingHeadContainer.setHintTitle(presenter.getContactTitle());
            mFloatingHeadContainer.setHintSubtitle(presenter.getContactSubtitle(), true);
            mFloatingHeadContainer.setHintOptionalInfo(presenter.getContactAditionalInfo());
        }
    }

    @Override
    public void onContactLoadingStarted() {
    }
    // End ContactInfoListener implementation.


    // Start FloatingHeadInterface implementation.
    @Override
    public void onTap() {
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onNewAnchor(int x, int y) {
        // Persists the dragged position under the same keys createFloatingHeadView reads, so the
        // next head opens there.
        JalbetorCentral.putInt("fh_anchor_x", x);
        JalbetorCentral.putInt("fh_anchor_y", y);
    }
    // End FloatingHeadInterface implementation.


    @Override
    public void onPictureLoaded(Picture picture, String address, int defaultResource) {
        oHistoryPicture = picture;
        if (mFloatingHeadContainer != null) {
            // When flagged as spam the loaded picture is not passed on here; loadSpamRating shows
            // the spammer drawable only if the picture is null and refreshes the spam texts.
            if (wasAlreadyIndentifiedAsSpam) {
                loadSpamRating(wasAlreadyIndentifiedAsSpam);
            } else {
                mFloatingHeadContainer.setPicture(oHistoryPicture, null, null, null, defaultResource);
            }
        }
    }
}
