/*
 * Holds one page of RawContact entries with total count, page size, offset and a more-available
 * flag, as public fields with no behavior.
 */
package com.jalbetor.io.model.relations;

import com.jalbetor.io.model.contact.contact.RawContact;

import java.util.ArrayList;

public class Relation {
    public int totalCount;
    public int pageSize;
    public String relationType;
    public ArrayList<RawContact> page;
    public int offset;
    public String originItemId;
    public boolean hasMoreRelations;
}
