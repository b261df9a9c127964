package org.raldevel.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import java.util.Calendar;
import java.util.Date;

import org.raldevel.R;

/**
 * Wraps a platform DatePicker inside a ViewSwitcher. mCalendar tracks the picked date, and its
 * hour and minute stay as at construction.
 */
public class DatePicker1 extends RelativeLayout implements View.OnClickListener ,
		android.widget.DatePicker.OnDateChangedListener {

	private DatePicker datePicker;

	private Calendar mCalendar;
	private ViewSwitcher viewSwitcher;

	public DatePicker1(Context context) {
		this(context, null);
	}

	public DatePicker1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DatePicker1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflate the root view and add it to this compound view group
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.select_date_picker, this, true);

		// default calendar
		final LinearLayout datePickerView = (LinearLayout) inflater.inflate(
				R.layout.datepicker, null);

		mCalendar = Calendar.getInstance();

		viewSwitcher = (ViewSwitcher) findViewById(R.id.DatePickerVS2);

		datePicker = (DatePicker) datePickerView.findViewById(R.id.DatePicker);

		// Index 0 makes the calendar view the first child, so it is the one the switcher shows
		// initially.
		viewSwitcher.addView(datePickerView, 0);

	}

	/**
	 * This runs only after a setDate call registers this object as listener through init. Until
	 * then, get() returns the construction-time date, or the date setDate(Date) shows.
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// We need to pass the user's time value, otherwise every other time
		// value would be set to 0

		mCalendar.set(year, monthOfYear, dayOfMonth,
				mCalendar.get(Calendar.HOUR_OF_DAY),
				mCalendar.get(Calendar.MINUTE));
	}

	public void onClick(View v) {
		v.setEnabled(isSaveEnabled());
	}

	/**
	 * Reads from mCalendar rather than from the picker widget, so the value reflects only the date
	 * setDate(Date) shows and changes reported through onDateChanged.
	 */
	public int get(int field) {

		return mCalendar.get(field);
	}

	/**
	 * Moves the widget to today, which fires onDateChanged and so also updates mCalendar.
	 */
	public void reset() {
		// Reset all the pickers to now
		Calendar c = Calendar.getInstance();
		updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH));

	}

	public long getDateTimeMillis() {
		return mCalendar.getTimeInMillis();
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		datePicker.updateDate(year, monthOfYear, dayOfMonth);

	}

	/**
	 * Expects "dd/MM/yyyy" text. For "05/03/2024" it passes year 2024, month index 2 and day 5. An
	 * empty string uses today.
	 */
	public void setDate(String dateString) {
		try {
			if (dateString.equals("")) {

				Date currentDate = new Date();
				String strDate = DateUtils.getStringFromDate(currentDate);
				String[] date = strDate.split("/");
				String year = date[2];
				String month = date[1];
				int monthdp = Integer.parseInt(month) - 1;
				String day = date[0];
				datePicker.init(Integer.parseInt(year), monthdp, Integer
								.parseInt(day), this);
			} else {
				// Text with fewer than three parts throws ArrayIndexOutOfBoundsException, and that
				// is not the exception caught below.
				String[] date = dateString.split("/");
				String year = date[2];
				String month = date[1];
				int monthdp = Integer.parseInt(month) - 1;
				String day = date[0];
				datePicker.init(Integer.parseInt(year), monthdp, Integer
								.parseInt(day), this);
			}
		} catch (StringIndexOutOfBoundsException e){
		}

	}

	@SuppressWarnings("deprecation")
	public void setDate(Date date) {
		try {
			if (date == null) {

				Date date1 = new Date();
				// Converts the Date's 1900-based year back to a full year.
				int year = date1.getYear() + 1900;
				int month = date1.getMonth();
				int day = date1.getDate();
				datePicker.init(year, month, day, this);
				mCalendar.set(year, month, day);
			} else {
				int year = date.getYear() + 1900;
				int month = date.getMonth();
				int day = date.getDate();
				datePicker.init(year, month, day, this);
				mCalendar.set(year, month, day);
			}
		}
		catch (StringIndexOutOfBoundsException e){
		}

	}
}
