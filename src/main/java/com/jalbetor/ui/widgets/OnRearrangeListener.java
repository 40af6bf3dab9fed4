package com.jalbetor.ui.widgets;

/**
 * Both arguments are positions, not the elements themselves.
 */
public interface OnRearrangeListener {
	/**
	 * Called when an element has been dropped at a new position.
	 * 
	 * @param from The element that was moved
	 * @param to The place on which the element was dropped 
	 */
	public void onRearrange(int from, int to);
}
