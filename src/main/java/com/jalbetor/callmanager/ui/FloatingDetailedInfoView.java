/*
 * Shows a contact's detailed profile as a full-screen, non-focusable overlay added directly to the
 * WindowManager, with its card scaled open and closed by a rebound spring. setContact fills the
 * display-only profile widgets and then builds the header, and setSpammerMode and
 * setIncomingCallMode rebuild that header. spring() attaches the view through show() and grows the
 * card from its top-left corner. hide() runs the spring back with a different config, and the
 * shared listener detaches the view once that close spring comes to rest. onLayout keeps the
 * scrolling content at least a fixed height.
 */
package com.jalbetor.callmanager.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalbetor.R;
import com.jalbetor.profile.loader.model.FullContact;
import com.jalbetor.profile.widget.AddressWidget;
import com.jalbetor.profile.widget.CRMWidget;
import com.jalbetor.profile.widget.CallLogsWidget;
import com.jalbetor.profile.widget.EducationsWidget;
import com.jalbetor.profile.widget.EmailsWidget;
import com.jalbetor.profile.widget.PhonesWidget;
import com.jalbetor.profile.widget.RatingsWidget;
import com.jalbetor.profile.widget.StatusUpdateGroupWidget;
import com.jalbetor.profile.widget.WorksWidget;
import com.jalbetor.ui.presenter.ContactFingerprintPresenter;
import com.jalbetor.ui.widgets.CoreTextView;
import com.jalbetor.util.Utils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringUtil;

