/*
 * Holds a revision number and a map from string keys to Source entries.
 */
package com.jalbetor.io.internal;

import java.util.HashMap;

public class APISources
{
    public long revision;

    public HashMap<String, Source> sources;
}
