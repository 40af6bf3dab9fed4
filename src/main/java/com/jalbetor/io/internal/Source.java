/*
 * Holds one source's settings: descriptors, an android version, field weights, flags, a primary
 * string and a visible value. Getters cover most fields.
 */
package com.jalbetor.io.internal;

public class Source
{
    public Descriptor[] descriptors;
    public Version versions;
    public Weight weight;
    public boolean syncable;
    public boolean global;
    public boolean universal;
    public String primary;
    public int visible;
    /**
     * sourceId and PackageName are transient, so serialization that honours the modifier skips
     * them; they get values only by direct assignment.
     */
    public transient String sourceId;
    public transient String PackageName;


    public Weight getWeight()
    {
        return weight;
    }

    public boolean isSyncable()
    {
        return syncable;
    }

    public boolean isGlobal()
    {
        return global;
    }

    public boolean isUniversal()
    {
        return universal;
    }

    public int getVisible()
    {
        return visible;
    }

    public String getPrimary()
    {
        return primary;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public String getPackageName()
    {
        return PackageName;
    }
}
