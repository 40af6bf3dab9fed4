/*
 * Wraps the support ViewPager with one flag that decides whether it may take gestures over from
 * its child views; both constructors set the flag true, so paging works as usual until
 * setInterceptTouches(false) is called.
 */
package com.jalbetor.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Simply extending ViewPager widget
 * to enable intercept touches or not by using "isInterceptTouches" flag 
 *
 */
public class ViewPagerExtended extends ViewPager {

	private boolean isInterceptTouches;

	public ViewPagerExtended(Context context) {
		super(context);
		init();
	}

	public ViewPagerExtended(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		isInterceptTouches = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isInterceptTouches) {
			return super.onInterceptTouchEvent(event);
		}
		
		// With interception off, returning false lets the child views keep every gesture.
		return false;
	}

	public boolean isInterceptTouches() {
		return isInterceptTouches;
	}

	public void setInterceptTouches(boolean isInterceptTouches) {
		this.isInterceptTouches = isInterceptTouches;
	}
}
