package com.jalbetor.profile.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.jalbetor.util.LogUtils;
import com.jalbetor.util.Utils;

public class UIUtils {
	private static final String TAG = LogUtils.makeLogTag(UIUtils.class);
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int calculateActionBarSize(Context context) {
		int size = 0;
		if (context != null && Utils.hasHoneycomb()) {
			final int[] RES_IDS_ACTION_BAR_SIZE = { android.R.attr.actionBarSize };
			Resources.Theme curTheme = context.getTheme();
			if (curTheme == null) {
				return size;
			}
			final TypedArray att = curTheme
					.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);
			if (att == null) {
				return size;
			}
			float size2 = att.getDimension(0, 0);
			// The TypedArray is recycled once the value has been read.
			att.recycle();
			size = (int) size2;
		}
		return size;
	}

	/**
	 * Utility method to determine the progress based on a supplied value that
	 * should be retrieved from a {@link android.widget.SeekBar},
	 * {@link android.widget.ProgressBar}, etc, the minimum value that should
	 * occur, and the max value that can be shown by that progress widget.
	 * 
	 * @param rawProgress
	 *            The progress value, retrieved from a progress widget.
	 * @param shiftBase
	 *            The minimum progress that can occur.
	 * @param maxProgress
	 *            The maximum progress that can be represented by the widget.
	 * @return The percentage (in the range of 0-1) of the progress relative to
	 *         the possible values.
	 */
	public static float getProgress(int rawProgress, int shiftBase,
			int maxProgress) {
		// Equal bounds would divide by zero. The result is not clamped: with min 50 and max 100, a
		// raw value of 75 gives 0.5 and 150 gives 2.0.
		if (maxProgress == shiftBase) {
			throw new IllegalArgumentException("Max (" + maxProgress
					+ ") cannot equal min (" + shiftBase + ")");
		}

		return (float) (rawProgress - shiftBase) / (maxProgress - shiftBase);
	}

	/**
	 * Do a translateX operation compatible with every version
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void compatibleTranslationX(View target, float translationX) {
		if (Utils.hasHoneycomb()) {
			target.setTranslationX(translationX);
		} else {
			// Before Honeycomb, a zero-length animation with fillAfter keeps the view drawn at the
			// offset. Only the drawing moves, not the view's layout position.
			TranslateAnimation anim = new TranslateAnimation(translationX,
					translationX, 0, 0);
			anim.setFillAfter(true);
			anim.setDuration(0);
			target.startAnimation(anim);
		}
	}

	/**
	 * Do a translateY operation compatible with every version
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void compatibleTranslationY(View target, float translationY) {
		if (Utils.hasHoneycomb()) {
			target.setTranslationY(translationY);
		} else {
			TranslateAnimation anim = new TranslateAnimation(0, 0,
					translationY, translationY);
			anim.setFillAfter(true);
			anim.setDuration(0);
			target.startAnimation(anim);
		}
	}
}
