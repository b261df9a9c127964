/*
 * Tests the responses list. With no answers it shows one placeholder row. With one unsent and one
 * sent answer it lists both, opens the unsent one on the question screen with the inputs disabled
 * and no cancel button, and returns to the list after paging to the end and pressing done. Answers
 * are written straight through SurveyDao, not through the survey screens.
 */
package org.raldevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;
import org.raldevel.rowItems.RowItem;

/**
 * The drawer's "View responses" lists the sent and unsent answers and opens one read-only.
 */
public class AnswerSurveyListActivityTest extends AppTestSupport {

	private static AnswerSurveyListActivity openFromDrawer() {
		SurveyListActivity list = open(SurveyListActivity.class);
		// Identifier 3 is the drawer item that leads to AnswerSurveyListActivity, and follow
		// checks that this is the screen that opens.
		clickDrawerItem(list, 3);
		return follow(list, AnswerSurveyListActivity.class);
	}

	private static String storeAnswer(SurveyDao dao, String name) {
		String id = dao.createAnswer(null, "s-" + name, "1", "Health survey", "DRAFT", "", "", "t0");
		dao.createLatestAnswer("1", name, id, "1");
		// An answer stored this way counts as unsent; passing its id to updateAnswers is what
		// makes the second answer sent.
		dao.submitAnswer(id, "", "", "", "", "");
		return id;
	}

	@Test
	public void withoutAnswersShowsThePlaceholderRow() {
		storeSurvey();
		ListAdapter rows = ((ListView) openFromDrawer().findViewById(R.id.surveylistview)).getAdapter();
		assertEquals(1, rows.getCount());
		assertEquals(context().getString(R.string.nofeedback), ((RowItem) rows.getItem(0)).getHeading1());
	}

	@Test
	public void listsUnsentAndSentAnswersAndOpensOneReadOnlyUntilDone() {
		storeSurvey();
		SurveyDao dao = new SurveyDao(context());
		dao.open();
		String unsent = storeAnswer(dao, "Asha");
		dao.updateAnswers(storeAnswer(dao, "Ravi"));
		dao.close();

		AnswerSurveyListActivity responses = openFromDrawer();
		ListAdapter rows = ((ListView) responses.findViewById(R.id.surveylistview)).getAdapter();
		assertEquals(2, rows.getCount());
		assertTrue(((RowItem) rows.getItem(0)).getHeading1().startsWith("Health survey - "));
		// The unsent answer comes first in the list.
		assertEquals(unsent, ((RowItem) rows.getItem(0)).getId());

		tapRow(responses, R.id.surveylistview, 0);
		QuestionListActivity screen = follow(responses, QuestionListActivity.class);
		EditText name = (EditText) input(screen, 0);
		assertEquals("Asha", name.getText().toString());
		assertFalse(name.isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.cancel).getVisibility());
		// Three clicks move from page 1 to page 4, the survey's last page, before done is pressed.
		for (int page = 1; page < 4; page++) {
			click(screen, R.id.next);
		}
		click(screen, R.id.done);
		follow(screen, AnswerSurveyListActivity.class);
	}
}
