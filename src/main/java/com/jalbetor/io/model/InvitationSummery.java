/*
 * Reports total and successful send counts plus one InviteStatus per destination. The list starts
 * empty rather than null.
 */
package com.jalbetor.io.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Invitation summary server model
 */
public class InvitationSummery {
    public int totalSent;
    public int successfulSent;
    public boolean status;
    public List<InviteStatus> data = new ArrayList<>();
}
