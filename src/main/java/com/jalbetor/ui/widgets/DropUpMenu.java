/*
 * Slide-up panel showing one status update: a single inflated layout, kept as the only child,
 * starts gone and is slid in from below by show and back out by hide, with the slide distance
 * taken from the tallest height the widget has reported. setStatusEntry fills the icon and two
 * text lines and stores the entry, which a tap on the icon area later uses to open the poster's
 * profile; the cancel button calls hide. Both animations act on the inner layout, so its
 * visibility, not the widget's own, is what isViewVisible reports.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalbetor.R;
import com.jalbetor.io.model.contact.StatusUpdate;
import com.jalbetor.ui.profile.entries.StatusUpdateEntry;
import com.jalbetor.profile.util.ServicesUtils;
import com.jalbetor.util.TimeAgo;

public class DropUpMenu extends LinearLayout implements View.OnClickListener {

	/**
	 * Milliseconds used by the cancel button's hide call.
	 */
	public static final int HIDE_ANIMATION_DURATION = 300;

	private LayoutInflater li;
	/**
	 * Slide distance in pixels; it only grows, and stays 0 until the first size change, in which
	 * case show and hide move nothing.
	 */
	private int height = 0;
	private View mainView;
	private ImageView icon;
	private JalbetorTextView firstLine;
	private JalbetorTextView secondLine;

	private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// Made visible at the start so the view can be seen sliding in from its gone state.
			mainView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {}
	};

	private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Gone only once the slide out ends; until then isViewVisible still returns true.
			mainView.setVisibility(View.GONE);
		}
	};

	private StatusUpdateEntry statusEntry;

	public DropUpMenu(Context context) {
		super(context);
		init(context);
	}

	public DropUpMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropUpMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context);
	}

	public boolean isViewVisible() {
		return (mainView.getVisibility() == View.VISIBLE);
	}

	public void init(Context context) {
		li = LayoutInflater.from(context);

		mainView = li.inflate(R.layout.widget_drop_up_menu, null);

		// Entry icon layout
		View iconLayout = mainView.findViewById(R.id.entry_icon_layout);
		icon = (ImageView)iconLayout.findViewById(R.id.entry_icon);
		firstLine = (JalbetorTextView) mainView.findViewById(R.id.entry_first_line_text);
		secondLine = (JalbetorTextView) mainView.findViewById(R.id.entry_second_line_text);

		iconLayout.setOnClickListener(this);

		mainView.findViewById(R.id.cancel_button).setOnClickListener(this);

		mainView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		));

		addView(mainView);

		// Starts hidden; show is the only path here that makes it visible.
		mainView.setVisibility(View.GONE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the largest height, so a shrink does not shorten the slide; heights 800 then 400
		// leave 800.
		if (height < h) {
			height = h;
		}
	}

	public void show(int time) {
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, (float)height, 0.0f);
		anim.setDuration(time);
		// Keeps the panel resting at its final offset once the slide ends.
		anim.setFillAfter(true);
		anim.setAnimationListener(showAnimationListener);
		mainView.startAnimation(anim);
	}

	public void hide(int time) {
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float)height);
		anim.setDuration(time);
		anim.setFillAfter(false);
		anim.setAnimationListener(hideAnimationListener);
		mainView.startAnimation(anim);
	}

	public StatusUpdateEntry getStatusEntry() {
		return statusEntry;
	}

	public void setStatusEntry(StatusUpdateEntry statusEntry) {
		this.statusEntry = statusEntry;

		// All three views are hidden first so fields missing from this entry do not show values
		// left from the previous one.
		firstLine.setVisibility(View.INVISIBLE);
		secondLine.setVisibility(View.INVISIBLE);
		icon.setVisibility(View.INVISIBLE);

		if (statusEntry != null) {
			StatusUpdate status = statusEntry.getStatusUpdate();
			if (status != null) {
				if (status.message != null && !"".equals(status.message)) {
					firstLine.setVisibility(View.VISIBLE);
					firstLine.setText(status.message);
				}

				// A time of 0 leaves the second line hidden.
				if (status.time != 0) {
					secondLine.setVisibility(View.VISIBLE);
					secondLine.setText(TimeAgo.time(status.time, getContext(), false));
				}

				int iconResId = statusEntry.getEntryIcon();
				// -1 means the entry has no icon.
				if (iconResId != -1) {
					icon.setVisibility(View.VISIBLE);
					icon.setImageResource(iconResId);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.entry_icon_layout:
				// Taps before any entry is set do nothing.
				if (statusEntry != null) {
					ServicesUtils.openContactProfile(
							getContext(),
							statusEntry.getService().serviceName,
							statusEntry.getService().token,
							statusEntry.getServiceUserId(),
							null
					);
				}
				break;

			case R.id.cancel_button:
				hide(HIDE_ANIMATION_DURATION);
				break;
		}
	}
}
