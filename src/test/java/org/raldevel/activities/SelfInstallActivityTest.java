/*
 * Starts the launcher screen against the test server and checks where it goes. With no stored
 * language it opens the language screen; otherwise the stored login flag decides between the login
 * screen and the survey list. A server version that differs from the app's shows an update prompt
 * whose OK opens the app's store page. With no connection the launcher shows a toast and finishes.
 */
package org.raldevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher checks the server's version and opens the next screen.
 */
public class SelfInstallActivityTest extends AppTestSupport {

	@Test
	public void sameVersionOpensLanguageScreenWhenNoneChosen() {
		follow(open(SelfInstallActivity.class), SelectLanguageActivity.class);
	}

	@Test
	public void sameVersionOpensLoginScreenOrSurveyListOnceLanguageChosen() {
		context().getSharedPreferences("language", 0).edit().putString("selectedLanguage", "English").commit();
		follow(open(SelfInstallActivity.class), SignUpLoginActivity.class);

		context().getSharedPreferences("LOGIN", 0).edit().putBoolean("hasLoggedIn", true).commit();
		follow(open(SelfInstallActivity.class), SurveyListActivity.class);
	}

	@Test
	public void otherVersionPromptsForUpdateAndOkOpensStorePage() {
		// A version different from the one the server reports by default, so the launcher shows
		// the update prompt.
		server.setVersion("2.0");
		SelfInstallActivity start = open(SelfInstallActivity.class);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the click's work finish before the started activity is read.
		idle();
		Intent store = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link names the app's package.
		assertEquals("market://details?id=org.raldevel", store.getDataString());
	}

	@Test
	public void offlineShowsToastAndCloses() {
		goOffline();
		SelfInstallActivity start = open(SelfInstallActivity.class);
		assertEquals(context().getString(R.string.noInternetConnection), toast());
		assertTrue(start.isFinishing());
	}
}
