/*
 * Holds one answer session's id, creation date and the device, session and location details.
 */
package org.raldevel.model;

/**
 * One stored answer session of a survey, with its device and location details.
 */
public class Answer {

	/**
	 * Only the id and creation date can be read back; the other fields have setters only.
	 */
	private String id;
	/**
	 * Shown after the survey name in the answer list heading.
	 */
	private String createDate;
	private String createdBy;
	private String deviceId;
	private String imei;
	private String sessionId;
	private String surveyId;
	private String longitude;
	private String latitude;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
