/*
 * Receives the result of a public directory lookup: either the matched contacts or a failure.
 */
package com.jalbetor.callmanager.io;

import com.jalbetor.io.model.GlobalContact;

import java.util.List;

public interface PublicDirectoryFinishListener {
    
    void onPublicDirectoryCallComplete(List<GlobalContact> globalContact);
    void onPublicDirectoryCallFail();
    
}
