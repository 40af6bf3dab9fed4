/*
 * A data holder for confidence statistics: an origin count, an average, a minimum and maximum, and
 * a flag saying whether confirmation is needed.
 */
package com.jalbetor.io.model;

/**
 * Fetch confidence server model
 */
public class Confidence {
    public int originCount;
    public double average;
    public int min;
    public int max;
    public boolean needsConfirmation;
}
