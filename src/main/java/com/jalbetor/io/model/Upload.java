package com.jalbetor.io.model;

import com.jalbetor.io.model.contact.contact.RawContact;

/**
 * Server model to request sending Upload
 */
public class Upload {
    /**
     * Marked transient, so Gson leaves it out of the request body and it stays local.
     */
    public transient long internalId;
    public String sourceItemId;
    public RawContact item;
}
