package com.jalbetor.io.model;

/**
 * Autopost server model
 */
public class AutoPost {
    /**
     * Flag read from the server's autopost response.
     */
    public boolean success;
}
