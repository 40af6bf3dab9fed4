/*
 * Holds the data for one tutorial page: a title, an optional description, the picture resource ids
 * and the fragment class that displays them.
 */
package com.jalbetor.ui;

public class TutorialItem {
	private String title;
	private String description;
	private int pictureResIds[];
	private Class<?> fragmentClazz;

	/**
	 * Leaves description null; the given array is stored by reference, not copied.
	 */
	public TutorialItem(String title, int[] pictureResId, Class<?> fragmentClazz) {
		this.title = title;
		this.pictureResIds = pictureResId;
		this.fragmentClazz = fragmentClazz;
	}

	public TutorialItem(String title, String description, int[] pictureResId, Class<?> fragmentClazz) {
		this.title = title;
		this.description = description;
		this.pictureResIds = pictureResId;
		this.fragmentClazz = fragmentClazz;
	}

	
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int[] getPictureResIds() {
		return pictureResIds;
	}

	public Class<?> getFragmentClazz() {
		return fragmentClazz;
	}

	public void setFragmentClazz(Class<?> fragmentClazz) {
		this.fragmentClazz = fragmentClazz;
	}

}
