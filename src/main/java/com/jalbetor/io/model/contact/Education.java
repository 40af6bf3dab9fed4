/*
 * Holds one education entry of a contact, with start and finish values as longs. Equality and
 * hashing consider only degree and institution, so entries that differ only in dates count as
 * equal.
 */
package com.jalbetor.io.model.contact;

import java.io.Serializable;

public class Education implements Serializable {
  private static final long serialVersionUID = -1557731509475981961L;

  public String degree;
  public String institution;
  public long started;
  public long finished;
  
  @Override
  public boolean equals(Object o) {
	 if (this == o) return true;
	  if (o == null || getClass() != o.getClass()) return false;
	
	  Education education = (Education) o;
	
	  // Null-safe comparison, so two null degrees match each other.
	  if (degree != null ? !degree.equals(education.degree) : education.degree != null) return false;
	  if (institution != null ? !institution.equals(education.institution) : education.institution != null)
		  return false;
	
	  return true;
	}
	
	@Override
	public int hashCode() {
	  int result = institution != null ? institution.hashCode() : 0;
	  result = 31 * result + (degree != null ? degree.hashCode() : 0);
	  return result;
	}
}
