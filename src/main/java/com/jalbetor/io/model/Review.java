package com.jalbetor.io.model;

import java.io.Serializable;

/**
 * Used to contain user review
 */
public class Review implements Serializable {

    /**
     * Kept Serializable because Rating holds an array of these.
     */
    public long date;
    public float rating;
    public String text;
}
