/*
 * Stores survey definitions (survey, page, question and question_option rows) and collected
 * responses (answer, answer_question and latestAnswer rows) in one SQLite database from
 * DatabaseHelper. It rebuilds model objects from them and flattens them into delimited strings for
 * sync. open() must run before any other method, because every query goes through the database
 * field it sets. Definition rows are upserted by id, and reading a page pulls in its questions and
 * each question's options. Answers carry a status: DRAFT rows are purged in bulk, submitAnswer
 * sets ACTIVE, updateAnswers sets SYNCED, and the export methods read only ACTIVE rows.
 */
package org.raldevel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.raldevel.database.DatabaseHelper;
import org.raldevel.model.Answer;
import org.raldevel.model.AnswerQuestion;
import org.raldevel.model.Option;
import org.raldevel.model.Page;
import org.raldevel.model.Question;
import org.raldevel.model.Survey;
import org.raldevel.util.SecurityUtil;

public class SurveyDao {

	// Database fields
	private SQLiteDatabase database;

	/**
	 * The order here must match the positions cursorToSurvey reads (0 = _id through 7 =
	 * count_page); reordering shifts every field of the returned Survey.
	 */
	private String[] SURVEY_allColumns = { "_id", "name", "status", "version",
			"start_date", "end_date", "image", "count_page" };

	/**
	 * cursorToPage reads by position in this order, and getPageForQuestionId's join selects the
	 * same columns in the same order so that one mapper serves both.
	 */
	private String[] PAGE_allColumns = { "_id", "name", "heading2", "version",
			"isVisible", "pageOrder", "count_question", "layout", "survey_id",
			"leftmargin", "rightmargin", "width", "image", "isLastPage" };

	/**
	 * cursorToQuestion reads by position in this order; page_id at position 12 links a question to
	 * its page.
	 */
	private String[] QUESTION_allColumns = { "_id", "name", "version",
			"iscompulsary", "type", "textfieldtype", "question_order",
			"count_option", "validation", "validationnumbertype",
			"validationnumber1", "validationnumber2", "page_id", "noofdigits",
			"isEnabled" };

	/**
	 * cursorToOption reads by position in this order; question_id at position 5 is the key
	 * cursorToQuestionWithOptions filters on.
	 */
	private String[] OPTION_allColumns = { "_id", "name", "version",
			"imageURL", "selected_imageURL", "question_id", "action",
			"related_question_id", "linenumber" };

	/**
	 * getAllAnswers emits all fifteen columns in this order, while cursorToAnswer copies only
	 * positions 0–6 and 9–11.
	 */
	private String[] ANSWER_allColumns = { "_id", "createdate", "createdby",
			"deviceid", "imei", "session", "surveyid", "survey", "status",
			"longitude", "latitude", "time", "prev_enddate", "prev_latitude",
			"prev_longitude" };
	/**
	 * cursorToAnswerQuestion reads by position in this order; position 15, endTime, is read as a
	 * long rather than a string.
	 */
	private String[] ANSWER_QUESTION_allColumns = { "_id", "answer",
			"answer_id", "previous_page_no", "page", "pageId", "pageOrder",
			"question", "questionId", "questionOrder", "imei", "sessionid",
			"longitude", "latitude", "startTime", "endTime" };
	/**
	 * Owns the connection: open() takes the writable database from it and close() closes it.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Kept for SecurityUtil.getIMEI in the answer methods and for the files directory in
	 * clearImages.
	 */
	private Context context;

	/**
	 * Only builds the helper; no database is available until open() is called.
	 */
	public SurveyDao(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Every other method dereferences database, so calling any of them before this throws a
	 * NullPointerException.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closing the helper also closes the database it handed out, so the DAO needs open() again
	 * before further use.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Upserts a survey row by id and returns it as stored. An existing row with the same _id is
	 * updated; otherwise a new row is inserted with the caller's id.
	 */
	public Survey createSurvey(String id, String name, String status,
			String version, String startDate, String endDate, String image,
			String countOfPage) {
		// _id is left out here so the update path never rewrites the key; it is added only on the
		// insert path below.
		ContentValues values = new ContentValues();
		values.put("name", name);

		values.put("status", status);
		values.put("start_date", startDate);
		values.put("end_date", endDate);
		values.put("image", image);
		values.put("version", version);
		values.put("count_page", countOfPage);

		// check survey for the same id already exist or not
		Cursor surveyobject = database.rawQuery("select * from survey"
				+ " where _id=?", new String[] { id });
		// Positions the cursor on the match, if any, so cursorToSurvey can read it; the getCount
		// check guards the empty case.
		surveyobject.moveToFirst();
		Survey newSurvey = null;
		if (surveyobject.getCount() > 0) {
			newSurvey = cursorToSurvey(surveyobject);
		}
		surveyobject.close();
		// update if existing
		if (newSurvey != null && newSurvey.getId().equals(id)) {
			database.update("survey", values, "_id=?", new String[] { id });
		} else {
			// The id is supplied by the caller, not generated, so the same survey keeps the same
			// key across repeated syncs.
			values.put("_id", id);
			database.insert("survey", null, values);
		}
		// The row is read back through SURVEY_allColumns so the returned object has the column
		// order cursorToSurvey expects.
		Cursor cursor = database.query("survey", SURVEY_allColumns, "_id = ?",
				new String[] { id }, null, null, null);
		cursor.moveToFirst();
		newSurvey = cursorToSurvey(cursor);
		cursor.close();
		return newSurvey;
	}

	/**
	 * Same upsert-by-id pattern as createSurvey, for the question table; pageId ties the question
	 * to a page and questionOrder drives its sort in cursorToPageWithQuestions.
	 */
	public Question createQuestion(String id, String name, String isCompulsary,
			String version, String type, String textFieldType,
			String validation, String validationNumberType,
			String validationNumber1, String validationNumber2, String pageId,
			String countOfOptions, String questionOrder, String noOfDigits,
			String isEnabled) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("version", version);

		values.put("iscompulsary", isCompulsary);
		values.put("type", type);
		values.put("textfieldtype", textFieldType);

		values.put("validation", validation);
		values.put("validationnumbertype", validationNumberType);
		values.put("validationnumber1", validationNumber1);
		values.put("validationnumber2", validationNumber2);

		values.put("page_id", pageId);
		values.put("count_option", countOfOptions);
		values.put("question_order", questionOrder);
		values.put("noofdigits", noOfDigits);
		values.put("isEnabled", isEnabled);
		// check question for same id already exist or not
		Cursor object = database.rawQuery("select * from question"
				+ " where _id=?", new String[] { id });
		object.moveToFirst();
		Question newQuestion = null;
		if (object.getCount() > 0) {
			newQuestion = cursorToQuestion(object);
		}
		object.close();
		// update or insert
		if (newQuestion != null && newQuestion.getId().equals(id)) {
			database.update("question", values, "_id=?", new String[] { id });
		} else {
			values.put("_id", id);
			database.insert("question", null, values);
		}
		Cursor cursor = database.query("question", QUESTION_allColumns,
				"_id = ?", new String[] { id }, null, null, null);
		cursor.moveToFirst();
		newQuestion = cursorToQuestion(cursor);
		cursor.close();
		return newQuestion;
	}

