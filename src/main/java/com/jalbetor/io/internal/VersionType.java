/*
 * Ties a device string to a DataVersion and a link string; APIVersions keeps a list of these.
 */
package com.jalbetor.io.internal;

public class VersionType
{
    public String device;

    public DataVersion version;

    public String link;
}
