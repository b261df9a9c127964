/*
 * Exercises both directions of sync against the test server. One direction pulls surveys, pages,
 * questions, options and their images into the local store; the other sends answers that are ready
 * to go. The same checks, assertSurveysStored and assertAnswerSent, are reused for each entry
 * point: the survey list's refresh, the settings screen's two rows and the two alarm receivers.
 * All of them are thus held to the same result. readyAnswer prepares one answer of survey 1 in the
 * state the review's Submit gives it.
 */
package org.raldevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;
import org.raldevel.model.Option;
import org.raldevel.receivers.AnswerAlarmReceiver;
import org.raldevel.receivers.QuestionAlarmReceiver;
import org.raldevel.rowItems.RowItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Pulling surveys from the server and pushing answers to it, from the survey list, the settings
 * screen and the alarms.
 */
public class SurveySyncTest extends AppTestSupport {

	/**
	 * Returns an opened store; each caller closes it.
	 */
	private static SurveyDao dao() {
		SurveyDao dao = new SurveyDao(context());
		dao.open();
		return dao;
	}

	/**
	 * Stores an answer of survey 1 that is ready to send, as ReviewActivity's Submit leaves it.
	 */
	private static String readyAnswer() {
		SurveyDao dao = dao();
		dao.createSurvey("1", "Health survey", "PUBLISH", "1", "", "", "", "4");
		String id = dao.createAnswer(null, "s1", "1", "Health survey", "DRAFT", "", "", "t0");
		// A single answered question, whose text "Asha" assertAnswerSent looks for among the sent
		// answer questions.
		dao.createAnswerQuestion("Asha", "1", "Your name", "1", "1", "About you", "1", id, "0", "s1", "", "", "t0", "t1");
		dao.submitAnswer(id, "", "", "", "", "");
		dao.close();
		return id;
	}

	private static void assertSurveysStored() {
		SurveyDao dao = dao();
		assertEquals("Health survey", dao.getSurveyById("1").getName());
		assertNotNull(dao.getSurveyById("2"));
		assertEquals(4, dao.getNoOfPages("1"));
		assertEquals("Any comments?", dao.getQuestionById("8").getName());
		assertEquals(2, dao.getPageForQuestionId("5").getQuestions().get(0).getOptions().size());
		dao.close();
		// Image files for the survey and its first page are saved under the app's files directory,
		// in "data".
		assertTrue(new File(context().getFilesDir(), "data/survey1.png").isFile());
		assertTrue(new File(context().getFilesDir(), "data/page1.png").isFile());
	}

	private static void assertAnswerSent(String id) {
		// The first answer the server received has the prepared id, and the store then lists it as
		// submitted with nothing left in the outbox.
		assertEquals(id, server.getAnswers().get(0)[0]);
		assertEquals("Asha", server.getAnswerQuestions().get(0)[1]);
		SurveyDao dao = dao();
		assertEquals(id, dao.getSubmittedAnswers("1").get(0).getId());
		assertTrue(dao.getOutboxAnswers("1").isEmpty());
		dao.close();
	}

	private static void confirm() {
		// Presses OK on the latest alert, then idles so the work it starts can finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void refreshPullsNewAndChangedItemsRemovesDeletedOnesAndReloadsTheList() {
		SurveyDao dao = dao();
		// Survey 1 is stored under an older name, while survey 7 and option 999 are missing from
		// the server's data. The refresh must therefore rename the first and remove the other two.
		dao.createSurvey("1", "Old name", "PUBLISH", "0", "", "", "", "4");
		dao.createSurvey("7", "Withdrawn survey", "PUBLISH", "1", "", "", "", "0");
		dao.createOption("999", "Withdrawn option", "", "1", "", "", "", "5", "0");
		dao.close();

		SurveyListActivity list = open(SurveyListActivity.class);
		click(list, R.id.refresh);
		// Refresh reopens the survey list, which then shows one row even though two surveys are
		// stored.
		SurveyListActivity reloaded = follow(list, SurveyListActivity.class);

		ListView rows = (ListView) reloaded.findViewById(R.id.surveylistview);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Health survey", ((RowItem) rows.getAdapter().getItem(0)).getHeading1());
		assertSurveysStored();
		dao = dao();
		assertNull(dao.getSurveyById("7"));
		for (Option option : dao.getPageForQuestionId("5").getQuestions().get(0).getOptions()) {
			assertTrue(!"999".equals(option.getId()));
		}
		dao.close();
	}

	@Test
	public void settingsQuestionSyncPullsSurveysAndTellsHowMany() {
		List<Runnable> running = new ArrayList<Runnable>();
		// Background tasks are collected here instead of run, so the test decides when the sync
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(running::add);
		SettingListActivity settings = open(SettingListActivity.class,
				new Intent(context(), SettingListActivity.class).putExtra("headerName", "Settings"));
		tapRow(settings, R.id.settinglistview, 0);
		confirm();
		// Asked again while the first sync runs: no second sync starts.
		tapRow(settings, R.id.settinglistview, 0);
		confirm();
		// The second request, made while the first is pending, adds no task.
		assertEquals(1, running.size());
		running.get(0).run();
		idle();
		// The message ends with the number of surveys pulled, two here.
		assertEquals(context().getString(R.string.totalSurveys) + 2, alertMessage());
		assertSurveysStored();
	}

	@Test
	public void settingsAnswerSyncSendsReadyAnswersAndMarksThemSent() {
		String id = readyAnswer();
		SettingListActivity settings = open(SettingListActivity.class,
				new Intent(context(), SettingListActivity.class).putExtra("headerName", "Settings"));
		tapRow(settings, R.id.settinglistview, 1);
		confirm();
		// The message ends with the number of answers sent, one here.
		assertEquals(context().getString(R.string.noOfAnsTOServer) + 1, alertMessage());
		assertAnswerSent(id);
	}

	@Test
	public void settingsSyncOfflineShowsAlert() {
		readyAnswer();
		SettingListActivity settings = open(SettingListActivity.class,
				new Intent(context(), SettingListActivity.class).putExtra("headerName", "Settings"));
		// Going offline after the screen has opened means the connection check happens when the
		// row is tapped.
		goOffline();
		tapRow(settings, R.id.settinglistview, 1);
		assertEquals(context().getString(R.string.noInternetConnection), alertMessage());
		// Nothing was sent while offline.
		assertTrue(server.getAnswers().isEmpty());
	}

	@Test
	public void alarmReceiversPullSurveysAndPushReadyAnswers() {
		// Each receiver is called directly with an empty intent, as the alarm would call it.
		new QuestionAlarmReceiver().onReceive(context(), new Intent());
		assertSurveysStored();

		String id = readyAnswer();
		new AnswerAlarmReceiver().onReceive(context(), new Intent());
		assertAnswerSent(id);
	}
}
