/*
 * Pairs the storage record with the list of raw contacts belonging to a revision.
 */
package com.jalbetor.io.model;

import com.jalbetor.io.model.contact.contact.RawContact;

import java.util.ArrayList;

/**
 * Revision server model
 */
public class Revision {
    public Storage storage;
    public ArrayList<RawContact> items;
}
