/*
 * Drives the login screen's three forms against the test server: sign-up on the pager's second
 * page, log-in, and the forgot-password dialog. Each form is checked for its local refusals, which
 * appear as toasts or field errors before any request, and for the server's answer. A successful
 * sign-up or log-in is proven by a later log-in that reaches the survey list. Each form is also
 * submitted on a screen turned while its request runs.
 */
package org.raldevel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.raldevel.activities.SignUpLoginActivity;
import org.raldevel.activities.SurveyListActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sign up, log in and forgot password, on the login screen.
 */
public class LoginScreenTest extends AppTestSupport {

	/**
	 * Fills all six sign-up fields; tests then change single fields to make one check fail.
	 */
	private static void fillSignUp(SignUpLoginActivity screen, String email) {
		type(screen, R.id.signUpName, "Ravi Kumar");
		type(screen, R.id.signUpEmail, email);
		type(screen, R.id.signUpMobile, "9123456780");
		type(screen, R.id.signUpDesignation, "Teacher");
		type(screen, R.id.signUpInterest, "Education");
		type(screen, R.id.signUpPassword, "ravi123");
	}

	@Test
	public void signUpCreatesAnAccountThatCanLogIn() {
		SignUpLoginActivity screen = open(SignUpLoginActivity.class);
		((ViewPager) screen.findViewById(R.id.loginPager)).setCurrentItem(1);
		fillSignUp(screen, "ravi@example.org");
		click(screen, R.id.signUpButton);
		assertEquals("Account created, please log in", toast());
		// Success moves the pager back to the login page.
		assertEquals(0, ((ViewPager) screen.findViewById(R.id.loginPager)).getCurrentItem());

		follow(logIn("ravi@example.org", "ravi123"), SurveyListActivity.class);

		// Turned while the request runs: the account is made, and the old screen is not told.
		rotateDuringRequest(SignUpLoginActivity.class, turned -> {
			fillSignUp(turned, "meena@example.org");
			click(turned, R.id.signUpButton);
		});
		// Logging in with the second address proves the account made on the turned screen exists.
		follow(logIn("meena@example.org", "ravi123"), SurveyListActivity.class);
	}

	@Test
	public void signUpRefusesEmptyFieldBadEmailAndKnownEmail() {
		SignUpLoginActivity screen = open(SignUpLoginActivity.class);
		fillSignUp(screen, "ravi@example.org");
		// Only the designation is empty, so the check for any empty field fails first.
		type(screen, R.id.signUpDesignation, "");
		click(screen, R.id.signUpButton);
		assertEquals(context().getString(R.string.fillAll), toast());

		// This address is refused as invalid before any request is made.
		fillSignUp(screen, "ravi@example");
		click(screen, R.id.signUpButton);
		assertEquals(context().getString(R.string.enterValidMail), toast());

		fillSignUp(screen, "asha@example.org");
		click(screen, R.id.signUpButton);
		// The local checks pass, so this message comes from the server.
		assertEquals("Email already registered", toast());
	}

	@Test
	public void rightPasswordStoresTheSessionAndOpensSurveyList() {
		SignUpLoginActivity screen = logIn("asha@example.org", "secret1");
		assertEquals(context().getString(R.string.loginSuccess), toast());
		SharedPreferences login = context().getSharedPreferences("LOGIN", 0);
		// The session is kept in the LOGIN preferences as a token, the role, the user name and the
		// logged-in flag.
		assertFalse(login.getString("token", "").isEmpty());
		assertEquals("SURVEYOR", login.getString("role", ""));
		assertEquals("asha@example.org", login.getString("userName", ""));
		assertTrue(login.getBoolean("hasLoggedIn", false));
		follow(screen, SurveyListActivity.class);

		// Turned while the request runs: the old screen is not told.
		rotateDuringRequest(SignUpLoginActivity.class, turned -> {
			type(turned, R.id.email_field, "asha@example.org");
			type(turned, R.id.password_field, "secret1");
			click(turned, R.id.login_button);
		});
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndNoConnection() {
		logIn("", "secret1");
		assertEquals(context().getString(R.string.enterEmail), toast());
		logIn("asha@example.org", "");
		assertEquals(context().getString(R.string.enterPassword), toast());

		SignUpLoginActivity screen = logIn("asha@example.org", "wrong");
		assertEquals(context().getString(R.string.invalidRequest), toast());
		// A refused log-in starts no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());

		goOffline();
		// Offline, the failure is shown in an alert dialog instead of a toast.
		logIn("asha@example.org", "secret1");
		assertEquals(context().getString(R.string.noInternetConnection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void forgotPasswordChecksTheEmailThenShowsServerMessageAndCloses() {
		SignUpLoginActivity screen = open(SignUpLoginActivity.class);
		click(screen, R.id.forgotPassword);
		// The dialog is found by its fragment tag.
		ForgotPasswordDialog dialog = (ForgotPasswordDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		View view = dialog.getView();

		((EditText) view.findViewById(R.id.email_field)).setText("asha@");
		view.findViewById(R.id.submit_button).performClick();
		// Idling lets the click's work run before the result is read.
		idle();
		assertEquals(context().getString(R.string.enterValidMail),
				((TextInputLayout) view.findViewById(R.id.emailInputLayout)).getError());

		((EditText) view.findViewById(R.id.email_field)).setText("asha@example.org");
		view.findViewById(R.id.submit_button).performClick();
		idle();
		assertEquals("A new password has been sent to asha@example.org", toast());
		// The dialog is dismissed once the server answers.
		assertNull(screen.getSupportFragmentManager().findFragmentByTag("dialog"));

		// Turned while the request runs: the old dialog is not told.
		rotateDuringRequest(SignUpLoginActivity.class, turned -> {
			click(turned, R.id.forgotPassword);
			View form = turned.getSupportFragmentManager().findFragmentByTag("dialog").getView();
			((EditText) form.findViewById(R.id.email_field)).setText("asha@example.org");
			form.findViewById(R.id.submit_button).performClick();
		});
	}
}
