package com.pelbero.remobackupfree.utility;

/**
 * One row of a list with an image and a title.
 */
public class RowItem {

	/**
	 * Boxed, so it may be null.
	 */
	private Integer imageId;
	private String title;

	public RowItem(Integer imageId, String title) {
		this.imageId = imageId;
		this.title = title;
	}

	public Integer getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}
}
