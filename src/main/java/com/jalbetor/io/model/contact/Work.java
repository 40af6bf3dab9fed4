/*
 * Holds one job entry of a contact. Equality and hashing use only the company. Ordering puts dated
 * entries before undated ones, with the latest start first.
 */
package com.jalbetor.io.model.contact;

import java.io.Serializable;

public class Work implements Serializable, Comparable<Work> {
	private static final long serialVersionUID = -9058798738484419887L;

	public String company;
  public String position;
  public long started;
  public long finished;
  
  @Override
  public boolean equals(Object o) {
	if (this == o) return true;
	if (o == null || getClass() != o.getClass()) return false;

	Work work = (Work) o;

	if (company != null ? !company.equals(work.company) : work.company != null)
	  return false;

	return true;
  }
  
  @Override
  public int hashCode() {
	return company != null ? company.hashCode() : 0;
  }
  
  @Override
	public int compareTo(Work another) {
		// The result stays 1 when this entry has no start but the other does, or when this entry
		// started earlier.
		int resp = 1;
		// When neither entry has a start, they sort by title, using the position or else the
		// company, so "Analyst" comes before "Engineer".
		if (started == 0 && another.started == 0) {
			String title = position != null ? position 
					: company != null ? company : "";
			String title2 = another.position != null ? another.position 
					: another.company != null ? another.company : "";
			resp = title.compareTo(title2);
		} else if (started != 0) {
			if (another.started == 0) {
				resp = -1;
			} else {
				// A later start sorts first. Equal starts fall back to the finish, later finish
				// first, and then to the title.
				if (started > another.started) {
					resp = -1;
				} else if (started >= another.started) {
					// same time start
					resp = ((Long) another.finished).compareTo(finished);
					if (resp == 0 ) {
						String title = position != null ? position 
								: company != null ? company : "";
						String title2 = another.position != null ? another.position 
								: another.company != null ? another.company : "";
						resp = title.compareTo(title2);
					}
				}
			}
		}
		return resp;
	}
}
