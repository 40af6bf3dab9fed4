/*
 * Holds a job entry and orders job lists by recency. Dated entries come first, newest start month
 * first, then latest finish month. Next comes the lower sourceWeight, then the title. Equality and
 * hashing use only company and position, so entries that differ in dates still count as equal.
 */
package com.jalbetor.io.model.contact.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Work extends BaseObject implements Serializable, Comparable<Work>{

	private static final long serialVersionUID = -9058798738484419887L;
	public String company;
	public String division;
	public String department;
	public String position;
	public long started;	
	public long finished;
	public boolean active;
	public String source;
	public String alias;
	public int sourceWeight;
	public ArrayList<Employee> manager;
	public ArrayList<Employee> subordinate;
	public CompanyInfo companyInfo;
	
	@Override
	public boolean equals(Object o) {
	    if (this == o) return true;
	    if (o == null || getClass() != o.getClass()) return false;

	    Work that = (Work) o;
	    return (this.company != null ? this.company.equals(that.company) : that.company == null) &&
	    		(this.position != null ? this.position.equals(that.position) : that.position == null);
	}
	
	@Override
	public int hashCode() {
	    int result = company != null ? company.hashCode() : 0;
	    // Combines only the company and position hashes, which keeps the hash consistent with
	    // equals; a null field contributes 0.
	    result = result + 31 * (position != null ? position.hashCode() : 0);
	    return result;
	}
	
	@Override
	public int compareTo(Work another) {
		int result;
		
		// When both entries are undated, the lower sourceWeight sorts first and a tie falls back
		// to title order.
		if(started == 0 && another.started == 0) {
			if(sourceWeight == another.sourceWeight) {
				result = compareTitles(another);
			} else {
				result = ((Integer)sourceWeight).compareTo(another.sourceWeight);
			}
		} else {
			// An undated entry sorts after any dated one.
			if(started == 0) {
				result = 1;
			} else {
				if(another.started == 0) {
					result = -1;
				} else {
					
					// Compares calendar months in the default time zone, so two starts in the same
					// month tie. Example: Jan 2020 gives 24240 and Mar 2019 gives 24230; the
					// reversed compare is negative, so 2020 sorts first.
					int monthStarted = getMonthsFromMillis(started);
					int anotherMonthStarted = getMonthsFromMillis(another.started);
					if(monthStarted == anotherMonthStarted) {
						// A finished value of 0 maps to a month near 1970, the lowest month in
						// practice, so within the same start month that entry sorts after one with
						// a real finish.
						int monthFinished = getMonthsFromMillis(finished);
						int anotherMonthFinished = getMonthsFromMillis(another.finished);
						
						result = ((Integer)anotherMonthFinished).compareTo(monthFinished);
						if(result == 0) {
							if(sourceWeight == another.sourceWeight) {								
								result = compareTitles(another);
							} else {
								result = ((Integer)sourceWeight).compareTo(another.sourceWeight);
							}
						}
						
					} else {
						result = ((Integer)anotherMonthStarted).compareTo(monthStarted);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * The title is position, else company, else an empty string, compared with case-sensitive
	 * String order.
	 */
	private int compareTitles(Work another) {
		String title;		
		if(position != null) {
			title = position;
		} else {
			if(company != null) {
				title = company;
			} else {
				title = "";
			}
		}
		
		String otherTitle;
		if(another.position != null) {
			otherTitle = another.position;
		} else {
			if(another.company != null) {
				otherTitle = another.company;
			} else {
				otherTitle = "";
			}
		}
		
		return title.compareTo(otherTitle);
	}
	
	/**
	 * Returns year times 12 plus the zero-based month, for example March 2019 gives 2019*12+2 =
	 * 24230.
	 */
	private int getMonthsFromMillis(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
	}
	
}