public class FloatingDetailedInfoView extends RelativeLayout {
    private WindowManager mWindowManager;
    private BaseSpringSystem mSpringSystem;
    private Context mContext;
    private OnDetailedInfoAction mListener;
    /**
     * True from the moment show() adds the view until the close spring's rest callback or cleanUp
     * removes it; it stops the view from being added twice.
     */
    private boolean isShowing = false;
    private final SpringListener mSpringListener = new SpringListener();
    /**
     * Set by spring() and cleared by hide() and cleanUp(), so repeated spring() calls while the
     * card is open do nothing.
     */
    private boolean isSpringed = false;
    private float containerHeight;
    /**
     * onSpringAtRest compares these two by reference to tell which animation finished, so they
     * must remain distinct objects.
     */
    private SpringConfig closeConfig;
    private SpringConfig openConfig;
    /**
     * Runs from 1 to 0 when opening and from 0 to 1 when closing; the listener inverts the value
     * into the card's scale.
     */
    private Spring mScaleSpring;
    private boolean bSpammerMode;
    @SuppressWarnings("unused")
    private boolean bIncomingCallMode;
    // layout params for the window manager to hold the view
    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);

    /**
     * inflate() with a non-null root returns that root, so this field refers to this view itself,
     * and its click listener covers the whole overlay.
     */
    private RelativeLayout mRootView;
    private LinearLayout mContainer;
    private LinearLayout mRoundedHeader;
    /**
     * Captured before any change so that leaving spammer mode can restore the layout's own header
     * background.
     */
    private Drawable mDefaultHeaderBackground;

    private CoreTextView mTitle;
    private CoreTextView mSubtitle;
    private CoreTextView mOptional;

    private RatingsWidget mRatingsSection;
    private CallLogsWidget mCallLogSection;
    private CRMWidget mCRMWidget;
    private AddressWidget mAddressSection;
    private WorksWidget mWorksSection;
    private EducationsWidget mEducationsSection;
    private EmailsWidget mEmailsSection;
    private PhonesWidget mPhonesSection;
    private StatusUpdateGroupWidget mStatusUpdateWidget;

    private ScrollView mContentContainer;
    /**
     * Pixel form of MIN_CONTENT_VIEW_HEIGHT_IN_DP for the current density; for example, 200 dp at
     * density 2.0 gives 400 px.
     */
    private int minimumAllowedContentHeightInPx;
    public static final int MIN_CONTENT_VIEW_HEIGHT_IN_DP = 200;

    private FullContact mFullContact;

    /**
     * Lets the inner listener pass the outer view to removeView.
     */
    private FloatingDetailedInfoView sInstance = this;
    private ContactFingerprintPresenter contactFingerprintPresenter;

    /**
     * Receives taps on the overlay area around the card.
     */
    public interface OnDetailedInfoAction {
        public void onDismissZoneClicked();
    }

    private class SpringListener extends SimpleSpringListener {
        @Override
        @TargetApi(11)
        public void onSpringUpdate(Spring spring) {
            // Maps 0..1 onto 1..0, so the scale is 1 minus the spring value; a current value of
            // 0.25 gives a scale of 0.75, and the open spring settling at 0 leaves the card at
            // full size.
            float value = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0, 1, 1, 0);
            mContainer.setScaleX(value);
            mContainer.setScaleY(value);
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // Only the end of a close animation is handled; rest after opening is ignored.
            if (spring.getSpringConfig() == closeConfig) {

                // Removal needs the view to be attached and still marked as showing, so a second
                // rest or an earlier cleanUp leaves nothing to do.
                if (mWindowManager != null && sInstance.getWindowToken() != null && isShowing) {
                    isShowing = false;
                    try {
                        mWindowManager.removeView(sInstance);
                    } catch (Exception e) {
                    }


                    // Detaches the listener; spring() adds it again before the next opening.
                    mScaleSpring.removeAllListeners();
                }
                // The open config is restored after every close rest, whether or not the view was
                // removed.
                mScaleSpring.setSpringConfig(openConfig);
            }
        }
    }

    public FloatingDetailedInfoView(Context context,
                                    WindowManager windowManager, BaseSpringSystem mBaseSpringSystem) {
        super(context);
        this.mWindowManager = windowManager;
        this.mSpringSystem = mBaseSpringSystem;
        this.mContext = context;
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.color.bg_transparent);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Computed once here, so a later density change is not reflected.
        minimumAllowedContentHeightInPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, MIN_CONTENT_VIEW_HEIGHT_IN_DP, metrics);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (RelativeLayout) inflater.inflate(
                R.layout.detailed_info_view, this);

        mContentContainer = (ScrollView) findViewById(R.id.content_scrollview);

        mRatingsSection = (RatingsWidget) mRootView.findViewById(R.id.profile_section_ratings);
        mCallLogSection = (CallLogsWidget)mRootView.findViewById(R.id.profile_section_calllog);
        mCRMWidget = (CRMWidget) mRootView.findViewById(R.id.profile_section_crm);
        mAddressSection = (AddressWidget) mRootView
                .findViewById(R.id.profile_section_address);
        mWorksSection = (WorksWidget) mRootView
                .findViewById(R.id.profile_section_works);
        mEducationsSection = (EducationsWidget) mRootView
                .findViewById(R.id.profile_section_educations);
        mEmailsSection = (EmailsWidget) mRootView
                .findViewById(R.id.profile_section_emails);
        mPhonesSection = (PhonesWidget) mRootView
                .findViewById(R.id.profile_section_phones);
        mStatusUpdateWidget = (StatusUpdateGroupWidget) mRootView
                .findViewById(R.id.profile_section_status_updates);
        mTitle = (CoreTextView) mRootView
                .findViewById(R.id.title);
        mSubtitle = (CoreTextView) mRootView
                .findViewById(R.id.subtitle);
        mOptional = (CoreTextView) mRootView
                .findViewById(R.id.optional);

        mContainer = (LinearLayout) mRootView.findViewById(R.id.container);
        mRoundedHeader = (LinearLayout) mRootView.findViewById(R.id.basic_info);
        mDefaultHeaderBackground = mRoundedHeader.getBackground();

        // Every section is display-only in this overlay.
        mRatingsSection.setInteractible(false);
        mCallLogSection.setInteractible(false);
        mCRMWidget.setInteractible(false);
        mAddressSection.setInteractible(false);
        mWorksSection.setInteractible(false);
        mEducationsSection.setInteractible(false);
        mEmailsSection.setInteractible(false);
        mPhonesSection.setInteractible(false);
        mStatusUpdateWidget.setInteractible(false);

        // Both configs use tension 200, but close has friction 1 against 21 for open; the close
        // spring would oscillate, except that hide() enables overshoot clamping, so it rests as
        // soon as it first reaches scale 0.
        closeConfig = new SpringConfig(200, 1);
        openConfig = new SpringConfig(200, 21);
        mScaleSpring = mSpringSystem.createSpring();
        // Attached here for the first opening; it is re-added in spring() after a close removes
        // it.
        mScaleSpring.addListener(mSpringListener);

        mRootView.setClickable(true);
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDismissZoneClicked();
            }
        });
    }

    public void setInterface(OnDetailedInfoAction listener) {
        mListener = listener;
    }

    public void setContact(FullContact contact, Context mContext) {
        this.mFullContact = contact;

        // The CRM and status widgets receive null as their second argument.
        mCRMWidget.addCRMData(contact,null);

        mPhonesSection.addPhones(contact);
        mRatingsSection.addRatings(contact);
        mAddressSection.addAddresses(contact);
        mWorksSection.addWorks(contact);
        mEducationsSection.addEducations(contact);
        mEmailsSection.addEmails(contact);
        mStatusUpdateWidget.addStatusUpdates(contact,null);

        // The header is built last because loadInfoHeader does nothing until mFullContact is set.
        loadInfoHeader();
    }

    public void setIncomingCallMode(boolean state) {
        bIncomingCallMode = state;
        // The header is rebuilt immediately, but only if a contact is already set.
        loadInfoHeader();
    }

    public void setSpammerMode(boolean state) {
        bSpammerMode = state;
        // Spammer mode changes both the presenter's texts and the header colour.
        loadInfoHeader();
    }

    private void loadInfoHeader() {

        // Does nothing before setContact or after cleanUp clears these fields, so a mode set at
        // that point only takes effect on the next setContact.
        if (mContext != null && mFullContact != null) {

            contactFingerprintPresenter = new ContactFingerprintPresenter(mFullContact,bSpammerMode);

            mTitle.setText( contactFingerprintPresenter.getContactTitle() );
            mSubtitle.setText( contactFingerprintPresenter.getContactSubtitle() );

            String optionalText = contactFingerprintPresenter.getContactAditionalInfo();
            // The optional line is cleared and removed from the layout when the presenter returns
            // null or an empty string.
            if ( !TextUtils.isEmpty( optionalText ) ) {
                mOptional.setText( optionalText );
                mOptional.setVisibility(View.VISIBLE);
            } else {
                mOptional.setText( "" );
                mOptional.setVisibility(View.GONE);
            }

            // In spammer mode the header gets a red background; otherwise the drawable captured in
            // the constructor goes back.
            if ( bSpammerMode )
                mRoundedHeader.setBackgroundResource(R.drawable.detailed_info_rounded_header_red);
            else
                mRoundedHeader.setBackgroundDrawable(mDefaultHeaderBackground);
        }
    }

    /**
     * Whether the view has been sprung open and not hidden since.
     *
     * @return true if the view is sprung open
     */
    public boolean isSpringed() {
        return isSpringed;
    }

    /**
     * Spring the view & show it
     */
    public void spring() {

        // Opening runs only once until hide() clears the flag.
        if (!isSpringed) {
            isSpringed = true;

            // show() attaches the view with the card INVISIBLE, so it does not flash at full size
            // before the spring starts.
            if (!isShowing)
                show();

            mScaleSpring.addListener(mSpringListener);
            // Scale and pivot are only set on Honeycomb and later; a pivot of (0,0) makes the card
            // grow from its top-left corner, starting from zero size.
            if (Utils.hasHoneycomb()) {
                containerHeight = mWindowManager.getDefaultDisplay().getHeight() / 2;
                mContainer.setPivotX(0);
                mContainer.setPivotY(0);
                mContainer.setScaleX(0);
                mContainer.setScaleY(0);
            }

            mContainer.setVisibility(View.VISIBLE);
            // Moving from 1 to 0 without clamping lets the card briefly overshoot past full size
            // before it settles at scale 1.
            mScaleSpring.setSpringConfig(openConfig);
            mScaleSpring.setOvershootClampingEnabled(false);
            mScaleSpring.setCurrentValue(1);
            mScaleSpring.setEndValue(0);
        }
    }

    /**
     * Show the view
     */
    public void show() {
        // The view is added only when it is not attached and not marked as showing; the card stays
        // invisible until spring() reveals it.
        if (mWindowManager != null && getWindowToken() == null && !isShowing) {
            isShowing = true;
            mContainer.setVisibility(View.INVISIBLE);
            mWindowManager.addView(this, layoutParams);
        }
    }

    /**
     * Hide the view using springs
     */
    public void hide() {
        // The flag is cleared even when the view is not showing, so spring() can open it again.
        isSpringed = false;
        if (mWindowManager != null && isShowing) {
            // Runs from 0 to 1, which shrinks the scale to 0; the actual removal from the window
            // happens in onSpringAtRest.
            mScaleSpring.setSpringConfig(closeConfig);
            mScaleSpring.setOvershootClampingEnabled(true);
            mScaleSpring.setCurrentValue(0);
            mScaleSpring.setEndValue(1);
        }
    }

    /**
     * Clean the info view up.
     * Free up memory.
     */
    public void cleanUp() {
        // Failures are ignored, for example when the view is not currently attached to the window.
        try {
            mWindowManager.removeView(sInstance);
        } catch (Exception e) {
        }

        try {
            isSpringed = false;
            // The spring is destroyed here, and no new spring is created anywhere else in this
            // class.
            mScaleSpring.removeAllListeners();
            mScaleSpring.destroy();
        } catch (Exception e) {
        }

        // Clearing these makes later loadInfoHeader calls do nothing.
        mContext = null;
        mFullContact = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        ScrollView mContentContainer = this.mContentContainer;

        try
        {
            if (mContentContainer != null) {

                // A measured height at or below the minimum pins the height to the minimum, while
                // anything taller switches it to MATCH_PARENT; with a 400 px minimum, 300 becomes
                // 400 and 900 becomes MATCH_PARENT. The != checks avoid rewriting the same value
                // on every layout pass.
                if (this.mContentContainer.getMeasuredHeight() <= minimumAllowedContentHeightInPx
                        && this.mContentContainer.getLayoutParams().height != minimumAllowedContentHeightInPx ) {
                    this.mContentContainer.getLayoutParams().height = minimumAllowedContentHeightInPx;
                }
                else if (this.mContentContainer.getMeasuredHeight() > minimumAllowedContentHeightInPx
                        && this.mContentContainer.getLayoutParams().height != LayoutParams.MATCH_PARENT) {
                    this.mContentContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                }

            }
        }
        catch (Exception e)
        {

        }
    }
}
