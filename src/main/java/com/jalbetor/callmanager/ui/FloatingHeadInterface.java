/*
 * Callbacks for a floating head's taps, double taps and anchor changes.
 */
package com.jalbetor.callmanager.ui;

public interface FloatingHeadInterface {
	public void onTap();
	public void onDoubleTap();
	public void onNewAnchor(int index, int count);
}
