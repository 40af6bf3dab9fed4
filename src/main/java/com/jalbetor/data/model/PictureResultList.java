/*
 * DBResult that collects PictureHolder entries in a list, which the constructor creates empty.
 */
package com.jalbetor.data.model;

import java.util.ArrayList;

public class PictureResultList implements DBResult {

	private ArrayList<PictureHolder> pictureList;

	public PictureResultList() {
		super();
		pictureList = new ArrayList<PictureHolder>();
	}

	/**
	 * Returns the internal list itself, so changes made by callers affect this result.
	 */
	public ArrayList<PictureHolder> getPictureList() {
		return pictureList;
	}

	public void add(PictureHolder picture) {
		pictureList.add(picture);
	}

}
