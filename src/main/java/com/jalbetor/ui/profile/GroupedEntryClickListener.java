/*
 * Callback that receives the service name of a grouped profile entry when it is clicked.
 */
package com.jalbetor.ui.profile;

public interface GroupedEntryClickListener {
    void onGroupedEntryClick(String serviceName);
}
