package com.jalbetor.io.model.contact.contact;

import java.io.Serializable;

/**
 * Shared base for fields that carry a pin time; subclasses inherit the unpinned default of -1.
 */
public class PinnableField implements Serializable {

    /**
     * Time the field was pinned, -1 if it is not pinned.
     */
    public long pinTime = -1L;

}
