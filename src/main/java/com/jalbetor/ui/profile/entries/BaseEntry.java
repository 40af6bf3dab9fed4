/*
 * Base for profile entries, supplying a shared helper that expands a row's entry_text view to its
 * full height.
 */
package com.jalbetor.ui.profile.entries;

import android.view.View;

import com.jalbetor.R;
import com.jalbetor.ui.profile.ProfileEntry;
import com.jalbetor.ui.widgets.JalbetorTextView;

public abstract class BaseEntry implements ProfileEntry {

	/**
	 * Returns what setMaxLinesToMax reports, or false when the row has no entry_text; callers
	 * treat true as a consumed click.
	 */
	protected boolean expandEntryViewIfNeeded(View view) {
		boolean result = false;
		JalbetorTextView textView = (JalbetorTextView)view.findViewById(R.id.entry_text);
		if (textView != null) {
			result = textView.setMaxLinesToMax();
		}
		return result;
	}
}
