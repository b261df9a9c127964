/*
 * Renders each question as a row holding its text and an input widget chosen by the question type.
 * Every input writes back into the values array passed in by the caller, and getValues returns
 * that same array. When an option with an action is picked, the adapter calls back into
 * QuestionListActivity to go to the next page, submit, truncate or link to another question. In
 * read-only mode the stored answers are loaded from SurveyDao into values while the adapter is
 * built, and every input is disabled.
 */
package org.raldevel.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.raldevel.activities.QuestionListActivity;
import org.raldevel.dao.SurveyDao;
import org.raldevel.date.CustomDatePicker;
import org.raldevel.model.Option;
import org.raldevel.model.Question;
import org.raldevel.util.SecurityUtil;

/**
 * One row per question of a survey page. values[i] is the answer of questions[i] and is kept
 * current as the user answers: the typed text or the date text for TEXT, "name:" for
 * SINGLE_CHOICE, and for MULTIPLE_CHOICE one token per option, "name::" when checked and "-::"
 * when not, or "" while none is checked.
 */
public class QuestionListAdapter extends BaseAdapter {

	private Context context;
	private Question[] questions;
	private String[] values;
	private String layout;
	private Typeface tf;
	private boolean showValidationError;
	private boolean isLastPage;
	private String width;
	private boolean readOnly;
	private boolean useTypeface;

	/**
	 * A non-empty viewResponse shows the answers stored under ansId, read-only.
	 */
	public QuestionListAdapter(Context context, Question[] questions, String[] values,
			String layout, Typeface tf, boolean isLastPage, String width, String viewResponse,
			String ansId, String surveyId) {
		// Delegates with showValidationError false, so a read-only or first-shown page never
		// colours questions red.
		this(context, questions, values, layout, tf, false, isLastPage, width);
		// A null or empty viewResponse leaves the adapter editable and values untouched.
		readOnly = viewResponse != null && !viewResponse.isEmpty();
		if (readOnly) {
			// Overwrites values in place; a question with no stored row keeps whatever value it
			// already had.
			loadStoredAnswers(ansId, surveyId);
		}
	}

	/**
	 * With showValidationError, compulsory questions still unanswered show their text in red.
	 */
	public QuestionListAdapter(Context context, Question[] questions, String[] values,
			String layout, Typeface tf, boolean showValidationError, boolean isLastPage,
			String width) {
		this.context = context;
		this.questions = questions;
		this.values = values;
		this.layout = layout;
		this.tf = tf;
		this.showValidationError = showValidationError;
		this.isLastPage = isLastPage;
		this.width = width;
		String language = SecurityUtil.getSelectedLanguage(context);
		// Cached once here so getView does not look the language up for every row.
		useTypeface = "English".equalsIgnoreCase(language) || language.isEmpty();
		// Each new adapter built inside QuestionListActivity asks it to refresh the page
		// background.
		if (context instanceof QuestionListActivity) {
			((QuestionListActivity) context).setPageBackgroundImage();
		}
	}

	private void loadStoredAnswers(String ansId, String surveyId) {
		SurveyDao surveyDao = new SurveyDao(context);
		surveyDao.open();
		for (int i = 0; i < questions.length; i++) {
			// One query per question; only the first matching row's answer column is used, and
			// each cursor is closed before the next query.
			Cursor c = surveyDao.getAnswerById(questions[i].getId(), ansId, surveyId);
			if (c.moveToFirst()) {
				values[i] = c.getString(c.getColumnIndex("answer"));
			}
			c.close();
		}
		surveyDao.close();
	}

	public String[] getValues() {
		return values;
	}

	public String getLayout() {
		return layout;
	}

	public Question[] getQuestions() {
		return questions;
	}

	public int getCount() {
		// values is indexed by the same positions, so it must be at least as long as questions.
		return questions.length;
	}

