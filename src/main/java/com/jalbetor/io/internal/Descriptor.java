/*
 * Pairs a device string with a name string; Source holds an array of these.
 */
package com.jalbetor.io.internal;

public class Descriptor
{
    public String device;

    public String name;
}
