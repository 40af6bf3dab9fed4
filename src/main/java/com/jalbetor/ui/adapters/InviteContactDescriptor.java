package com.jalbetor.ui.adapters;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A descriptor containing all data from a contact.
 */
public class InviteContactDescriptor {

    private static final int DEFAULT_CAPACITY = 5;
    public long id;
    public String displayName;
    public String photoUri;
    /**
     * Ordered by the comparator given at construction, so the head of the queue is the best
     * detail.
     */
    PriorityQueue<String> data;

    /**
     * Initialize a new contact.
     *
     * @param displayName a display name used to identify the contact.
     * @param comparator a comparator used for selecting the best detail for the contact (phone or email).
     */
    public InviteContactDescriptor(String displayName, Comparator<String> comparator) {
        this.displayName = displayName;
        // DEFAULT_CAPACITY is only the initial size; the queue grows as details are added.
        data = new PriorityQueue<>(DEFAULT_CAPACITY, comparator);
    }

    /**
     * Get all detail data.
     *
     * @return a queue with all the detail data.
     */
    public PriorityQueue<String> getData() {
        return data;
    }

    /**
     * Add a detail.
     *
     * @param dataString a string representing the detail.
     * @return true if the detail was added with success, false otherwise.
     */
    public boolean addData(String dataString) {
        // Null and duplicate details are rejected with false. contains scans the whole queue.
        return dataString != null && !data.contains(dataString) ? data.add(dataString) : false;
    }

}
