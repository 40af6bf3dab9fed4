/*
 * Turns the section base into a plain vertical group: no icon column is built, so entries go
 * straight into this view, and the separator flag defaults to true.
 */
package com.jalbetor.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalbetor.R;

public abstract class SectionGroupWidget extends SectionWidget {

	public SectionGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init(Context context, AttributeSet attrs) {
		setBackgroundResource(R.color.bg_transparent);
		setOrientation(VERTICAL);

		mContentContainer = this;
	}

	public boolean shouldDrawSectionSeparator() {
		return true;
	}
}
