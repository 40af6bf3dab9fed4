/*
 * Extends FullContactImpl with public-directory data: a list of GlobalContactOrigin entries plus
 * spamCount and maxConfidence values. Each is a plain field with a getter and setter and no logic
 * of its own.
 */
package com.jalbetor.io.model;

import java.util.ArrayList;

public class PublicDirectoryFullContactImpl extends FullContactImpl {

	private ArrayList<GlobalContactOrigin> origins;
	private int spamCount;
	private int maxConfidence;
	
	public ArrayList<GlobalContactOrigin> getOrigins() {
		return origins;
	}

	public void setOrigins(ArrayList<GlobalContactOrigin> origins) {
		this.origins = origins;
	}

	public int getSpamCount() {
		return spamCount;
	}

	public void setSpamCount(int spamCount) {
		this.spamCount = spamCount;
	}

	public int getMaxConfidence() {
		return maxConfidence;
	}
	
	public void setMaxConfidence(int maxConfidence) {
		this.maxConfidence = maxConfidence;
	}
}
