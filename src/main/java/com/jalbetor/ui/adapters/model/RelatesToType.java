package com.jalbetor.ui.adapters.model;

/**
 * The CRM records a note can relate to; the lower-case name is the entity of the note's URL path.
 */
public enum RelatesToType {
    contacts,
    accounts,
    opportunities
}
