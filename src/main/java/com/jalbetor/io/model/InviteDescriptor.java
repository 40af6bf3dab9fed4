/*
 * A serializable invitation payload holding a count, invite strings, a tag and a map from selected
 * contact keys to integers. The fixed serialVersionUID keeps the serialized form compatible for as
 * long as it is left unchanged.
 */
package com.jalbetor.io.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * Invitation descriptor server model
 */
public class InviteDescriptor implements Serializable {
    private static final long serialVersionUID = 6264474786209718835L;

    public int totalCount;
    public Set<String> inviteStrings;
    public String tag;
    public HashMap<String, Integer> selectedContacts;
}
