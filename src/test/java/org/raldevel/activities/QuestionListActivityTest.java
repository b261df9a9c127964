/*
 * Walks through a survey answer page by page, starting each test at the first page through
 * startSurvey, and checks what the answer screen keeps, stores and sends. Pages are identified by
 * their heading text, inputs by their row index, and stored answers by question id through
 * storedAnswer. Options on a page can move on after a delay, jump to a later page, end the answer
 * early or submit it. Each test checks the page reached and what the local store and the test
 * server then hold.
 */
package org.raldevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;
import org.robolectric.shadows.ShadowDialog;

/**
 * Answering a survey page by page, from a tap on the survey list.
 */
public class QuestionListActivityTest extends AppTestSupport {

	@Test
	public void nextAndPreviousKeepTheAnswersOfEachKindOfInput() {
		QuestionListActivity screen = startSurvey();
		assertEquals("About you", heading(screen));
		((EditText) input(screen, 0)).setText("Asha");
		EditText age = (EditText) input(screen, 1);
		// The field keeps only its first three characters, so "12345" reads back as "123".
		age.setText("12345");
		assertEquals("123", age.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, age.getInputType());
		((ViewGroup) input(screen, 2)).getChildAt(0).performClick();
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.DatePicker)).updateDate(2028, 1, 29);
		ShadowDialog.getLatestDialog().findViewById(R.id.SetDate).performClick();
		// Opened again and confirmed, the dialog keeps the chosen day.
		((ViewGroup) input(screen, 2)).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.SetDate).performClick();
		String date = ((Button) ((ViewGroup) input(screen, 2)).getChildAt(0)).getText().toString();
		// The expected text uses the device's own date format, so the check holds in any locale.
		assertEquals(DateFormat.getDateFormat(context()).format(new GregorianCalendar(2028, 1, 29).getTime()), date);

		click(screen, R.id.next);
		assertEquals("Habits", heading(screen));
		click(screen, R.id.previous);
		assertEquals("About you", heading(screen));
		assertEquals("Asha", ((EditText) input(screen, 0)).getText().toString());
		assertEquals("123", ((EditText) input(screen, 1)).getText().toString());
		assertEquals(date, ((Button) ((ViewGroup) input(screen, 2)).getChildAt(0)).getText().toString());
		// Leaving the page stored the age under question id 2.
		assertEquals("123", storedAnswer("2"));
	}

	@Test
	public void compulsoryQuestionLeftEmptyKeepsThePageAndIsMarked() {
		QuestionListActivity screen = startSurvey();
		click(screen, R.id.next);
		assertEquals(context().getString(R.string.allRequiredFields), toast());
		assertEquals("About you", heading(screen));
		ViewGroup row = (ViewGroup) ((ListView) screen.findViewById(R.id.questionRows)).getChildAt(0);
		// The first row's title turns red to mark the unanswered compulsory question.
		assertEquals(Color.RED, ((TextView) row.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void cancelAndPreviousOnTheFirstPageAskThenDiscardTheAnswer() {
		QuestionListActivity screen = startSurvey();
		click(screen, R.id.cancel);
		sayYes(context().getString(R.string.areYouSure));
		// Either exit, once confirmed, leaves no answer row behind.
		assertEquals(0, answerCount());
		follow(screen, SurveyListActivity.class);

		screen = startSurvey();
		click(screen, R.id.previous);
		sayYes(context().getString(R.string.areYouSure));
		assertEquals(0, answerCount());
		follow(screen, SurveyListActivity.class);
	}

	@Test
	public void linkToQuestionJumpsStoringBlankSkippedPagesAndPreviousRetracesThePath() {
		QuestionListActivity screen = startSurvey();
		answerFirstPage(screen);
		// The second option of this page's first question links past the pages between it and
		// "Finish".
		choose(screen, 0, 1);
		assertEquals("Finish", heading(screen));
		// Questions on the skipped pages are stored blank, while the chosen option is stored as
		// its text followed by a colon.
		assertEquals("", storedAnswer("7"));
		assertEquals("No:", storedAnswer("5"));

		// Previous follows the pages actually visited, so it does not land on the jumped-over
		// pages.
		click(screen, R.id.previous);
		assertEquals("Habits", heading(screen));
		click(screen, R.id.previous);
		assertEquals("About you", heading(screen));
	}

	@Test
	public void nextOptionMovesOnAndTruncateOptionSendsTheAnswerAndReturnsToTheList() {
		QuestionListActivity screen = startSurvey();
		answerFirstPage(screen);
		choose(screen, 0, 0);
		// Ten seconds of main-looper time lets the option's delayed move to the next page run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Continue", heading(screen));

		// Next tapped before the option's delayed step: that step no longer runs.
		click(screen, R.id.previous);
		choose(screen, 0, 0);
		click(screen, R.id.next);
		// With Next already tapped, idling again must not move a second page on, so the heading
		// stays "Continue".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Continue", heading(screen));

		choose(screen, 0, 1);
		assertEquals("Stop here:", storedAnswer("7"));
		// Exactly one answer reaches the server, and its id is the one the store lists as
		// submitted for survey 1.
		assertEquals(1, server.getAnswers().size());
		assertTrue(server.getAnswerQuestions().stream().anyMatch(fields -> "Stop here:".equals(fields[1])));
		SurveyDao dao = new SurveyDao(context());
		dao.open();
		assertEquals(server.getAnswers().get(0)[0], dao.getSubmittedAnswers("1").get(0).getId());
		dao.close();
		follow(screen, SurveyListActivity.class);
	}

	@Test
	public void submitOptionWarnsWithoutLocationThenSubmitsTheAnswer() {
		QuestionListActivity screen = startSurvey();
		answerFirstPage(screen);
		choose(screen, 0, 1);
		choose(screen, 1, 0);
		// Without a location fix the submit option first shows this warning, and confirming it
		// still submits.
		sayYes("Device could not find your location !");
		assertEquals(context().getString(R.string.answerSuccess), toast());
		assertEquals("Asha", server.getAnswerQuestions().get(0)[1]);
		follow(screen, SurveyListActivity.class);
	}
}
