package com.jalbetor.io.model;

import java.util.ArrayList;

/**
 * Server model to request uploading an ArrayList of Uploads
 */
public class Uploads {
    public boolean filteredConfidence;

    /**
     * All uploads are sent in one request body.
     */
    public ArrayList<Upload> uploads;
}
