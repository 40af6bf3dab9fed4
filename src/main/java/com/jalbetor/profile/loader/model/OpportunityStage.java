/*
 * Plain mutable holder for a stage's value, ordinal position and active flag.
 */
package com.jalbetor.profile.loader.model;

public class OpportunityStage {

	public String value;
	public int ordinal;
	public boolean active;
	
}
