/*
 * Holds the DataVersion for android; Source refers to one through its versions field.
 */
package com.jalbetor.io.internal;

public class Version
{
    public DataVersion android;
}
