/*
 * Plays the learning splash: startSplashAnimation fades the subtitle from 20% to full opacity over
 * 1.5 s, and onAnimationEnd then branches on a stored reminder flag. If the user was already
 * reminded, the listener is told the splash ended and the view fades out. Otherwise the subtitle
 * text changes and connect and skip buttons appear, each of which reports to the listener and sets
 * the flag so the buttons are not offered again. The host must set the listener before starting
 * the animation to receive any of these callbacks.
 */
package com.jalbetor.ftue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalbetor.R;
import com.jalbetor.base.JalbetorCentral;
import com.jalbetor.ui.widgets.AutoResizeTextView;
import com.jalbetor.ui.widgets.CoreButton;
import com.jalbetor.util.AnimationUtils;
import com.jalbetor.util.MixPanelUtils;

/**
 * Splash view that fades in a subtitle and, unless the user was already reminded,
 * offers buttons to connect a service or to skip.
 */
public class LearningSplashView extends FrameLayout implements Animation.AnimationListener {

    private static final int SHOW_TEXT_ANIMATION_DURATION = 1500;
    private static final int SHOW_TEXT_ANIMATION_OFFSET = 0;

    private boolean mShouldFade;
    ImageView mLogo;
    AutoResizeTextView mSubtitle;
    CoreButton mConnectButton;
    CoreButton mSkipButton;

    Context mContext;

    private AlphaAnimation showTextAnimation;
    private AlphaAnimation hideSplashAnimation;
    private OnSplashAnimationListener onSplashAnimationListener;

    public LearningSplashView(Context context) {
        super(context);
        init(context);
        mContext = context;
    }

    public LearningSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        mContext = context;
    }

    public LearningSplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        mContext = context;
    }

    /**
     * Inflates the layout with this view as the parent and attaches it, so the child lookups below
     * search this view's own tree.
     */
    private void init(Context context) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.splash_learning, this);
        mLogo = (ImageView) rootView.findViewById(R.id.logo);
        mSubtitle = (AutoResizeTextView) rootView.findViewById(R.id.klink_learning_subtitle);
        mConnectButton = (CoreButton) rootView.findViewById(R.id.klink_learning_button);
        mSkipButton = (CoreButton) rootView.findViewById(R.id.klink_learning_skip_button);
    }

    public void setShouldFade(boolean shouldFade) {
        mShouldFade = shouldFade;
    }

    public OnSplashAnimationListener getOnSplashAnimationListener() {
        return onSplashAnimationListener;
    }

    public void setOnSplashAnimationListener(OnSplashAnimationListener onSplashAnimationListener) {
        this.onSplashAnimationListener = onSplashAnimationListener;
    }

    public void startSplashAnimation() {
        MixPanelUtils.getInstance(getContext()).trackMixPanelEvent("SignUp_Beautify_View", null);

        // A new animation is built on every call, so the identity checks in the callbacks match
        // only the latest run.
        showTextAnimation = new AlphaAnimation(0.2f, 1.0f);
        showTextAnimation.setStartOffset(SHOW_TEXT_ANIMATION_OFFSET);
        showTextAnimation.setDuration(SHOW_TEXT_ANIMATION_DURATION);
        showTextAnimation.setAnimationListener(this);
        mSubtitle.startAnimation(showTextAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == showTextAnimation) {
            // check if the user is already reminded to connect... we don't want to remind again
            if (JalbetorCentral.getBoolean("klink_user_reminded_to_connect", false)) {
                if (onSplashAnimationListener != null) {
                    // The listener is notified before the 1-second fade-out starts, so the
                    // slideshow timer begins while the splash is still fading.
                    onSplashAnimationListener.onSplashAnimationEnd(showTextAnimation);
                }
                AnimationUtils.fadeOutView(this, 1000);
            } else {
                MixPanelUtils.getInstance(getContext()).trackMixPanelEvent("SignUp_AddServiceRemind_View", null);

                // With this view detached as listener, later starts or ends of this animation
                // object no longer reach these callbacks.
                showTextAnimation.setAnimationListener(null);
                mSubtitle.setText(R.string.ftue_help_learn);

                mConnectButton.setVisibility(View.VISIBLE);
                mConnectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MixPanelUtils.getInstance(getContext()).trackMixPanelEvent("SignUp_AddServiceRemind_Click", null);
                        if (onSplashAnimationListener != null) {
                            onSplashAnimationListener.onConnectButtonPressed();
                        }
                        // Written after the listener call; the splash stays visible here because
                        // only the skip path fades it.
                        JalbetorCentral.putBoolean("klink_user_reminded_to_connect", true);
                    }
                });

                mSkipButton.setVisibility(View.VISIBLE);
                mSkipButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MixPanelUtils.getInstance(getContext()).trackMixPanelEvent("SignUp_AddServiceRemind_Arrow_Click", null);
                        if (onSplashAnimationListener != null) {
                            onSplashAnimationListener.onSkipButtonPressed();
                            // The fade runs only when a listener is set, together with the skip
                            // callback.
                            AnimationUtils.fadeOutView(LearningSplashView.this, 1000);
                        }
                        JalbetorCentral.putBoolean("klink_user_reminded_to_connect", true);
                    }
                });

            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // not used
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Makes the subtitle visible as the fade begins, at its 0.2 starting alpha.
        if (animation == showTextAnimation) {
            mSubtitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the host; FinishSignUpActivity also calls onSplashAnimationEnd itself with a
     * null animation when the splash is skipped.
     */
    public interface OnSplashAnimationListener {
        void onSplashAnimationEnd(Animation animation);
        void onConnectButtonPressed();
        void onSkipButtonPressed();
    }
}
