package com.jalbetor.io.model;

/**
 * Invitation status server model
 */
public class InviteStatus {
    /**
     * Result for one destination, collected in InvitationSummery.data.
     */
    public String destination;
    public String message;
    public boolean success;
}
