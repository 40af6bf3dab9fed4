/*
 * Callback through which ContactLoader hands over each loaded full contact.
 */
package com.jalbetor.io.loader;

import com.jalbetor.io.model.interfaces.FullContact;

public interface ContactLoaderListener {
    void onContactLoadComplete(FullContact contact);
}
