/*
 * Base class for the Robolectric tests. Before each test it starts one shared SurveyServer on port
 * 8086 from stubs/server (only the first time), resets it, and makes AsyncTask work run at once.
 * The helpers open activities and follow the intents they start, drive views (typing, clicks, list
 * taps, option choices, dialog confirmation, drawer items) and read results from toasts, the
 * server and the answer tables. storeSurvey seeds a four-page survey, and startSurvey opens it on
 * the question screen. Most helpers idle the main looper afterwards, so posted work and AsyncTask
 * results are delivered before the assertions run.
 */
package org.raldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.raldevel.activities.QuestionListActivity;
import org.raldevel.activities.SignUpLoginActivity;
import org.raldevel.activities.SurveyListActivity;
import org.raldevel.dao.SurveyDao;
import org.raldevel.database.DatabaseHelper;
import org.raldevel.server.SurveyServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric against the server stand-in in stubs/server, freshly seeded for
 * every test. AsyncTask work runs at once on the calling thread; its result comes with idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * Static, so it outlives each test instance and one server serves the whole JVM run; the null
	 * check in startServer starts it only once.
	 */
	protected static SurveyServer server;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			server = SurveyServer.start(8086, new File("stubs/server"));
		}
		// Reset runs before every test, so state stored by one test does not reach the next.
		server.reset();
		// Runs each AsyncTask's background work synchronously on the calling thread;
		// rotateDuringRequest replaces this for a while and then restores it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		// Runs every task already due on the paused main looper, such as AsyncTask results and
		// Handler posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void goOffline() {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, RemoteConnectionUtil.checkConnection returns false.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and its first layout before it is
		// returned.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(context(), type));
	}

	/**
	 * Opens the activity that from started last, which must be of the expected type.
	 */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity also removes the intent from the queue, so a second call sees the
		// next started activity, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	/**
	 * Opens the screen, lets act start a request there, turns the device while the request runs,
	 * then lets the request finish.
	 */
	protected static <T extends Activity> void rotateDuringRequest(Class<T> type, Consumer<T> act) {
		List<Runnable> running = new ArrayList<Runnable>();
		// Queues AsyncTask work instead of running it, so the request is still pending when
		// recreate tears down the first activity.
		ShadowPausedAsyncTask.overrideExecutor(running::add);
		ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(context(), type)).setup();
		idle();
		act.accept(controller.get());
		// recreate destroys the activity and builds a new instance, as a configuration change
		// does.
		controller.recreate();
		// Synchronous execution is restored first, so any AsyncTask started by the queued work
		// runs at once; the queued requests then finish after the original activity is gone.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable request : running) {
			request.run();
		}
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Taps a row of a double-tap list once and waits out the double-tap timeout.
	 */
	protected static void tapRow(Activity activity, int listId, int position) {
		((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
		// Idling one second of fake time lets the delayed single-tap handling run; a plain idle
		// would leave it pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected static SignUpLoginActivity logIn(String email, String password) {
		SignUpLoginActivity login = open(SignUpLoginActivity.class);
		type(login, R.id.email_field, email);
		type(login, R.id.password_field, password);
		click(login, R.id.login_button);
		return login;
	}

	/**
	 * Stores survey 1 with SurveyDao: page 1 holds a compulsory text, a number of at most 3
	 * digits, a date and a message; page 2 (horizontal) a single choice whose "Yes" goes to the
	 * next page and "No" links to question 8 on page 4, and a multiple choice; page 3 a single
	 * choice whose "Stop here" truncates; page 4, the last, a text and a single choice that
	 * submits.
	 */
	protected static void storeSurvey() {
		SurveyDao dao = new SurveyDao(context());
		dao.open();
		dao.createSurvey("1", "Health survey", "PUBLISH", "1", "", "", "", "4");
		dao.createPage("1", "About you", "1", "true", "1", "1", "VERTICAL", "4", "0", "0", "1", "", "false");
		dao.createPage("2", "Habits", "2", "true", "1", "1", "HORIZONTAL", "2", "0", "0", "1", "", "false");
		dao.createPage("3", "Continue", "3", "true", "1", "1", "VERTICAL", "1", "0", "0", "1", "", "false");
		dao.createPage("4", "Finish", "4", "true", "1", "1", "VERTICAL", "2", "0", "0", "1", "", "true");
		String[][] questions = {{"1", "Your name", "TRUE", "TEXT", "TEXT", "1", ""}, {"2", "Your age", "FALSE", "TEXT", "NUMBER", "1", "3"},
				{"3", "Date of visit", "FALSE", "TEXT", "DATE", "1", ""}, {"4", "Please answer honestly", "FALSE", "MESSAGE", "", "1", ""},
				{"5", "Do you smoke?", "FALSE", "SINGLE_CHOICE", "", "2", ""}, {"6", "Symptoms", "FALSE", "MULTIPLE_CHOICE", "", "2", ""},
				{"7", "Continue the survey?", "FALSE", "SINGLE_CHOICE", "", "3", ""}, {"8", "Any comments?", "FALSE", "TEXT", "TEXT", "4", ""},
				{"9", "Submit now?", "FALSE", "SINGLE_CHOICE", "", "4", ""}};
		for (String[] q : questions) {
			// Each row holds id, text, compulsory flag, type, text field kind, page id and digit
			// limit; the other arguments are the same for every question.
			dao.createQuestion(q[0], q[1], q[2], "1", q[3], q[4], "", "", "", "", q[5], "0", q[0], q[6], "true");
		}
		String[][] options = {{"1", "Yes", "next", "", "5"}, {"2", "No", "link_to_question", "8", "5"}, {"3", "Fever", "", "", "6"},
				{"4", "Cough", "", "", "6"}, {"5", "BP", "", "", "6"}, {"6", "Yes", "next", "", "7"}, {"7", "Stop here", "truncate", "", "7"},
				{"8", "Submit", "submit", "", "9"}};
		for (String[] o : options) {
			// Each row holds id, label, action, related question id and owning question id; only
			// option 2 has a related question, 8.
			dao.createOption(o[0], o[1], o[2], "1", "", "", o[3], o[4], "0");
		}
		dao.close();
	}

	protected static QuestionListActivity startSurvey() {
		storeSurvey();
		SurveyListActivity list = open(SurveyListActivity.class);
		tapRow(list, R.id.surveylistview, 0);
		return follow(list, QuestionListActivity.class);
	}

	protected static View input(QuestionListActivity screen, int question) {
		// Lets 100 ms of delayed main-thread work run, so the list rows exist before they are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt counts the rows currently laid out, so question is a position on screen; the
		// input is the row's second child.
		ViewGroup row = (ViewGroup) ((ListView) screen.findViewById(R.id.questionRows)).getChildAt(question);
		return row.getChildAt(1);
	}

	protected static void choose(QuestionListActivity screen, int question, int option) {
		((ViewGroup) input(screen, question)).getChildAt(option).performClick();
		idle();
	}

	protected static String heading(QuestionListActivity screen) {
		return ((TextView) screen.findViewById(R.id.pageHeading1)).getText().toString();
	}

	protected static void answerFirstPage(QuestionListActivity screen) {
		((EditText) input(screen, 0)).setText("Asha");
		// Question 1 is the only compulsory one on page 1, so filling it is enough for next to
		// move on.
		click(screen, R.id.next);
	}

	/**
	 * The answer stored for a question of the survey's one answer, or null.
	 */
	protected static String storedAnswer(String questionId) {
		// Only the first matching row is read, so with several answers stored the result depends
		// on row order.
		Cursor cursor = new DatabaseHelper(context()).getReadableDatabase()
				.rawQuery("select answer from answer_question where questionId=?", new String[] {questionId});
		String answer = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return answer;
	}

	protected static int answerCount() {
		Cursor cursor = new DatabaseHelper(context()).getReadableDatabase().rawQuery("select _id from answer", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	protected static void sayYes(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test when the newest dialog's title differs, so the wrong confirmation is
		// never clicked.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Taps the navigation drawer's item with this identifier.
	 */
	protected static void clickDrawerItem(Activity activity, int identifier) {
		// Searches the whole window view tree for the drawer's list.
		ListView list = findDrawerList(activity.getWindow().getDecorView());
		for (int position = 0; position < list.getCount(); position++) {
			Object item = list.getItemAtPosition(position);
			if (item instanceof IDrawerItem && ((IDrawerItem) item).getIdentifier() == identifier) {
				list.performItemClick(null, position, position);
				idle();
				return;
			}
		}
		throw new AssertionError("no drawer item " + identifier);
	}

	private static ListView findDrawerList(View view) {
		// A list counts as the drawer when any of its items is an IDrawerItem; empty lists are
		// skipped.
		if (view instanceof ListView && ((ListView) view).getCount() > 0) {
			for (int i = 0; i < ((ListView) view).getCount(); i++) {
				if (((ListView) view).getItemAtPosition(i) instanceof IDrawerItem) {
					return (ListView) view;
				}
			}
		}
		// Depth-first search: the first matching list in child order wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findDrawerList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
