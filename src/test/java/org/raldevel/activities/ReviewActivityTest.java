/*
 * Answers a whole survey, opens its review and submits from there, then checks the review's
 * contents and what the store holds. The review is an expandable list with one group per page and
 * one child view per question, read back by building child views directly from its adapter. The
 * default time zone is moved so that the local hour falls in the afternoon, which makes the stored
 * times show whether they use the 24-hour clock. restoreZone puts the zone back after each test.
 */
package org.raldevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;
import org.raldevel.database.DatabaseHelper;

/**
 * Submit on the last page reviews the answers, and the review's Submit makes the answer ready
 * to send.
 */
public class ReviewActivityTest extends AppTestSupport {

	/**
	 * Captured when the test instance is made, before any test changes the default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * A time zone in which it is now between 15:00 and 16:00.
	 */
	private static TimeZone afternoon() {
		// Example: at 20:00 UTC the offset is -5, giving 15:00 local; at 02:00 UTC it is 13, again
		// giving 15:00 local.
		int offset = 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
		// An offset above 14 is moved back a day: at 00:00 UTC, 15 becomes -9 and the local time
		// is 15:00 on the previous day. The offsets used therefore stay between -9 and 14.
		return TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset));
	}

	private static int hour(String time) {
		// Reads the two characters at positions 11 and 12, which hold the hour in a stamp whose
		// date and separator fill the first eleven characters.
		return Integer.parseInt(time.substring(11, 13));
	}

	/**
	 * Collects the text of every TextView under the view, depth first, each followed by ";". Views
	 * that are neither text nor groups add nothing, so two checked options read "Fever;BP;".
	 */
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
		TimeZone.setDefault(afternoon());
		QuestionListActivity screen = startSurvey();
		answerFirstPage(screen);
		choose(screen, 1, 0);
		choose(screen, 1, 2);
		choose(screen, 0, 1);
		((EditText) input(screen, 0)).setText("All good");
		click(screen, R.id.submit);
		// The intent that opens the review carries the answered text, including the typed comment.
		assertTrue(shadowOf(screen).peekNextStartedActivity().getStringExtra("answered").contains("All good"));

		ReviewActivity review = follow(screen, ReviewActivity.class);
		ExpandableListView list = (ExpandableListView) review.findViewById(R.id.reviewListView);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// One group for each page of the survey.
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
		// Afternoon times are stored on the 24-hour clock.
		assertTrue(hour(context().getSharedPreferences("PREFERENCES", 0).getString("END_TIME", "")) >= 13);
		Cursor times = new DatabaseHelper(context()).getReadableDatabase().rawQuery("select startTime from answer_question", null);
		assertTrue(times.moveToFirst());
		assertTrue(hour(times.getString(0)) >= 13);
		times.close();
		follow(review, SurveyListActivity.class);
	}
}
