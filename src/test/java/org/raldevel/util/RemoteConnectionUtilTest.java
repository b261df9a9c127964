package org.raldevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.raldevel.activities.SignUpLoginActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The client rule the sync jobs rest on: null on a failure, told to the user only when asked.
 */
public class RemoteConnectionUtilTest extends AppTestSupport {

	@Test
	public void failedRequestReturnsNullAndAlertsOnlyWhenAsked() {
		Activity activity = open(SignUpLoginActivity.class);
		String url = context().getString(R.string.questionurl) + "/missing";
		assertNull(RemoteConnectionUtil.makeHttpUrlConnection(url, "{}"));
		assertNull(RemoteConnectionUtil.getQuestions(url, "B01", activity, false, "{}"));
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		assertNull(RemoteConnectionUtil.getQuestions(url, "B01", activity, true, "{}"));
		idle();
		assertEquals(context().getString(R.string.tryAgainAfter),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