	/**
	 * Same upsert-by-id pattern for the page table; surveyId and pageOrder are the pair that
	 * getSurveyForIdForPage and getAttemptedPage look pages up by.
	 */
	public Page createPage(String id, String name, String pageOrder,
			String visible, String version, String surveyId, String layout,
			String countOfQuestions, String leftmargin, String rightmargin,
			String width, String image, String isLastPage) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("version", version);
		values.put("pageOrder", pageOrder);
		values.put("isVisible", visible);
		values.put("survey_id", surveyId);
		values.put("layout", layout);
		values.put("count_question", countOfQuestions);
		values.put("width", width);
		values.put("leftmargin", leftmargin);
		values.put("rightmargin", rightmargin);
		values.put("image", image);
		values.put("isLastPage", isLastPage);

		// check page for same id already exist or not
		Cursor object = database.rawQuery("select * from page where _id=?",
				new String[] { id });
		object.moveToFirst();
		Page newPage = null;
		if (object.getCount() > 0) {
			newPage = cursorToPage(object);
		}
		object.close();
		// update if exist
		if (newPage != null && newPage.getId().equals(id)) {
			database.update("page", values, "_id=?", new String[] { id });
		} else {
			values.put("_id", id);
			database.insert("page", null, values);
		}

		Cursor cursor = database.query("page", PAGE_allColumns, "_id = ?",
				new String[] { id }, null, null, null);
		cursor.moveToFirst();
		newPage = cursorToPage(cursor);
		cursor.close();
		return newPage;
	}

	/**
	 * Same upsert-by-id pattern for question_option rows; questionId is what
	 * cursorToQuestionWithOptions uses to attach the option to its question.
	 */
	public Option createOption(String id, String name, String action,
			String version, String imageUrl, String selectedImageUrl,
			String relatedQuestion, String questionId, String lineNumber) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("version", version);
		values.put("action", action);
		values.put("imageURL", imageUrl);
		values.put("selected_imageURL", selectedImageUrl);
		values.put("related_question_id", relatedQuestion);
		values.put("question_id", questionId);
		values.put("linenumber", lineNumber);

		// check question_option for same id already exist or not
		Cursor object = database.rawQuery(
				"select * from question_option where _id=?", new String[] { id });
		object.moveToFirst();
		Option newOption = null;
		if (object.getCount() > 0) {
			newOption = cursorToOption(object);
		}
		object.close();
		// update or insert
		if (newOption != null && newOption.getId().equals(id)) {
			database.update("question_option", values, "_id=?",
					new String[] { id });
		} else {
			values.put("_id", id);
			database.insert("question_option", null, values);
		}
		Cursor cursor = database.query("question_option", OPTION_allColumns,
				"_id = ?", new String[] { id }, null, null, null);
		cursor.moveToFirst();
		newOption = cursorToOption(cursor);
		cursor.close();
		return newOption;
	}

	/**
	 * Deletes only the survey row; its pages, questions and options are left in their tables.
	 */
	public void deleteSurvey(Survey survey) {
		String id = survey.getId();
		System.out.println("Survey deleted with id: " + id);
		database.delete("survey", "_id = ?", new String[] { id });
	}

	/**
	 * Takes a comma-separated id list, e.g. "3, 7" becomes args ["3","7"] and the clause "_id in
	 * (?,?)".
	 */
	public void deleteSurveyForIds(String deleteSurveyIds) {
		String[] idArgs = splitIds(deleteSurveyIds);
		database.delete("survey", "_id in (" + placeholders(idArgs.length)
				+ ")", idArgs);
	}

	/**
	 * Returns null for a null or empty id without querying, and null when no row matches.
	 */
	public Question getQuestionById(String questionId) {
		Question question = null;
		// validate input string for condition query
		if (!(questionId != null && !"".equals(questionId))) {
			return question;
		}

		Cursor cursor = database.query("question", QUESTION_allColumns,
				"_id = ?", new String[] { questionId }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			question = cursorToQuestion(cursor);
		}
		cursor.close();
		return question;
	}

	/**
	 * Same contract as getQuestionById: null for null or empty input and null when the id is not
	 * stored.
	 */
	public Survey getSurveyById(String surveyId) {
		Survey survey = null;
		// validate input string for condition query
		if (!(surveyId != null && !"".equals(surveyId))) {
			return survey;
		}

		Cursor cursor = database.query("survey", SURVEY_allColumns, "_id = ?",
				new String[] { surveyId }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			survey = cursorToSurvey(cursor);
		}
		cursor.close();
		return survey;
	}

	/**
	 * Only rows whose status is exactly PUBLISH are returned; with none, moveToFirst leaves the
	 * cursor after last and the list comes back empty.
	 */
	public List<Survey> getAllSurveys() {
		List<Survey> surveys = new ArrayList<Survey>();
		// fetch only published surveys
		String condition = "status='PUBLISH'";
		Cursor cursor = database.query("survey", SURVEY_allColumns, condition,
				null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Survey survey = cursorToSurvey(cursor);
			surveys.add(survey);
			cursor.moveToNext();
		}
		cursor.close();
		return surveys;
	}

	/**
	 * Returns 0 when no row matches, when the stored value is null or empty, or when it does not
	 * parse as an int, because the parse exception is swallowed. With several distinct values, the
	 * first row the query yields is used.
	 */
	public int getPreviousPage(String answerId, int pageNo) {
		int previousPage = 0;
		// we may get more than one result set, we will choose the first one
		String query = " SELECT DISTINCT previous_page_no from answer_question where answer_id = ?"
				+ " and pageOrder =" + pageNo;
		Cursor pageCursor = database.rawQuery(query, new String[] { answerId });
		pageCursor.moveToFirst();
		if (pageCursor.getCount() > 0) {
			String pageStr = pageCursor.getString(0);
			if (pageStr != null && !"".equals(pageStr)) {
				try {
					previousPage = Integer.parseInt(pageStr);
				} catch (Exception e) {

				}
			}
		}
		pageCursor.close();
		return previousPage;

	}

	/**
	 * Returns an empty Page rather than null when no page has this survey id and pageOrder. If
	 * several match, each one overwrites the last, so the final row wins.
	 */
	public Page getSurveyForIdForPage(String surveyId, int pageNumber) {
		Page page = new Page();

		// get page for pageNumber
		String condition = "survey_id = ? and pageOrder = " + pageNumber;
		Cursor pageCursor = database.query("page", PAGE_allColumns, condition,
				new String[] { surveyId }, null, null, null);

		pageCursor.moveToFirst();
		while (!pageCursor.isAfterLast()) {
			// get page with its questions
			page = cursorToPageWithQuestions(pageCursor);
			pageCursor.moveToNext();
		}
		pageCursor.close();
		return page;
	}

	/**
	 * Runs the same query and mapping as getSurveyForIdForPage, so it returns the page with its
	 * questions and options, or an empty Page.
	 */
	public Page getAttemptedPage(String surveyId, int pageNumber) {
		Page page = new Page();

		// get page for pageNumber
		String condition = "survey_id = ? and pageOrder = " + pageNumber;
		Cursor pageCursor = database.query("page", PAGE_allColumns, condition,
				new String[] { surveyId }, null, null, null);
		pageCursor.moveToFirst();
		while (!pageCursor.isAfterLast()) {
			// get page with its questions
			page = cursorToPageWithQuestions(pageCursor);
			pageCursor.moveToNext();
		}
		pageCursor.close();
		return page;
	}

	/**
	 * The inner join restricts pages to the one holding the given question; the projection lists
	 * page columns in PAGE_allColumns order so cursorToPageWithQuestions can read by position. No
	 * match yields an empty Page.
	 */
	public Page getPageForQuestionId(String questionId) {
		Page page = new Page();

		// get page for questionId

		String query = "SELECT P._id ,P.name ,P.heading2 ,P.version ,P.isVisible ,P.pageOrder ,P.count_question ,P.layout ,P.survey_id , P.leftmargin, P.rightmargin, P.width ,P.image ,P.isLastPage "
				+ " FROM page P INNER JOIN question Q "
				+ " ON P._id=Q.page_id AND Q._id=?";
		Cursor pageCursor = database.rawQuery(query,
				new String[] { questionId });
		pageCursor.moveToFirst();
		while (!pageCursor.isAfterLast()) {
			// get page with its questions
			page = cursorToPageWithQuestions(pageCursor);
			pageCursor.moveToNext();
		}
		pageCursor.close();
		return page;
	}

	/**
	 * Fetches all page columns only to count rows, e.g. three page rows for the survey give 3; an
	 * unknown survey gives 0.
	 */
	public int getNoOfPages(String surveyId) {
		int pageNo = 0;
		String condition = "survey_id = ?";
		// number of pages is the row count for the survey
		Cursor pageCursor = database.query("page", PAGE_allColumns, condition,
				new String[] { surveyId }, null, null, null);
		pageNo = pageCursor.getCount();
		pageCursor.close();
		return pageNo;
	}

	/**
	 * The cursor must already sit on a row; fields are taken by position as laid out in
	 * SURVEY_allColumns.
	 */
	private Survey cursorToSurvey(Cursor cursor) {
		Survey survey = new Survey();
		survey.setId(cursor.getString(0));
		survey.setName(cursor.getString(1));
		survey.setStatus(cursor.getString(2));
		survey.setVersion(cursor.getString(3));
		survey.setStartDate(cursor.getString(4));
		survey.setEndDate(cursor.getString(5));
		survey.setImage(cursor.getString(6));
		survey.setCountOfPages(cursor.getString(7));
		return survey;
	}

	/**
	 * Position 4 is skipped, so setters map positions 0–3 and 5–13; the caller must have the
	 * cursor on a row.
	 */
	private Page cursorToPage(Cursor cursor) {
		Page page = new Page();
		page.setId(cursor.getString(0));
		page.setName(cursor.getString(1));
		page.setHeading2(cursor.getString(2));
		page.setVersion(cursor.getString(3));
		page.setPageOrder(cursor.getString(5));
		page.setCountOfQuestions(cursor.getString(6));
		page.setLayout(cursor.getString(7));
		page.setSurveyId(cursor.getString(8));
		page.setLeftmargin(cursor.getString(9));
		page.setRightmargin(cursor.getString(10));
		page.setWidth(cursor.getString(11));
		page.setImage(cursor.getString(12));
		page.setIsLastPage(cursor.getString(13));
		return page;
	}

	/**
	 * Builds the list view of an answer; positions follow ANSWER_allColumns.
	 */
	private Answer cursorToAnswer(Cursor cursor) {
		Answer answer = new Answer();
		answer.setId(cursor.getString(0));
		answer.setCreateDate(cursor.getString(1));
		answer.setCreatedBy(cursor.getString(2));
		answer.setDeviceId(cursor.getString(3));
		answer.setImei(cursor.getString(4));
		answer.setSessionId(cursor.getString(5));
		answer.setSurveyId(cursor.getString(6));

		answer.setLongitude(cursor.getString(9));
		answer.setLatitude(cursor.getString(10));
		answer.setTime(cursor.getString(11));
		return answer;
	}

	/**
	 * Converts a stored answer_question row for display, normalising the answer text first.
	 */
	private AnswerQuestion cursorToAnswerQuestion(Cursor cursor) {
		AnswerQuestion answerQuestion = new AnswerQuestion();

		String answer = cursor.getString(1);
		// equalsIgnoreCase also covers "NULL" or "Null", so any spelling of the literal word, as
		// well as a real null, shows as "-".
		if (answer == null || "null".equals(answer)
				|| "null".equalsIgnoreCase(answer)) {
			answer = "-";
		}

		// multiple values are stored separated by "::"
		answer = answer.replace("::", " ");

		answerQuestion.setQuestionId(cursor.getString(0));
		answerQuestion.setAnswer(answer);

		answerQuestion.setAnswerId(cursor.getString(2));

		answerQuestion.setPreviousPageNo(cursor.getString(3));
		answerQuestion.setPage(cursor.getString(4));
		answerQuestion.setPageId(cursor.getString(5));
		answerQuestion.setPageOrder(cursor.getString(6));
		answerQuestion.setQuestion(cursor.getString(7));
		answerQuestion.setQuestionId(cursor.getString(8));
		answerQuestion.setQuestionOrder(cursor.getString(9));
		answerQuestion.setImei(cursor.getString(10));
		answerQuestion.setSessionId(cursor.getString(11));
		answerQuestion.setLongitude(cursor.getString(12));
		answerQuestion.setLatitude(cursor.getString(13));
		answerQuestion.setTime(cursor.getString(14));
		// endTime is read as a number; a text value there would come back as whatever SQLite's
		// numeric conversion gives.
		answerQuestion
				.setTimeTaken(cursor.getLong(15));

		return answerQuestion;
	}

	/**
	 * Maps the page row, then issues one question query, and each question issues its own option
	 * query, so a page with n questions costs n + 1 further queries.
	 */
	private Page cursorToPageWithQuestions(Cursor cursor) {
		Page page = cursorToPage(cursor);

		// get questions for page
		List<Question> questions = new ArrayList<Question>();
		// Multiplying by 1 makes SQLite compare the stored text numerically, so order "10" sorts
		// after "2" rather than before it; _id breaks ties the same way.
		Cursor questionCursor = database.query("question", QUESTION_allColumns,
				"page_id = ?", new String[] { cursor.getString(0) }, null,
				null, "question_order*1 ASC , _id*1 ASC");
		// fetch all questions related to cursor
		questionCursor.moveToFirst();
		while (!questionCursor.isAfterLast()) {
			Question question = cursorToQuestionWithOptions(questionCursor);
			questions.add(question);
			questionCursor.moveToNext();
		}
		questionCursor.close();
		page.setQuestions(questions);
		return page;
	}

	/**
	 * Options are fetched with no ORDER BY, so their order is whatever SQLite returns.
	 */
	private Question cursorToQuestionWithOptions(Cursor cursor) {
		Question question = cursorToQuestion(cursor);

		// get options for the question
		List<Option> options = new ArrayList<Option>();
		Cursor optionCursor = database.query("question_option",
				OPTION_allColumns, "question_id = ?",
				new String[] { cursor.getString(0) }, null, null, null);
		// fetch all options related to cursor
		optionCursor.moveToFirst();
		while (!optionCursor.isAfterLast()) {
			Option option = cursorToOption(optionCursor);
			options.add(option);
			optionCursor.moveToNext();
		}
		optionCursor.close();
		question.setOptions(options);

		return question;
	}

	/**
	 * Reads positions 0–14 of QUESTION_allColumns; the isEnabled column at 14 goes to setEnable.
	 */
	private Question cursorToQuestion(Cursor cursor) {
		Question question = new Question();
		question.setId(cursor.getString(0));
		question.setName(cursor.getString(1));
		question.setVersion(cursor.getString(2));
		question.setIsCompulsary(cursor.getString(3));

		question.setType(cursor.getString(4));
		question.setTextFieldType(cursor.getString(5));
		question.setQuestionOrder(cursor.getString(6));
		question.setCountOfOptions(cursor.getString(7));
		question.setValidation(cursor.getString(8));
		question.setValidationNumberType(cursor.getString(9));
		question.setValidationNumber1(cursor.getString(10));
		question.setValidationNumber2(cursor.getString(11));
		question.setPageId(cursor.getString(12));
		question.setNoofdigits(cursor.getString(13));
		question.setEnable(cursor.getString(14));
		return question;
	}

	/**
	 * Reads positions 0–8 of OPTION_allColumns; related_question_id at 7 goes to
	 * setRelatedQuestion.
	 */
	private Option cursorToOption(Cursor cursor) {
		Option option = new Option();
		option.setId(cursor.getString(0));
		option.setName(cursor.getString(1));
		option.setVersion(cursor.getString(2));
		option.setImageUrl(cursor.getString(3));
		option.setSelectedImageUrl(cursor.getString(4));
		option.setQuestionId(cursor.getString(5));
		option.setAction(cursor.getString(6));
		option.setRelatedQuestion(cursor.getString(7));
		option.setLineNumber(cursor.getString(8));
		return option;
	}

	/**
	 * Deletes only answer rows for the listed ids; their answer_question rows stay.
	 */
	public void deleteAnswers(String answerResult) {
		String[] idArgs = splitIds(answerResult);
		database.delete("answer", "_id in ( " + placeholders(idArgs.length)
				+ ")", idArgs);
	}

	/**
	 * The buffer starts with "0", so with no ACTIVE answers the result is "0", and with ids 5 and
	 * 9 it is "0,5,9". The list is never empty, so an "in (...)" clause built from it always has
	 * at least one placeholder.
	 */
	public String getIdsUpdated() {
		StringBuffer idsBuffer = new StringBuffer("0");
		String[] ANSWER_ID_Columns = { "_id" };
		Cursor cursor = database.query("answer", ANSWER_ID_Columns,
				"status='ACTIVE'", null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				idsBuffer.append(",").append(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return idsBuffer.toString();
	}

	/**
	 * Marks an answer ACTIVE and records end-of-survey location and previous-session data, then
	 * copies the location onto the answer's answer_question rows.
	 */
	public void submitAnswer(String answerId, String longitude,
			String latitude, String endTime, String previousLatitude,
			String previousLongitude) {
		// update status, location and previous end data.
		if (answerId != null && !"".equals(answerId)
				&& !"null".equalsIgnoreCase(answerId)) {

			// update ANSWER table
			ContentValues values = new ContentValues();
			// The same "yyyy-MM-dd HH:mm:ss" layout as createAnswer, so stored timestamps compare
			// correctly as text.
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String endDate = sdf.format(new Date());
			// The submit timestamp is written into the createdby column.
			values.put("createdby", endDate);
			// ACTIVE is the status that getIdsUpdated, getAllAnswers, getAllAnswersForQuestion and
			// getOutboxAnswers select on.
			values.put("status", "ACTIVE");
			values.put("longitude", longitude);
			values.put("latitude", latitude);
			values.put("prev_enddate", endTime);
			values.put("prev_latitude", previousLatitude);
			values.put("prev_longitude", previousLongitude);

			database.update("answer", values, "_id=?",
					new String[] { answerId });
		}
		// update ANSWER QUESTION table
		if (!latitude.equals("") && !longitude.equals("")) {
			ContentValues values = new ContentValues();
			values.put("longitude", longitude);
			values.put("latitude", latitude);
			database.update("answer_question", values, "answer_id=?",
					new String[] { String.valueOf(answerId) });
		}
	}

	/**
	 * Builds one string: "######", then one "__##__" record per ACTIVE answer with each of its 15
	 * columns followed by "##,", then "######", then the question records. For one answer with id
	 * 4 the text starts "######__##__4##,". A null column is appended as the text "null".
	 */
	public String getAllAnswers(String ids) {

		StringBuffer answerBuffer = new StringBuffer();

		// get all answers for ids
		String[] idArgs = splitIds(ids);
		Cursor cursor = database.query("answer", ANSWER_allColumns, "_id in ("
				+ placeholders(idArgs.length) + ") and status='ACTIVE'",
				idArgs, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				answerBuffer.append("__##__");
				answerBuffer.append(cursor.getString(0)).append("##,");
				answerBuffer.append(cursor.getString(1)).append("##,");
				answerBuffer.append(cursor.getString(2)).append("##,");
				answerBuffer.append(cursor.getString(3)).append("##,");
				answerBuffer.append(cursor.getString(4)).append("##,");
				answerBuffer.append(cursor.getString(5)).append("##,");
				answerBuffer.append(cursor.getString(6)).append("##,");
				answerBuffer.append(cursor.getString(7)).append("##,");
				answerBuffer.append(cursor.getString(8)).append("##,");

				answerBuffer.append(cursor.getString(9)).append("##,");
				answerBuffer.append(cursor.getString(10)).append("##,");
				answerBuffer.append(cursor.getString(11)).append("##,");

				answerBuffer.append(cursor.getString(12)).append("##,");
				answerBuffer.append(cursor.getString(13)).append("##,");
				answerBuffer.append(cursor.getString(14)).append("##,");

				// move to next answer
				cursor.moveToNext();
			}
		}
		cursor.close();
		// next get questions answered for these ids
		return "######" + answerBuffer.toString() + "######"
				+ getAllAnswersForQuestion(ids);
	}

	/**
	 * Returns an open cursor over the single answer column; the caller must close it. The surveyId
	 * argument is matched against the sessionid column.
	 */
	public Cursor getAnswerById(String id, String answerId, String surveyId) {
		String query = "SELECT answer FROM latestAnswer WHERE questionId=?"
				+ " AND ansId = ? AND sessionid = ?";
		Cursor cursor = database.rawQuery(query, new String[] { id, answerId, surveyId });
		return cursor;
	}

	/**
	 * Removes every latestAnswer row for the answer id and sessionid pair, whatever the question.
	 */
	public void deleteAnswerForAnsId(String answerId, String surveyId) {
		String condition = "ansId = ? and sessionid = ?";
		database.delete("latestAnswer", condition, new String[] { answerId,
				surveyId });
	}

	/**
	 * Same record format as getAllAnswers, 16 fields per answer_question row; the join to answer
	 * keeps only rows whose parent answer is ACTIVE.
	 */
	public String getAllAnswersForQuestion(String ids) {
		StringBuffer answerBuffer = new StringBuffer();
		String[] idArgs = splitIds(ids);
		String query = "SELECT AQ._id ,AQ.answer ,AQ.questionId ,AQ.question ,AQ.questionOrder ,AQ.pageId ,AQ.page ,AQ.pageOrder ,AQ.previous_page_no ,AQ.answer_id , AQ.imei , AQ.sessionid , AQ.longitude , AQ.latitude , AQ.startTime , AQ.endTime "
				+ " FROM answer_question AQ INNER JOIN answer A "
				+ " ON AQ.answer_id=A._id AND AQ.answer_id in ("
				+ placeholders(idArgs.length) + ") "
				+ " AND A.status='ACTIVE'";
		Cursor cursor = database.rawQuery(query, idArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				System.out.println("answer" + cursor.getString(1));
				answerBuffer.append("__##__");
				answerBuffer.append(cursor.getString(0)).append("##,");
				answerBuffer.append(cursor.getString(1)).append("##,");
				answerBuffer.append(cursor.getString(2)).append("##,");
				answerBuffer.append(cursor.getString(3)).append("##,");
				answerBuffer.append(cursor.getString(4)).append("##,");
				answerBuffer.append(cursor.getString(5)).append("##,");
				answerBuffer.append(cursor.getString(6)).append("##,");
				answerBuffer.append(cursor.getString(7)).append("##,");
				answerBuffer.append(cursor.getString(8)).append("##,");

				answerBuffer.append(cursor.getString(9)).append("##,");
				answerBuffer.append(cursor.getString(10)).append("##,");
				answerBuffer.append(cursor.getString(11)).append("##,");

				answerBuffer.append(cursor.getString(12)).append("##,");
				answerBuffer.append(cursor.getString(13)).append("##,");
				answerBuffer.append(cursor.getString(14)).append("##,");
				answerBuffer.append(cursor.getString(15)).append("##,");

				// move to next answer
				cursor.moveToNext();
			}
		}
		cursor.close();
		return answerBuffer.toString();
	}

	/**
	 * Returns an open cursor that the caller must close; the count check only logs and does not
	 * change the result.
	 */
	public Cursor getAllAnswersForQuestionById(String id) {
		String query = "SELECT AQ._id ,AQ.answer ,AQ.questionId ,AQ.question ,AQ.questionOrder ,AQ.pageId ,AQ.page ,AQ.pageOrder ,AQ.previous_page_no ,AQ.answer_id , AQ.imei , AQ.sessionid , AQ.longitude , AQ.latitude , AQ.startTime , AQ.endTime "
				+ " FROM answer_question AQ INNER JOIN answer A "
				+ " ON AQ.answer_id=A._id AND AQ.answer_id=? "
				+ " AND A.status='ACTIVE'";
		Cursor cursor = database.rawQuery(query, new String[] { id });

		if (cursor.getCount() > 0) {
			Log.d("cursor:", "present");
		}

		return cursor;
	}

	/**
	 * Records a question as seen but unanswered by storing an empty answer and an empty previous
	 * page.
	 */
	public void createBlankAnswerQuestion(String questionId,
			String questionName, String questionOrder, String pageId,
			String pageName, String pageOrder, String answerId,
			String sessionId, String longitude, String latitude,
			String questionPageStartTime, String questionPageEndTime) {
		createAnswerQuestion("", questionId, questionName, questionOrder,
				pageId, pageName, pageOrder, answerId, "", sessionId, longitude,
				latitude, questionPageStartTime, questionPageEndTime);
	}

	/**
	 * With a non-empty answerId it only updates, and only when that row exists; the given id is
	 * returned either way. Otherwise it inserts and returns the new row id. If that insert fails,
	 * the id passed in (null or "") is returned unchanged.
	 */
	public String createAnswer(String answerId, String sessionId,
			String surveyId, String survey, String status, String longitude,
			String latitude, String time) {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createDate = sdf.format(new Date());
		String createdBy = "";
		String deviceId = "";
		// The device identifier from SecurityUtil is stored on every answer this method writes.
		String imei = SecurityUtil.getIMEI(context);

		ContentValues values = new ContentValues();
		values.put("createdate", createDate);
		values.put("createdby", createdBy);
		values.put("imei", imei);
		values.put("deviceid", deviceId);
		values.put("session", sessionId);
		values.put("surveyid", surveyId);
		values.put("survey", survey);
		values.put("status", status);
		values.put("longitude", longitude);
		values.put("latitude", latitude);
		values.put("time", time);

		if (answerId != null && !"".equals(answerId)) {
			// check answer for same id already exist or not
			Cursor answerObject = database.rawQuery(
					"select * from answer where _id=?", new String[] { answerId });
			answerObject.moveToFirst();
			if (answerObject.getCount() > 0) {
				if (answerObject.getString(0) != null
						&& answerObject.getString(0).equals(answerId)) {
					database.update("answer", values, "_id=?",
							new String[] { answerId });
				}
			}
			answerObject.close();
		} else {
			long insertId = database.insert("answer", null, values);
			// insert returns -1 on failure, so only a positive row id replaces the returned value.
			if (insertId > 0) {
				answerId = String.valueOf(insertId);
			}
		}
		return answerId;
	}

	/**
	 * Returns an array parallel to questions: slot q holds the stored answer for questions[q], or
	 * null if none was found for this answer and page. If several rows share a question id, the
	 * last one read wins.
	 */
	public String[] getAnswersForPageAnswer(String pageId, String answerId,
			Question[] questions) {
		String[] answerArray = new String[questions.length];
		String query = "select answer , questionId from answer_question where answer_id=?"
				+ " and pageId=?";
		Cursor cursor = database.rawQuery(query, new String[] { answerId,
				pageId });
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			while (!cursor.isAfterLast()) {
				// update array location for questionId
				for (int q = 0; q < questions.length; q++) {
					if (questions[q].getId().equals(cursor.getString(1))) {
						answerArray[q] = cursor.getString(0);
					}
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return answerArray;
	}

	/**
	 * Upserts one answer_question row keyed by the triple answer_id, pageId and questionId;
	 * repeating a call for the same triple overwrites instead of duplicating.
	 */
	public void createAnswerQuestion(String answer, String questionId,
			String question, String questionOrder, String pageId, String page,
			String pageOrder, String answerId, String previousPageId,
			String sessionId, String longitude, String latitude,
			String questionPageStartTime, String questionPageEndTime) {
		String imei = SecurityUtil.getIMEI(context);
		ContentValues values = new ContentValues();
		values.put("answer", answer);
		values.put("answer_id", answerId);
		values.put("page", page);
		values.put("pageId", pageId);
		values.put("pageOrder", pageOrder);

		values.put("questionId", questionId);
		values.put("question", question);
		values.put("questionOrder", questionOrder);
		values.put("previous_page_no", previousPageId);
		values.put("imei", imei);
		values.put("sessionid", sessionId);
		values.put("longitude", longitude);
		values.put("latitude", latitude);

		// Times are written only when non-empty, so an update with blank times keeps the ones
		// already stored.
		if (questionPageStartTime != null && !questionPageStartTime.equals("")) {
			values.put("startTime", questionPageStartTime);
		}
		if (questionPageEndTime != null && !questionPageEndTime.equals("")) {
			values.put("endTime", questionPageEndTime);
		}

		// check answer question for same id already exist or not
		String condition = "answer_id=? and pageId = ? and questionId = ?";
		String[] conditionArgs = new String[] { answerId, pageId, questionId };
		String query = "select * from answer_question where " + condition;
		Cursor cursor = database.rawQuery(query, conditionArgs);
		cursor.moveToFirst();
		// Checks that the first column holds a value before choosing update, so an existing row
		// with a null first column leads to an insert instead.
		if (cursor.getCount() > 0 && cursor.getString(0) != null) {
			database.update("answer_question", values, condition,
					conditionArgs);
		} else {
			long status = database.insert("answer_question", null, values);
			System.out.println("SurveyDao.createAnswerQuestion() " + status);
		}
		cursor.close();
	}

	/**
	 * Upserts a latestAnswer row keyed by questionId, ansId and sessionid; the surveyId argument
	 * fills sessionid.
	 */
	public void createLatestAnswer(String quesId, String answer,
			String answerId, String surveyId) {

		ContentValues values = new ContentValues();
		values.put("questionId", quesId);
		values.put("answer", answer);
		values.put("ansId", answerId);
		values.put("sessionid", surveyId);

		// check latest answer for same id already exist or not
		String condition = "questionId = ? and ansId = ? and sessionid =?";
		String[] conditionArgs = new String[] { quesId, answerId, surveyId };
		String query = "select * from latestAnswer  where " + condition;
		Cursor cursor = database.rawQuery(query, conditionArgs);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			database.update("latestAnswer", values, condition, conditionArgs);
		} else {
			long status = database.insert("latestAnswer", null, values);
			System.out.println("SurveyDao.createAnswerQuestion() " + status);
		}
		cursor.close();
	}

	/**
	 * Removes the answer and all its answer_question rows; latestAnswer rows are left as they are.
	 */
	public void deleteAnswer(String answerId) {
		System.out.println("answerId deleted with id: " + answerId);
		// delete the answer and its answer_question rows
		database.delete("answer", "_id = ?", new String[] { answerId });
		database.delete("answer_question", "answer_id = ?",
				new String[] { answerId });
	}

	/**
	 * Removes only this answer's rows for one page, e.g. so a page can be saved afresh.
	 */
	public void deleteAnswerQuestionForPage(String answerId, String pageId) {
		// delete records from answer_question for answer and page.
		String condition = "answer_id = ? and pageId = ?";
		database.delete("answer_question", condition, new String[] { answerId,
				pageId });
	}

	/**
	 * SYNCED answers drop out of every ACTIVE export and become visible through
	 * getSubmittedAnswers.
	 */
	public void updateAnswers(String ids) {
		// update the ANSWER
		ContentValues values = new ContentValues();
		values.put("status", "SYNCED");
		String[] idArgs = splitIds(ids);
		database.update("answer", values, "_id in ("
				+ placeholders(idArgs.length) + ")", idArgs);
	}

	/**
	 * answer_question rows are deleted for every answer, but answer rows only when createdate is
	 * before midnight today. The text comparison works because createdate uses the same
	 * zero-padded layout; e.g. on 2020-05-02, "2020-05-01 23:59:59" < "2020-05-02 00:00:00".
	 */
	public void deleteAnsFromAnsQuestion() {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDateStr = sdf.format(new Date());
		String condition = "createdate <'" + nowDateStr + " 00:00:00' ";
		Cursor cursor = database.query("answer", new String[] { "_id" }, null,
				null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String answerId = cursor.getString(0);
			String condition1 = "answer_id = ?";
			// delete answer_question rows of every answer
			database.delete("answer_question", condition1,
					new String[] { answerId });
			cursor.moveToNext();
		}
		cursor.close();
		// delete answers created before today's date
		database.delete("answer", condition, null);

	}

	/**
	 * Empties all seven tables the DAO uses, definitions and responses alike.
	 */
	public void clearAll() {
		database.delete("question_option", null, null);
		database.delete("question", null, null);
		database.delete("page", null, null);
		database.delete("survey", null, null);
		database.delete("answer", null, null);
		database.delete("answer_question", null, null);
		database.delete("latestAnswer", null, null);
	}

	public void clearOptions(String ids) {
		clearTable("question_option", "_id", ids);
	}

	/**
	 * A null or empty id string is a no-op; otherwise the rows whose column matches any listed id
	 * are deleted.
	 */
	private void clearTable(String tableName, String column, String ids) {
		if (ids != null && ids.length() > 0) {
			String[] idArgs = splitIds(ids);
			String condition = column + " in ( " + placeholders(idArgs.length)
					+ ")";
			database.delete(tableName, condition, idArgs);
		}
	}

	/**
	 * Splits on commas and trims each part, so "4, 5 ,6" becomes ["4","5","6"]. An empty string
	 * yields one empty element, and a null input throws.
	 */
	private static String[] splitIds(String ids) {
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	/**
	 * Builds the bind list for an "in" clause, e.g. 3 gives "?,?,?"; 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append("?");
		}
		return builder.toString();
	}

	public void clearQuestions(String ids) {
		clearTable("question", "_id", ids);
	}

	public void clearPages(String ids) {
		clearTable("page", "_id", ids);
	}

	public void clearSurveys(String ids) {
		clearTable("survey", "_id", ids);
	}

	/**
	 * Scans a data/data/files folder under the app's files directory; the returned map holds the
	 * entries no file on disk matched.
	 */
	public HashMap<String, String> clearImages(HashMap<String, String> imageUrls) {
		String path = context.getFilesDir().getAbsolutePath();
		File file = new File(path + "/data/data/files");
		return getListFiles(file, imageUrls);
	}

	/**
	 * parentDir must be an existing directory, since listFiles returns null otherwise and the loop
	 * would throw.
	 */
	private HashMap<String, String> getListFiles(File parentDir,
			HashMap<String, String> imageUrls) {
		// Keys are paths relative to the directory of the current call, so in a nested folder the
		// key starts after that folder's own path.
		int length = parentDir.getAbsolutePath().length();
		File[] files = parentDir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				getListFiles(file, imageUrls);
			} else {
				String absolutePath = file.getAbsolutePath();
				String finalPath = absolutePath.substring(length, absolutePath
						.length());
				System.out.println("file length " + finalPath);
				String imageUrl = imageUrls.get(finalPath);
				// A file survives only when its key maps to a non-empty, non-"null" URL containing
				// "data"; that entry is then removed from the map. Every other file is deleted.
				if (imageUrl != null && !"".equals(imageUrl)
						&& !"null".equalsIgnoreCase(imageUrl)
						&& imageUrl.indexOf("data") >= 0) {
					imageUrls.remove(finalPath);
				} else {
					file.delete();
				}
			}
		}
		return imageUrls;
	}

	/**
	 * Answers already marked SYNCED by updateAnswers, for one survey.
	 */
	public List<Answer> getSubmittedAnswers(String surveyId) {
		return getAnswers("SYNCED", surveyId);
	}

	/**
	 * Answers submitted but not yet synced, i.e. status ACTIVE, for one survey.
	 */
	public List<Answer> getOutboxAnswers(String surveyId) {
		return getAnswers("ACTIVE", surveyId);
	}

	/**
	 * Newest first by _id. If the query throws, the error is printed and an empty list is
	 * returned.
	 */
	public List<Answer> getAnswers(String status, String surveyId) {
		Cursor cursor = null;
		List<Answer> answers = new ArrayList<Answer>();
		// get all answers for status and survey
		try {
			cursor = database.query("answer", ANSWER_allColumns,
					"status=? and surveyid=?",
					new String[] { status, surveyId }, null, null,
					"_id DESC ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				Answer answer = cursorToAnswer(cursor);

				answers.add(answer);

				cursor.moveToNext();
			}
		}

		// clean up
		if (cursor != null) {
			cursor.close();
		}
		return answers;
	}

	public void deleteAnswer(int noOfDays) {
	}

	/**
	 * Returns every answer_question row of one answer in display form; there is no ORDER BY, so
	 * order is SQLite's.
	 */
	public List<AnswerQuestion> getQuestionAnswer(String answerId) {

		List<AnswerQuestion> answerQuestions = new ArrayList<AnswerQuestion>();
		Cursor cursor = database.query("answer_question",
				ANSWER_QUESTION_allColumns, "answer_id=?",
				new String[] { answerId }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AnswerQuestion answerQuestion = cursorToAnswerQuestion(cursor);
				answerQuestions.add(answerQuestion);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return answerQuestions;
	}

	/**
	 * Child rows go first because their subquery finds the DRAFT answers; deleting answer rows
	 * first would leave the subquery nothing to match.
	 */
	public void deleteDraftAnswer() {
		database.delete("answer_question",
				"answer_id in (  SELECT _id FROM answer WHERE status ='DRAFT' )",
				null);
		database.delete("answer", "status='DRAFT'", null);
	}

	/**
	 * Produces one object with four arrays of id and version pairs, e.g.
	 * {"surveys":[{"id":"1","version":"2"}],"pages":[],"questions":[],"options":[]}.
	 */
	public String getQuestionSync() {
		StringBuffer surveyQueryBuffer = new StringBuffer("{");
		// get data for survey,page,question, question_option
		surveyQueryBuffer.append(getTableJsonDataForSync("survey", "surveys"));
		surveyQueryBuffer.append(",");
		surveyQueryBuffer.append(getTableJsonDataForSync("page", "pages"));
		surveyQueryBuffer.append(",");
		surveyQueryBuffer.append(getTableJsonDataForSync("question",
				"questions"));
		surveyQueryBuffer.append(",");
		surveyQueryBuffer.append(getTableJsonDataForSync("question_option",
				"options"));
		surveyQueryBuffer.append("}");
		return surveyQueryBuffer.toString();
	}

	/**
	 * A fresh rawQuery cursor sits before the first row, so moveToNext at the top of each pass
	 * visits rows 1..n in turn. The delimiter is added only while i < count, so no trailing comma.
	 */
	private String getTableJsonDataForSync(String tableName, String heading) {
		StringBuffer tableBuffer = new StringBuffer("\"" + heading + "\":[");
		Cursor cursor = database.rawQuery("select _id,version from "
				+ tableName, null);

		String delimiter = ",";

		if (cursor.getCount() > 0) {

			for (int i = 1; i <= cursor.getCount(); i++) {
				cursor.moveToNext();
				tableBuffer.append("{");
				tableBuffer.append("\"id\":\"").append(cursor.getString(0))
						.append("\",");
				tableBuffer.append("\"version\":\"").append(cursor.getString(1))
						.append("\"");
				tableBuffer.append("}");
				if (i < cursor.getCount()) {
					tableBuffer.append(delimiter);
				}
			}
		}
		cursor.close();
		tableBuffer.append("]");
		return tableBuffer.toString();
	}
}
