package org.raldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.raldevel.activities.SignUpLoginActivity;
import org.raldevel.server.SurveyServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric against the server stand-in in stubs/server, freshly seeded for
 * every test. AsyncTask work runs at once on the calling thread; its result comes with idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected static SurveyServer server;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			server = SurveyServer.start(8086, new File("stubs/server"));
		}
		server.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void goOffline() {
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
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
	 * Taps the navigation drawer's item with this identifier.
	 */
	protected static void clickDrawerItem(Activity activity, int identifier) {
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
		if (view instanceof ListView && ((ListView) view).getCount() > 0) {
			for (int i = 0; i < ((ListView) view).getCount(); i++) {
				if (((ListView) view).getItemAtPosition(i) instanceof IDrawerItem) {
					return (ListView) view;
				}
			}
		}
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
