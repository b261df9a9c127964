/*
 * Checks three store rules directly on a SurveyDao opened before and closed after each test.
 * Creating an item with an existing id replaces it. The question sync lists one id-and-version
 * entry for each stored survey, page, question and option. Only answers named in an update list
 * are marked sent.
 */
package org.raldevel.dao;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.model.Option;

/**
 * The storage rules the sync and answer jobs rest on.
 */
public class SurveyDaoTest extends AppTestSupport {

	private SurveyDao dao;

	@Before
	public void openDao() {
		dao = new SurveyDao(context());
		dao.open();
	}

	@After
	public void closeDao() {
		dao.close();
	}

	@Test
	public void createUpdatesTheRowWithTheSameId() {
		storeSurvey();
		assertEquals("New name", dao.createSurvey("1", "New name", "PUBLISH", "2", "", "", "", "4").getName());
		// Still one survey: the create with id 1 replaced the stored row.
		assertEquals(1, dao.getAllSurveys().size());
		dao.createOption("1", "Sure", "submit", "2", "", "", "", "5", "0");
		List<Option> options = dao.getPageForQuestionId("5").getQuestions().get(0).getOptions();
		// Option 1 was replaced, not added, so question 5 keeps two options, the first now
		// carrying the new name and action.
		assertEquals(2, options.size());
		assertEquals("Sure", options.get(0).getName());
		assertEquals("submit", options.get(0).getAction());
	}

	@Test
	public void questionSyncListsTheIdAndVersionOfEveryStoredItem() throws Exception {
		// With nothing stored, each of the four arrays is empty.
		assertEquals("{\"surveys\":[],\"pages\":[],\"questions\":[],\"options\":[]}", dao.getQuestionSync());
		storeSurvey();
		JSONObject sync = new JSONObject(dao.getQuestionSync());
		assertEquals(1, sync.getJSONArray("surveys").length());
		assertEquals(4, sync.getJSONArray("pages").length());
		assertEquals(9, sync.getJSONArray("questions").length());
		assertEquals(8, sync.getJSONArray("options").length());
		assertEquals("1", sync.getJSONArray("options").getJSONObject(0).getString("version"));
	}

	@Test
	public void onlyTheListedAnswersAreMarkedSent() {
		String first = dao.createAnswer(null, "s1", "1", "Health survey", "DRAFT", "", "", "t0");
		String second = dao.createAnswer(null, "s2", "1", "Health survey", "DRAFT", "", "", "t0");
		dao.submitAnswer(first, "", "", "", "", "");
		dao.submitAnswer(second, "", "", "", "", "");
		// The list starts with "0," before the ids. Marking the first answer leaves only the
		// second to report, in the same form.
		dao.updateAnswers("0," + first);
		assertEquals("0," + second, dao.getIdsUpdated());
	}
}
