/*
 * Holds one answer choice of a question as plain strings: its id and label, a version, image paths
 * for the normal and selected look, the owning question's id, an action, a related question and a
 * line number. The fields are filled through setters, and only id, name, action and
 * relatedQuestion can be read back.
 */
package org.raldevel.model;

/**
 * One option of a question, with its images, action and related question.
 */
public class Option {

	private String id;
	private String name;
	private String version;
	private String imageUrl;
	private String selectedImageUrl;
	private String questionId;
	private String action;
	/**
	 * Kept as a string id rather than a Question reference, so turning it into a question is up to
	 * the caller.
	 */
	private String relatedQuestion;
	private String lineNumber;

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

	public void setVersion(String version) {
		this.version = version;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSelectedImageUrl(String selectedImageUrl) {
		this.selectedImageUrl = selectedImageUrl;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getRelatedQuestion() {
		return relatedQuestion;
	}

	public void setRelatedQuestion(String relatedQuestion) {
		this.relatedQuestion = relatedQuestion;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}
}
