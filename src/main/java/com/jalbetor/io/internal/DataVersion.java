/*
 * Pairs an integer version code with a version name string.
 */
package com.jalbetor.io.internal;

public class DataVersion
{
    public int code;

    public String name;
}
