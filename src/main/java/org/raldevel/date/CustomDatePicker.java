/*
 * Shows a date as the text of a single button; a tap opens a dialog holding a DatePicker1 seeded
 * from the date field, and its OK button stores the chosen day in date and writes it to the button
 * in the device's short date format. getValue turns the button text back into a Date, choosing the
 * field order from the system date-format setting, and returns "" when parsing fails. The button
 * text is therefore what callers read, while date only decides where the dialog opens. The hidden,
 * editable and validation-error flags are only stored and returned here.
 */
package org.raldevel.date;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.raldevel.R;

public class CustomDatePicker extends LinearLayout {

	private Button button;
	/**
	 * Day the dialog opens on; null, as after the first and third constructors, makes DatePicker1
	 * open on today. Only the second constructor and the dialog's OK button assign it.
	 */
	private Date date;
	private boolean isHidden;
	private boolean isEditable;
	private boolean showValidationError;
	
	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public boolean isShowValidationError() {
		return showValidationError;
	}

	public void setShowValidationError(boolean showValidationError) {
		this.showValidationError = showValidationError;
	}

	public CustomDatePicker(final Context context) {
		super(context);

		button = new Button(context);
		button.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 40.0f));

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showDateTimeDialog(context);

			}
		});

		addView(button);

	}

	/**
	 * Same as the first constructor plus a grey background and padding; a non-null passedDate is
	 * copied, so later changes to the caller's object do not reach this picker, and it is shown as
	 * button text.
	 */
	public CustomDatePicker(final Context context, Date passedDate) {
		super(context);

		setBackgroundColor(Color.rgb(235, 235, 235));
	    setPadding(10, 0, 10, 0);
		
		button = new Button(context);
		button.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 40.0f));

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showDateTimeDialog(context);

			}
		});

		if (passedDate != null) {
			date = new Date(passedDate.getTime());
			// Formats with the user's locale and date-order setting, the same formatter the OK
			// button uses later.
			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);

			String compDate = dateFormat.format(passedDate);

			button.setText(compDate);
		}

		addView(button);

	}

	/**
	 * Layout-inflated variant. The button fills both directions and uses a custom background, and
	 * date starts null.
	 */
	public CustomDatePicker(final Context context, AttributeSet attr) {
		super(context, attr);

		button = new Button(context);
		button.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 40.0f));

		Drawable d = getResources().getDrawable(
				R.drawable.t_input_bck1);

		button.setBackgroundDrawable(d);

		button.setTextSize(28);

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showDateTimeDialog(context);

			}
		});

		addView(button);

	}

	private void showDateTimeDialog(final Context context) {
		// Create the dialog

		final Dialog mDateTimeDialog = new Dialog(context);
		// Inflate the root layout
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.date_dialog, null);
		// Grab widget instance
		final DatePicker1 mDateTimePicker = (DatePicker1) mDateTimeDialogView
				.findViewById(R.id.DatePicker1);

		// DatePicker1.setDate also registers it as the picker's listener, which is what lets later
		// picker changes reach the values read below.
		mDateTimePicker.setDate(date);

		// Update the button text when the "OK" button is clicked
		mDateTimeDialogView.findViewById(R.id.SetDate)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDateTimePicker.clearFocus();

						int iDate = mDateTimePicker.get(Calendar.DATE);

						int iMonth = mDateTimePicker.get(Calendar.MONTH);

						// Date.setYear counts from 1900, so a picked year of 2000 is stored as
						// 100.
						int iYear = mDateTimePicker.get(Calendar.YEAR) - 1900;

						Date dates = new Date();

						// Only day, month and year are set, the day last and from the 1st, so no
						// day rolls over into the next month. The time of day stays as now, and
						// date keeps this choice for the next opening.
						dates.setDate(1);

						dates.setMonth(iMonth);

						dates.setYear(iYear);

						dates.setDate(iDate);
						date = dates;
						
						TimeZone tz = TimeZone.getDefault();
						
						DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
						dateFormat.setTimeZone(tz);

						String compDate = dateFormat.format(dates);

						button.setText(compDate);

						mDateTimeDialog.dismiss();
					}
				});
		// Cancel the dialog when the "Cancel" button is clicked
		mDateTimeDialogView.findViewById(R.id.CancelDialog2)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDateTimeDialog.cancel();
					}
				});

		// Reset Date and Time pickers when the "Reset" button is clicked
		mDateTimeDialogView.findViewById(R.id.ResetDate)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDateTimePicker.reset();
					}
				});

		// Must come before setContentView; requesting a window feature after content is added
		// makes the framework throw.
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDateTimeDialog.setContentView(mDateTimeDialogView);
		// Display the dialog
		mDateTimeDialog.show();
	}

	/**
	 * Returns a Date, or the empty string "" on failure, so callers have to check the type. A "-"
	 * in the system format is replaced by "/", so the setting yyyy-MM-dd is matched,
	 * case-insensitively, as yyyy/mm/dd and parsed year first.
	 */
	public Object getValue() {
		ContentResolver cv = getContext().getContentResolver();
		String mDefaultFormat = Settings.System.getString(cv, Settings.System.DATE_FORMAT);
		
		Object o = "";
		
		// The literal text "null" is treated like an absent setting.
		if((mDefaultFormat != null) && (!mDefaultFormat.equals("")) && !mDefaultFormat.equals("null")){		
		String dateFormat1 = mDefaultFormat.replace("-","/");
		
		try {
			if(dateFormat1.equalsIgnoreCase("dd/mm/yyyy")){
				o = DateUtils.getDateFromDayFirst(button.getText().toString());
			} else if(dateFormat1.equalsIgnoreCase("yyyy/mm/dd")){
				o = DateUtils.getDateFromYearFirst(button.getText().toString());
			} else if(dateFormat1.equalsIgnoreCase("mm/dd/yyyy")){
				o = DateUtils.getDateFromMonthFirst(button.getText().toString());
			} else{
				// Fallback for any other system format. It uses the deprecated Date(String)
				// parser, whose IllegalArgumentException leaves "" as for any other bad text.
				o = new Date(button.getText().toString());
			}
		} catch (ParseException e) {
		} catch (IllegalArgumentException e) {
		}
    } else {	
		// With no usable setting, month-first order is assumed; empty or unparseable text returns
		// "".
		try {
			o = DateUtils.getDateFromMonthFirst(button.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			o = "";
		}
    }
		
		return o;
	}

	public String getDate() {
		return button.getText().toString();
	}

	public void dateChangedListener(TextWatcher watcher) {
		button.addTextChangedListener(watcher);
	}

	/**
	 * The id goes on the inner button, not on this layout, so a lookup by that id returns the
	 * Button.
	 */
	public void setId(int id) {
		button.setId(id);
	}

	/**
	 * Changes only the text, not date, so the dialog still opens on the old day, while getValue
	 * parses this text and any added text watcher fires.
	 */
	public void setInitialDate(String initialDate) {

		button.setText(initialDate);
	}

}
