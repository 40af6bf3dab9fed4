/*
 * A server storage record with long fields for the user id, head revision, last notification and
 * creation.
 */
package com.jalbetor.io.model;

/**
 * Server storage model
 */
public class Storage {
    public long userId;
    public long headRevision;
    public long lastTimeNotified;
    public long created;
}
