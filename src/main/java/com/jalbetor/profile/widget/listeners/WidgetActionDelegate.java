/*
 * Callback that performs a widget's action, given an opaque payload object.
 */
package com.jalbetor.profile.widget.listeners;

public interface WidgetActionDelegate {
    public void doAction(Object payload);
}
