/*
 * Runs a two-step splash: the logo subtext fades in, and then, if fading is on, the whole view
 * fades out, goes GONE and notifies the listener. This view listens to both animations and tells
 * them apart by identity. With fading, the subtext fades in from 500 to 1500 ms, and the fade-out
 * starts 1500 ms later and ends at 3500 ms. setShouldFade must be called before the subtext
 * animation ends to take effect.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.jalbetor.R;

public class SplashView extends FrameLayout implements Animation.AnimationListener {
	
	private static final int 
		SHOW_SUBTEXT_ANIMATION_DURATION = 1000,
		SHOW_SUBTEXT_ANIMATION_OFFSET = 500,
		HIDE_SPLASH_ANIMATION_DURATION = 500,
		SPLASH_ANIMATION_DURATION = 1500;
	
	private View logoSubtext;
	
	private AlphaAnimation showSubtextAnimation;
	private AlphaAnimation hideSplashAnimation;
	
	private OnSplashAnimationListener onSplashAnimationListener;
	
	private boolean mShouldFade;

	public SplashView(Context context) {
		super(context);
		init(context);
	}

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SplashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		// Inflating with this as the root attaches the splash layout directly, and the returned
		// view is this view.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.splash, this);
		logoSubtext = v.findViewById(R.id.logo_subtext);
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
		
		showSubtextAnimation = new AlphaAnimation(0, 1);
		showSubtextAnimation.setStartOffset(SHOW_SUBTEXT_ANIMATION_OFFSET);
		showSubtextAnimation.setDuration(SHOW_SUBTEXT_ANIMATION_DURATION);
		showSubtextAnimation.setAnimationListener(this);
		logoSubtext.startAnimation(showSubtextAnimation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == showSubtextAnimation) {
			// Detaching the listener stops the finished animation from calling back into this
			// view.
			showSubtextAnimation.setAnimationListener(null);
			if (mShouldFade) {
				hideSplashAnimation = new AlphaAnimation(1, 0);
				hideSplashAnimation.setStartOffset(SPLASH_ANIMATION_DURATION);
				hideSplashAnimation.setDuration(HIDE_SPLASH_ANIMATION_DURATION);
				hideSplashAnimation.setAnimationListener(this);
				SplashView.this.startAnimation(hideSplashAnimation);
			}
		} else if (animation == hideSplashAnimation) {
			// mShouldFade is checked again, so clearing it during the fade-out leaves the view
			// visible and the listener uncalled.
			if (mShouldFade) {
				hideSplashAnimation.setAnimationListener(null);
				setVisibility(View.GONE);
				if (onSplashAnimationListener != null) {
					onSplashAnimationListener.onSplashAnimationEnd(animation);
				}
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == showSubtextAnimation) {
			// The subtext is made visible as its fade-in begins, so it shows even if it was hidden
			// before.
			logoSubtext.setVisibility(View.VISIBLE);
		}
	}
	
	public interface OnSplashAnimationListener {
		public void onSplashAnimationEnd(Animation animation);
	}
}
