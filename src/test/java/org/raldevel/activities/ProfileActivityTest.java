/*
 * Drives the profile screen through the survey list's drawer after a real log-in against the test
 * server, then checks the fields it shows and the password-change form. Both tests start from
 * openProfileFromDrawer, so each begins logged in as the same account. The password test proves a
 * change took effect only by logging in again with the new password, first directly and then after
 * a change started on a screen turned mid-request.
 */
package org.raldevel.activities;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;

/**
 * The drawer's "My profile", and changing the password on its second tab.
 */
public class ProfileActivityTest extends AppTestSupport {

	/**
	 * The profileSuccess toast is checked before following to ProfileActivity, so the profile must
	 * have been fetched before the screen opens.
	 */
	private static ProfileActivity openProfileFromDrawer() {
		SurveyListActivity list = follow(logIn("asha@example.org", "secret1"), SurveyListActivity.class);
		clickDrawerItem(list, 4);
		assertEquals(context().getString(R.string.profileSuccess), toast());
		return follow(list, ProfileActivity.class);
	}

	@Test
	public void drawerMyProfileFetchesTheProfileAndShowsIt() {
		ProfileActivity profile = openProfileFromDrawer();
		assertEquals("Asha Verma", ((TextView) profile.findViewById(R.id.name)).getText().toString());
		assertEquals("9876543210", ((TextView) profile.findViewById(R.id.mobile)).getText().toString());
		assertEquals("Surveyor", ((TextView) profile.findViewById(R.id.designation)).getText().toString());
	}

	@Test
	public void changePasswordChecksFieldsAndOldPasswordThenStoresTheNewOne() {
		ProfileActivity profile = openProfileFromDrawer();
		// Checks run in a fixed order: an empty old password is reported before an empty new one,
		// and a mismatch shows on the confirm field's layout rather than as a toast.
		click(profile, R.id.changePassword);
		assertEquals(context().getString(R.string.enterOldPassword), toast());
		type(profile, R.id.oldPassword, "secret1");
		click(profile, R.id.changePassword);
		assertEquals(context().getString(R.string.enterNewPassword), toast());
		type(profile, R.id.newPassword, "secret2");
		type(profile, R.id.confirmPassword, "secret3");
		click(profile, R.id.changePassword);
		assertEquals(context().getString(R.string.passwordMismatch),
				((TextInputLayout) profile.findViewById(R.id.confirm_password_input_layout)).getError());

		type(profile, R.id.confirmPassword, "secret2");
		// The form is otherwise valid here, so this message comes from the server's check of the
		// old password.
		type(profile, R.id.oldPassword, "wrong");
		click(profile, R.id.changePassword);
		assertEquals("Old password is wrong", toast());

		type(profile, R.id.oldPassword, "secret1");
		click(profile, R.id.changePassword);
		assertEquals("Password changed", toast());
		// Logging in with the new password proves the server stored it.
		follow(logIn("asha@example.org", "secret2"), SurveyListActivity.class);

		// Turned while the request runs: the password is changed, and the old screen is not told.
		rotateDuringRequest(ProfileActivity.class, turned -> {
			type(turned, R.id.oldPassword, "secret2");
			type(turned, R.id.newPassword, "secret3");
			type(turned, R.id.confirmPassword, "secret3");
			click(turned, R.id.changePassword);
		});
		// Succeeds only if the change made on the turned screen reached the server.
		follow(logIn("asha@example.org", "secret3"), SurveyListActivity.class);
	}
}
