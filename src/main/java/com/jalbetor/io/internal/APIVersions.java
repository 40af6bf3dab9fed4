/*
 * Wraps a list of VersionType entries, each giving a device, a version and a link.
 */
package com.jalbetor.io.internal;

import java.util.ArrayList;

public class APIVersions
{
    public ArrayList<VersionType> versions;
}