	public Object getItem(int position) {
		return questions[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row handed back for its own position already matches values and is reused; any other row
	 * is built again from values, with listeners added only after its state is set.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are tagged with their position at creation. A recycled row built for position 3 and
		// offered for position 7 fails this test, so a fresh row is built from values[7].
		if (convertView != null && Integer.valueOf(position).equals(convertView.getTag())) {
			return convertView;
		}
		Question question = questions[position];
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(10, 10, 10, 10);
		row.setTag(position);

		TextView name = new TextView(context);
		name.setText(question.getName());
		name.setTextSize(18);
		if (useTypeface) {
			name.setTypeface(tf);
		}
		// The compulsory flag is matched against TRUE ignoring case. An empty string counts as
		// unanswered, which includes a multiple-choice question with nothing checked.
		if (showValidationError && "TRUE".equalsIgnoreCase(question.getIsCompulsary())
				&& (values[position] == null || "".equals(values[position]))) {
			name.setTextColor(Color.RED);
		}
		row.addView(name);

		View input = null;
		String type = question.getType();
		// A TEXT question whose field type is DATE gets a date picker, and any other TEXT question
		// gets an EditText. An unknown type adds no input, so the row holds only the question
		// text.
		if ("TEXT".equalsIgnoreCase(type)) {
			input = "DATE".equalsIgnoreCase(question.getTextFieldType())
					? dateInput(position) : textInput(question, position);
		} else if ("SINGLE_CHOICE".equalsIgnoreCase(type)) {
			input = singleChoice(question, position);
		} else if ("MULTIPLE_CHOICE".equalsIgnoreCase(type)) {
			input = multipleChoice(question, position);
		}
		if (input != null) {
			if (readOnly) {
				// Disabled recursively so the radio buttons and check boxes inside their groups
				// are disabled too, not just the container.
				disable(input);
			}
			row.addView(input);
		}
		return row;
	}

	private View textInput(Question question, final int position) {
		EditText editText = new EditText(context);
		// Other field types keep the EditText's default input type.
		if ("NUMBER".equalsIgnoreCase(question.getTextFieldType())) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		try {
			// The digit count caps typed length: "5" allows five characters. A value that does not
			// parse, or is null, throws and is caught, and zero or below sets no cap.
			int digits = Integer.parseInt(question.getNoofdigits().trim());
			if (digits > 0) {
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(digits) });
			}
		} catch (Exception e) {
			// no limit
		}
		if (values[position] != null) {
			// The stored answer is shown before the watcher is attached.
			editText.setText(values[position]);
		}
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Each edit stores the whole current text, not the change.
				values[position] = s.toString();
			}
		});
		return editText;
	}

	private View dateInput(final int position) {
		// The cast chooses the Date-taking constructor among the picker's overloads.
		final CustomDatePicker picker = new CustomDatePicker(context, (Date) null);
		if (values[position] != null) {
			picker.setInitialDate(values[position]);
		}
		picker.dateChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The stored value is the picker's date text, not the text of the edited field.
				values[position] = picker.getDate();
			}
		});
		return picker;
	}

	private View singleChoice(final Question question, final int position) {
		RadioGroup group = new RadioGroup(context);
		setOrientation(group);
		List<Option> options = question.getOptions();
		if (options == null) {
			// A question without options gets an empty group and cannot be answered.
			return group;
		}
		for (final Option option : options) {
			RadioButton radio = new RadioButton(context);
			radio.setText(option.getName());
			// The stored form is the option name plus a colon, so option Yes is checked when the
			// value is "Yes:".
			radio.setChecked((option.getName() + ":").equals(values[position]));
			radio.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The value is written before the action runs, so next or submit sees the new
					// answer.
					values[position] = option.getName() + ":";
					doAction(question, option);
				}
			});
			group.addView(radio, optionParams());
		}
		return group;
	}

	private View multipleChoice(final Question question, final int position) {
		final LinearLayout box = new LinearLayout(context);
		setOrientation(box);
		final List<Option> options = question.getOptions();
		if (options == null) {
			return box;
		}
		// Options A, B and C with A and C checked are stored as "A::-::C::". Splitting gives A,
		// "-", C, because trailing empty strings are dropped. A null value gives no tokens, and ""
		// gives a single empty token, so nothing is checked either way.
		String[] tokens = values[position] == null ? new String[0] : values[position].split("::");
		for (int j = 0; j < options.size(); j++) {
			final Option option = options.get(j);
			CheckBox check = new CheckBox(context);
			check.setText(option.getName());
			check.setChecked(j < tokens.length && !"".equals(tokens[j]) && !"-".equals(tokens[j]));
			check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StringBuilder value = new StringBuilder();
					boolean any = false;
					for (int k = 0; k < options.size(); k++) {
						// The box holds only these check boxes in option order, so child k is
						// option k.
						boolean checked = ((CheckBox) box.getChildAt(k)).isChecked();
						any |= checked;
						value.append(checked ? options.get(k).getName() : "-").append("::");
					}
					// With nothing checked the value becomes "", which the compulsory check treats
					// as unanswered.
					values[position] = any ? value.toString() : "";
					// Unchecking a box updates the value but never runs the option's action.
					if (((CheckBox) v).isChecked()) {
						doAction(question, option);
					}
				}
			});
			box.addView(check, optionParams());
		}
		return box;
	}

	private boolean isHorizontal() {
		// The layout is matched against HORIZONTAL ignoring case; any other value, including null,
		// lays options out vertically.
		return "HORIZONTAL".equalsIgnoreCase(layout);
	}

	private void setOrientation(LinearLayout options) {
		options.setOrientation(isHorizontal() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	}

	/**
	 * Horizontal options share the row by the page width weight (1 when it is not a positive
	 * number); vertical options take the full width. RadioGroup params keep the weight in both
	 * RadioGroup and LinearLayout.
	 */
	private RadioGroup.LayoutParams optionParams() {
		if (!isHorizontal()) {
			return new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
		}
		float weight = 1;
		try {
			weight = Float.parseFloat(width.trim());
		} catch (Exception e) {
			// default weight
		}
		// A zero width with a weight lets the horizontal options split the row in proportion:
		// width "2" gives each option weight 2.
		return new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT,
				weight > 0 ? weight : 1);
	}

	private void disable(View view) {
		view.setEnabled(false);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				disable(group.getChildAt(i));
			}
		}
	}

	/**
	 * Runs the option's action on the activity once its value is stored.
	 */
	private void doAction(Question question, Option option) {
		String action = option.getAction();
		// Options with no action, or an adapter not hosted by QuestionListActivity, do nothing.
		// Action names are matched ignoring case, and unknown names are ignored.
		if (action == null || !(context instanceof QuestionListActivity)) {
			return;
		}
		QuestionListActivity activity = (QuestionListActivity) context;
		if ("next".equalsIgnoreCase(action)) {
			// The adapter's current state, including the shared values array, is handed to the
			// activity.
			activity.nextAction(context, questions, values, layout, tf, isLastPage, width);
		} else if ("submit".equalsIgnoreCase(action)) {
			activity.submitAction(context, questions, values, layout, tf, isLastPage, width);
		} else if ("truncate".equalsIgnoreCase(action)) {
			activity.actionTruncate(question);
		} else if ("link_to_question".equalsIgnoreCase(action)) {
			activity.actionLinkToQuestion(question, option);
		}
	}
}
