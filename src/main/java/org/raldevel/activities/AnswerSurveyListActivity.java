/*
 * Builds the list of saved answers by walking every survey from SurveyDao and adding its outbox
 * answers, then its submitted ones. Two parallel lists are kept: rowItems for display and
 * rowSurveys for the survey behind each row. SurveyListView passes both single and double taps to
 * openAnswer. openAnswer reads both lists at the tapped position and starts QuestionListActivity
 * for that answer.
 */
package org.raldevel.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.raldevel.R;
import org.raldevel.adapters.SurveyListAdapter;
import org.raldevel.customViews.SurveyListView;
import org.raldevel.dao.SurveyDao;
import org.raldevel.model.Answer;
import org.raldevel.model.Survey;
import org.raldevel.rowItems.RowItem;
import org.raldevel.util.SecurityUtil;

/**
 * Lists the unsent and the sent answers of every published survey; a tap opens one read-only.
 */
public class AnswerSurveyListActivity extends NewActivity implements SurveyListView.OnItemDoubleTapLister {

	/**
	 * Index-aligned with rowSurveys: entry i here displays the answer whose survey is rowSurveys
	 * entry i. The placeholder row is the one exception.
	 */
	private List<RowItem> rowItems = new ArrayList<RowItem>();
	/**
	 * The survey of each row, at the row's position.
	 */
	private List<Survey> rowSurveys = new ArrayList<Survey>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_survey_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_dehaze);
		// Index 2 is the third entry in the drawer list, the View responses item.
		setUpNavigationDrawer(findViewById(R.id.topLayout), toolbar, 2);

		Typeface tfb = Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString());
		TextView tv = (TextView) findViewById(R.id.headerText);
		String selectedLanguage = SecurityUtil.getSelectedLanguage(this);
		// Only English or an empty language setting gets the custom font on the header; other
		// languages keep the default typeface.
		if ("English".equalsIgnoreCase(selectedLanguage) || selectedLanguage.isEmpty()) {
			tv.setTypeface(tfb);
		}
		tv.setText(getIntent().getStringExtra("headerName"));

		SurveyDao surveyDao = new SurveyDao(this);
		surveyDao.open();
		for (Survey survey : surveyDao.getAllSurveys()) {
			// Within each survey the unsent answers are added first, so they show above that
			// survey's sent answers.
			List<Answer> answers = surveyDao.getOutboxAnswers(survey.getId());
			answers.addAll(surveyDao.getSubmittedAnswers(survey.getId()));
			for (Answer answer : answers) {
				rowItems.add(new RowItem(survey.getName() + " - " + answer.getCreateDate(), answer.getId(), survey.getImage()));
				// Added in the same step as the row item so both lists stay the same length.
				rowSurveys.add(survey);
			}
		}
		surveyDao.close();
		if (rowItems.isEmpty()) {
			// Only rowItems gets this row, so rowSurveys stays empty and the size check in
			// openAnswer blocks taps on it.
			rowItems.add(new RowItem(getString(R.string.nofeedback), "", ""));
		}

		SurveyListView listView = (SurveyListView) findViewById(R.id.surveylistview);
		listView.setAdapter(new SurveyListAdapter(this, rowItems, tfb));
		listView.setOnItemDoubleClickListener(this);
	}

	@Override
	public void OnDoubleTap(AdapterView<?> parent, View view, int position, long id) {
		openAnswer(position);
	}

	@Override
	public void OnSingleTap(AdapterView<?> parent, View view, int position, long id) {
		openAnswer(position);
	}

	/**
	 * The placeholder row has no survey and ignores taps.
	 */
	private void openAnswer(int position) {
		if (position < rowSurveys.size()) {
			Survey survey = rowSurveys.get(position);
			Intent intent = new Intent(getBaseContext(), QuestionListActivity.class);
			intent.putExtra("surveyId", survey.getId());
			intent.putExtra("surveyName", survey.getName());
			intent.putExtra("surveyImage", survey.getImage());
			// The row item was built with answer.getId(), so this passes the tapped answer's id.
			intent.putExtra("answerId", rowItems.get(position).getId());
			// QuestionListAdapter treats any non-empty viewResponse as read-only; the location
			// extras go out empty.
			intent.putExtra("viewResponse", "true");
			intent.putExtra("latitude", "");
			intent.putExtra("longitude", "");
			startActivity(intent);
			// Finishing here means Back from the viewer does not return to this list.
			finish();
		}
	}

	@Override
	public void previousAction() {
		startActivity(new Intent(getBaseContext(), SurveyListActivity.class));
		finish();
	}
}
