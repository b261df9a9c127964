/*
 * Opens the survey list in its several states and checks its rows, the GPS status control, logout
 * from the drawer and the alarms it schedules. The GPS test feeds a simulated fix through the
 * shadow LocationManager. It then follows that fix into the answer row created when a survey is
 * tapped, and on into the answer sent to the test server. The logout test seeds a survey, an
 * answer and login preferences, and checks that all three are cleared.
 */
package org.raldevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;
import org.raldevel.database.DatabaseHelper;
import org.raldevel.receivers.AnswerAlarmReceiver;
import org.raldevel.receivers.QuestionAlarmReceiver;
import org.raldevel.rowItems.RowItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The survey list, its location fix, logout from its drawer and the alarms it sets.
 */
public class SurveyListActivityTest extends AppTestSupport {

	/**
	 * Adapter of the survey list view, read fresh on each call.
	 */
	private static ListAdapter rows(SurveyListActivity activity) {
		return ((ListView) activity.findViewById(R.id.surveylistview)).getAdapter();
	}

	@Test
	public void showsPlaceholderRowWithoutSurveys() {
		ListAdapter adapter = rows(open(SurveyListActivity.class));
		// With no stored survey the list still has one row, whose heading is the no-feedback text.
		assertEquals(1, adapter.getCount());
		assertEquals(context().getString(R.string.nofeedback), ((RowItem) adapter.getItem(0)).getHeading1());
	}

	@Test
	public void gpsTapShowsTheFixWhichGoesIntoTheChosenSurveysAnswer() {
		// Both permissions are granted first so the screen can read the phone state and ask for
		// location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION);
		storeSurvey();
		SurveyListActivity list = open(SurveyListActivity.class);
		click(list, R.id.gpsStatus);
		// After a second tap while no fix has arrived, the status still reads fetching.
		click(list, R.id.gpsStatus);
		TextView status = (TextView) list.findViewById(R.id.gpsStatus);
		assertEquals(context().getString(R.string.fetchingLocation), status.getText().toString());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.25);
		fix.setLongitude(82.75);
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		idle();
		assertEquals(context().getString(R.string.locationAvailable), status.getText().toString());
		// No listener remains once the fix arrives, so location updates stop after one fix.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		tapRow(list, R.id.surveylistview, 0);
		QuestionListActivity screen = follow(list, QuestionListActivity.class);
		Cursor answer = new DatabaseHelper(context()).getReadableDatabase().rawQuery("select latitude, longitude from answer", null);
		assertTrue(answer.moveToFirst());
		// The fix is stored as text in the answer row created by the tap.
		assertEquals("25.25", answer.getString(0));
		assertEquals("82.75", answer.getString(1));
		answer.close();

		// With a location the submit option asks for confirmation instead of warning.
		answerFirstPage(screen);
		choose(screen, 0, 1);
		choose(screen, 1, 0);
		sayYes("The survey will be submitted now!");
		// The eleventh field of the sent answer carries the latitude.
		assertEquals("25.25", server.getAnswers().get(0)[10]);
	}

	@Test
	public void drawerLogoutClearsSurveysAnswersAndLoginThenOpensLoginScreen() {
		storeSurvey();
		SurveyDao dao = new SurveyDao(context());
		dao.open();
		dao.createAnswer(null, "s1", "1", "Health survey", "ACTIVE", "", "", "t0");
		dao.close();
		SharedPreferences login = context().getSharedPreferences("LOGIN", 0);
		// A stored session for the logout to remove.
		login.edit().putString("token", "t").putString("userName", "asha@example.org").putBoolean("hasLoggedIn", true).commit();

		SurveyListActivity list = open(SurveyListActivity.class);
		clickDrawerItem(list, 7);
		assertEquals(context().getString(R.string.loggedOutSuccess), toast());
		follow(list, SignUpLoginActivity.class);
		dao.open();
		assertTrue(dao.getAllSurveys().isEmpty());
		dao.close();
		assertEquals(0, answerCount());
		// Logout drops the token and clears the logged-in flag.
		assertFalse(login.contains("token"));
		assertFalse(login.getBoolean("hasLoggedIn", false));
	}

	@Test
	public void openingSetsTheTwoRepeatingSyncAlarms() {
		open(SurveyListActivity.class);
		Set<String> receivers = new HashSet<String>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// 30 * 60 * 1000 ms is 1,800,000 ms, so every scheduled alarm repeats every 30
			// minutes.
			assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
			receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		// The set drops repeats, so this checks for two distinct receiver classes, not two alarms.
		assertEquals(2, receivers.size());
		assertTrue(receivers.contains(QuestionAlarmReceiver.class.getName()));
		assertTrue(receivers.contains(AnswerAlarmReceiver.class.getName()));
	}
}
