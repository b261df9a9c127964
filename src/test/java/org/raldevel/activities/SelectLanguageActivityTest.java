/*
 * Opens the language screen with an empty "activity" extra and checks that it refuses to go on
 * without a choice. Once a language is chosen, it must store that choice, change the default
 * locale, and open the login screen, or the survey list when the user is already logged in.
 */
package org.raldevel.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;

/**
 * Choosing the language.
 */
public class SelectLanguageActivityTest extends AppTestSupport {

	private static SelectLanguageActivity openLanguageScreen() {
		return open(SelectLanguageActivity.class,
				new Intent(context(), SelectLanguageActivity.class).putExtra("activity", ""));
	}

	@Test
	public void noChoiceToastsThenHindiIsStoredAndTheLoginScreenIsInHindi() {
		SelectLanguageActivity screen = openLanguageScreen();
		click(screen, R.id.submit_button);
		// Submitting with no radio button checked only shows this toast.
		assertEquals(context().getString(R.string.chooseLanguage), toast());

		click(screen, R.id.radio_hindi);
		click(screen, R.id.submit_button);
		// The stored value is the language's own name, and the login screen's strings are then
		// read from the Hindi resources.
		assertEquals("हिन्दी", context().getSharedPreferences("language", 0).getString("selectedLanguage", ""));
		assertEquals("hi", Locale.getDefault().getLanguage());
		SignUpLoginActivity login = follow(screen, SignUpLoginActivity.class);
		assertEquals("लॉग इन", login.getString(R.string.login));
		assertEquals("सर्वेक्षण", ((TextView) login.findViewById(R.id.headerText)).getText().toString());
	}

	@Test
	public void englishOpensTheSurveyListWhenLoggedIn() {
		// Marks the user as logged in, which sends the screen to the survey list instead of the
		// login screen.
		context().getSharedPreferences("LOGIN", 0).edit().putBoolean("hasLoggedIn", true).commit();
		SelectLanguageActivity screen = openLanguageScreen();
		click(screen, R.id.radio_english);
		click(screen, R.id.submit_button);
		assertEquals("en", Locale.getDefault().getLanguage());
		follow(screen, SurveyListActivity.class);
	}
}
