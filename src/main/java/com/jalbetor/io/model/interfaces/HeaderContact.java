/*
 * Contact row for a list header, tagged through getHeaderType and setHeaderType with one of the
 * two constants below. Redeclaring equals and hashCode adds no requirement, since Object already
 * supplies both.
 */
package com.jalbetor.io.model.interfaces;

public interface HeaderContact {

	public static final int TYPE_HEADER_FAVORITE 		= 1;
	public static final int TYPE_HEADER_MOST 			= 2;
	
	public long getID();
	public String getDisplayName();
	public String getTypePhone();
	public String getFormattedPhone();
	public String getPhone();
	public String getPhotoURILowRes();
	public int getHeaderType();
	public void setHeaderType(int type);
	public boolean isHidden();
	public boolean isDeleted();
	
	public boolean equals(Object o);
	public int hashCode();
	
}
