/*
 * Holds one question of a page as strings: its text, compulsory flag, type, text field kind,
 * order, validation settings, digit limit, enabled flag and owning page id, plus its options.
 * Flags and numbers are kept as text, and several fields can only be set. Unlike Page's question
 * list, the options list starts as null, so getOptions returns null until setOptions is called.
 */
package org.raldevel.model;

import java.util.List;

/**
 * One question of a page, with its type, validation settings and options.
 */
public class Question {

	private String id;
	private String name;
	private String version;
	/**
	 * A text flag, not a boolean, so checks must compare against the exact stored string.
	 */
	private String isCompulsary;
	private String type;
	private String textFieldType;
	private String questionOrder;
	private String countOfOptions;
	private String validation;
	private String validationNumberType;
	private String validationNumber1;
	private String validationNumber2;
	private String pageId;
	/**
	 * A digit limit kept as text, so it has to be parsed before it can be compared with an input's
	 * length.
	 */
	private String noofdigits;
	private String enable;
	/**
	 * No initial list: callers must check for null before iterating. setOptions keeps the list it
	 * is given, not a copy.
	 */
	private List<Option> options;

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

	public String getIsCompulsary() {
		return isCompulsary;
	}

	public void setIsCompulsary(String isCompulsary) {
		this.isCompulsary = isCompulsary;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTextFieldType() {
		return textFieldType;
	}

	public void setTextFieldType(String textFieldType) {
		this.textFieldType = textFieldType;
	}

	public String getQuestionOrder() {
		return questionOrder;
	}

	public void setQuestionOrder(String questionOrder) {
		this.questionOrder = questionOrder;
	}

	public void setCountOfOptions(String countOfOptions) {
		this.countOfOptions = countOfOptions;
	}

	public void setValidation(String validation) {
		this.validation = validation;
	}

	public void setValidationNumberType(String validationNumberType) {
		this.validationNumberType = validationNumberType;
	}

	public void setValidationNumber1(String validationNumber1) {
		this.validationNumber1 = validationNumber1;
	}

	public void setValidationNumber2(String validationNumber2) {
		this.validationNumber2 = validationNumber2;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getNoofdigits() {
		return noofdigits;
	}

	public void setNoofdigits(String noofdigits) {
		this.noofdigits = noofdigits;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}
}
