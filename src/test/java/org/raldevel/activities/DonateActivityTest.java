/*
 * Tests the donation form reached through drawer item 5. Submit is refused with a toast until
 * every field is filled, then until a date is picked, then until the email is accepted; after that
 * SurveyServer records the donation. A submit made on a screen that is turned while the request
 * runs is still stored.
 */
package org.raldevel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import org.junit.Test;
import org.raldevel.AppTestSupport;
import org.raldevel.R;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drawer's "Donate" and its form.
 */
public class DonateActivityTest extends AppTestSupport {

	private static void fill(DonateActivity donate, String email) {
		int[] fields = {R.id.rupees, R.id.name, R.id.address, R.id.city, R.id.state, R.id.pincode,
				R.id.country, R.id.telephoneNumber, R.id.transferId};
		for (int field : fields) {
			// Every field gets "500", the amount included, and the donateAmount check further down
			// relies on that.
			type(donate, field, "500");
		}
		type(donate, R.id.emailId, email);
	}

	private static void pickDate(DonateActivity donate) {
		// Dispatches a touch-up on the date button to open the picker, then accepts the picker's
		// preset date.
		donate.findViewById(R.id.dateButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void donationFormChecksFieldsDateAndEmailThenServerStoresIt() {
		SurveyListActivity list = open(SurveyListActivity.class);
		clickDrawerItem(list, 5);
		DonateActivity donate = follow(list, DonateActivity.class);
		((ViewPager) donate.findViewById(R.id.donatePager)).setCurrentItem(1);

		click(donate, R.id.submit);
		assertEquals(context().getString(R.string.fillAll), toast());
		// "asha@example" gets past the empty-field check but is rejected with enterEmail once a
		// date has been picked.
		fill(donate, "asha@example");
		click(donate, R.id.submit);
		assertEquals(context().getString(R.string.chooseDonationDate), toast());

		pickDate(donate);
		click(donate, R.id.submit);
		assertEquals(context().getString(R.string.enterEmail), toast());

		type(donate, R.id.emailId, "asha@example.org");
		click(donate, R.id.submit);
		assertEquals(context().getString(R.string.successfulDonate), toast());
		assertEquals(1, server.getDonations().size());
		assertEquals(500, server.getDonations().get(0).get("donateAmount").getAsInt());
		// Only the shape two digits, two digits, four digits is checked, because the picked date
		// is the picker's preset.
		assertTrue(server.getDonations().get(0).get("donationDate").getAsString().matches("\\d\\d/\\d\\d/\\d{4}"));

		// Turned while the request runs: the donation is stored, and the old screen is not told.
		rotateDuringRequest(DonateActivity.class, turned -> {
			fill(turned, "asha@example.org");
			pickDate(turned);
			click(turned, R.id.submit);
		});
		// The count rises from 1 to 2, which shows the request finished after the turn.
		assertEquals(2, server.getDonations().size());
	}
}
