/*
 * Holds one answered question with its page and order details plus device, session and location
 * data. The class has setters only.
 */
package org.raldevel.model;

/**
 * The answer given to one question of a page within an answer session.
 */
public class AnswerQuestion {

	private String questionId;
	/**
	 * The answer text, in the same per-type format QuestionListAdapter keeps in its values array.
	 */
	private String answer;
	private String answerId;
	/**
	 * Page and order values are kept as strings rather than numbers.
	 */
	private String previousPageNo;
	private String page;
	private String pageId;
	private String pageOrder;
	private String question;
	private String questionOrder;
	private String imei;
	private String sessionId;
	private String longitude;
	private String latitude;
	private String time;
	/**
	 * The only numeric field; all the others, including time, are strings.
	 */
	private long timeTaken;

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public void setPreviousPageNo(String previousPageNo) {
		this.previousPageNo = previousPageNo;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setPageOrder(String pageOrder) {
		this.pageOrder = pageOrder;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setQuestionOrder(String questionOrder) {
		this.questionOrder = questionOrder;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}
}
