package com.jalbetor.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * Timer widget that can show the length of an ongoing call in the dialer
 */
public class CallTimer extends JalbetorTextView {
	private Handler mHandler;
	/**
	 * Re-posts itself before updating, so it ticks about once a second until removed. It needs
	 * mHandler from prepare(), or the first tick fails.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(this, 1000);
			long now = System.currentTimeMillis();
			long start = startTime;
			// Elapsed time is always measured from startTime, so a late tick does not add drift.
			long delta = now - start;
			setText(createTime(delta));
		}
	};
	private long startTime;

	public CallTimer(Context context) {
		super(context);
	}

	public CallTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CallTimer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Prepare the timer for an ongoing call
	 */
	public void prepare(Handler handler) {
		mHandler = handler;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setText("00:00");
			}
		});
	}

	/**
	 * Clear the time when the call has ended
	 */
	public void clear() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setText("00:00");
			}
		});
	}

	/**
	 * Start running the timer
	 */
	public void start() {
		// The first tick is posted on the view itself; later ticks go through mHandler.
		startTime = System.currentTimeMillis();
		postDelayed(mUpdateTimeTask, 1000);
	}

	/**
	 * Stop the timer
	 */
	public void stop() {
		removeCallbacks(mUpdateTimeTask);
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}

	/**
	 * Create the time representation string
	 */
	private String createTime(long millis) {
		// Hours appear only when non-zero and are not zero-padded. Example: 3725000 ms gives 3725
		// s, 62 min, so "1:02:05"; 65000 ms gives "01:05".
		int seconds = (int) (millis / 1000);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		int hours = minutes / 60;
		minutes = minutes % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append(':');
		}

		if (minutes < 10) {
			sb.append('0');
		}
		sb.append(minutes).append(':');

		if (seconds < 10) {
			sb.append('0');
		}
		sb.append(seconds);

		return sb.toString();
	}



}
