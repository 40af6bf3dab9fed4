/*
 * Draws a loading spinner: a fixed icon with five ball images stacked over it in one FrameLayout,
 * each turning a full circle every 2400 ms forever. Each ball starts 100 ms apart from its
 * neighbour. A shared interpolator finishes each turn early and then holds, so the balls chase one
 * another and pause before the next cycle.
 */
package com.jalbetor.ui.widgets;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalbetor.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProgressIndicator extends FrameLayout {
	private static final int ANIMATION_START_DELAY = 100;
	private static final int ANIMATION_DELAY_BEFORE_NEXT_CYCLE = 400;
	private static final int ANIMATION_DURATION = 2400;

	public ProgressIndicator(final Context context) {
		this(context, null);
	}

	public ProgressIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		final ImageView loadingIcon = new ImageView(context);
		loadingIcon.setLayoutParams(layoutParams);
		loadingIcon.setImageResource(R.drawable.loader_icon);
		addView(loadingIcon);

		final int[] imageResources = new int[]{
				R.drawable.loader_ball2,
				R.drawable.loader_ball3,
				R.drawable.loader_ball3,
				R.drawable.loader_ball4,
				R.drawable.loader_ball5
		};

		// Rotation completes in the first part of each cycle, then holds until the next one
		final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator() {
			@Override
			public float getInterpolation(final float input) {
				// delay is 2000/2400 ≈ 0.833, the share of each cycle spent rotating. An input of
				// 0.5 samples the eased curve at 0.6. From 0.833 on it returns 1, holding the ball
				// at 360 degrees for the last 400 ms.
				final float delay = (ANIMATION_DURATION - ANIMATION_DELAY_BEFORE_NEXT_CYCLE) / (float) ANIMATION_DURATION;
				if (input < delay) {
					return super.getInterpolation(input / delay);
				} else {
					return 1;
				}
			}
		};

		// Counting down adds loader_ball5 first with a 500 ms start delay and loader_ball2 last
		// with 100 ms. Later children draw on top, so loader_ball2 is uppermost. loader_ball3
		// fills indices 1 and 2 and so is drawn twice, with 300 and 200 ms delays.
		for (int i = imageResources.length; i > 0; --i) {
			final ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(imageResources[i - 1]);
			addView(imageView);

			final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
			objectAnimator.setInterpolator(interpolator);
			objectAnimator.setDuration(ANIMATION_DURATION);
			objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
			objectAnimator.setStartDelay(i * ANIMATION_START_DELAY);
			objectAnimator.start();
		}
	}
}
