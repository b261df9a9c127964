/*
 * Holds one survey page as strings (name, heading, order, layout, margins, width, image, a
 * last-page flag and the owning survey's id) together with the page's Question objects. Numbers
 * and flags stay as text, so callers parse them themselves. Version, countOfQuestions and surveyId
 * can only be set, not read back.
 */
package org.raldevel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a survey, with its layout settings and the questions shown on it.
 */
public class Page {

	private String id;
	private String name;
	private String heading2;
	private String version;
	/**
	 * Text, so ordering pages by this value compares strings unless it is parsed first: "10" sorts
	 * before "2".
	 */
	private String pageOrder;
	private String countOfQuestions;
	private String layout;
	private String surveyId;
	private String leftmargin;
	private String rightmargin;
	private String width;
	private String image;
	private String isLastPage;
	/**
	 * Starts as an empty ArrayList, so getQuestions returns null only after setQuestions(null).
	 * setQuestions stores the given list reference and does not copy its items, so the caller and
	 * the page share one list.
	 */
	private List<Question> questions = new ArrayList<Question>();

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

	public String getHeading2() {
		return heading2;
	}

	public void setHeading2(String heading2) {
		this.heading2 = heading2;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPageOrder() {
		return pageOrder;
	}

	public void setPageOrder(String pageOrder) {
		this.pageOrder = pageOrder;
	}

	public void setCountOfQuestions(String countOfQuestions) {
		this.countOfQuestions = countOfQuestions;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getLeftmargin() {
		return leftmargin;
	}

	public void setLeftmargin(String leftmargin) {
		this.leftmargin = leftmargin;
	}

	public String getRightmargin() {
		return rightmargin;
	}

	public void setRightmargin(String rightmargin) {
		this.rightmargin = rightmargin;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIsLastPage() {
		return isLastPage;
	}

	public void setIsLastPage(String isLastPage) {
		this.isLastPage = isLastPage;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
