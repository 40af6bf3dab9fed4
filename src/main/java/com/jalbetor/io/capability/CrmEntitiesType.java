/*
 * Entity kinds used as keys of a Crm map of supported operations.
 */
package com.jalbetor.io.capability;

public enum CrmEntitiesType {
    call, contact, opportunity, note
}
