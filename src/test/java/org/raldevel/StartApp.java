package org.raldevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (see README): starts the server stand-in and the app from its launcher
 * activity, follows the screens it opens and prints each one's class and visible texts, until a
 * screen waits for the user.
 */
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws ClassNotFoundException {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// Stops at the first screen that starts no other activity.
		while (intent != null) {
			// Only Activity subclasses pass asSubclass; any other class fails here.
			Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			System.out.println("== " + screen.getClass().getSimpleName());
			printTexts(screen.getWindow().getDecorView());
			// toast() gives the latest toast of the whole run, so one toast is printed again under
			// later screens.
			if (toast() != null) {
				System.out.println("   toast: " + toast());
			}
			intent = shadowOf(screen).getNextStartedActivity();
		}
		System.out.println("== waiting for the user");
	}

	private static void printTexts(View view) {
		// isShown skips texts in hidden views or hidden parents; empty texts are skipped too.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
