package org.raldevel.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;

/**
 * Job 9: Submit on the last page reviews the answers, and the review's Submit makes the answer
 * ready to send.
 */
public class ReviewActivityTest extends AppTestSupport {

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + ";";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	@Test
	public void reviewShowsTheAnswersOfEachPageAndSubmitMakesTheAnswerReady() {
		QuestionListActivity screen = startSurvey();
		answerFirstPage(screen);
		choose(screen, 1, 0);
		choose(screen, 1, 2);
		choose(screen, 0, 1);
		((EditText) input(screen, 0)).setText("All good");
		click(screen, R.id.submit);

		ReviewActivity review = follow(screen, ReviewActivity.class);
		ExpandableListView list = (ExpandableListView) review.findViewById(R.id.reviewListView);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals(4, groups.getGroupCount());
		View smoke = groups.getChildView(1, 0, false, null, list);
		assertEquals("No", ((TextView) smoke.findViewById(R.id.optiontext)).getText().toString());
		View symptoms = groups.getChildView(1, 1, false, null, list);
		assertEquals("Fever;BP;", texts(symptoms.findViewById(R.id.multipleChoiceLayout)));
		View comments = groups.getChildView(3, 0, false, null, list);
		assertEquals("All good", ((TextView) comments.findViewById(R.id.answers)).getText().toString());

		click(review, R.id.submitButton);
		assertEquals(context().getString(R.string.submitAnswerSuccess), toast());
		SurveyDao dao = new SurveyDao(context());
		dao.open();
		assertEquals(1, dao.getOutboxAnswers("1").size());
		dao.close();
		follow(review, SurveyListActivity.class);
	}
}
