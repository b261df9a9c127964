/*
 * Holds a stored survey as strings: id, name, status, version, start and end dates, image path and
 * page count. Only id, name and image have getters; the other fields are set and kept.
 */
package org.raldevel.model;

/**
 * A stored survey: its name, status, validity dates, image and page count.
 */
public class Survey {

	private String id;
	private String name;
	private String status;
	private String version;
	/**
	 * Dates are kept as unparsed text, so no format is checked here.
	 */
	private String startDate;
	private String endDate;
	private String image;
	private String countOfPages;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setCountOfPages(String countOfPages) {
		this.countOfPages = countOfPages;
	}
}
