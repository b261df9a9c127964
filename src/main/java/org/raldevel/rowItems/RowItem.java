package org.raldevel.rowItems;

/**
 * Row model for the survey list: heading, survey id and image path.
 */
public class RowItem {

	private String heading1;
	/**
	 * Survey id, or in the response list the id of the stored answer.
	 */
	private String id;
	private String image;

	public RowItem(String heading1, String id, String image) {
		this.heading1 = heading1;
		this.id = id;
		this.image = image;
	}

	public String getHeading1() {
		return heading1;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
}
