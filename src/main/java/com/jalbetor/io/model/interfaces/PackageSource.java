/*
 * Describes a data source by package name and source id, with primary, universal, syncable, global
 * and visibility settings and a Weight of per-field values.
 */
package com.jalbetor.io.model.interfaces;

public interface PackageSource {
	public String getPackageName();
	public String getSourceId();
	public String getPrimary();
	public boolean isUniversal();
	public boolean isSyncable();
	public boolean isGlobal();
	public int getVisible();
	
	public Weight getWeight();
	
}
