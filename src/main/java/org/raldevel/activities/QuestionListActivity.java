/*
 * Guides a user through a survey one page at a time, keeping answers in a local database through
 * SurveyDao and finally submitting them. onCreate opens the DAO, creates a DRAFT answer row whose
 * id links the answers saved in this session, and shows page 1 through populatePage. The next,
 * review and submit paths all run through saveAnswers, which checks compulsory questions, stores
 * the page's answers and then moves to another page or opens a dialog. currentPage and
 * previousPageNo together track the way back through pages. After a confirmed submit, a background
 * task uploads the changed answers. When viewResponse is non-empty, the activity replays a stored
 * response under ansId instead of saving what the user enters.
 */
package org.raldevel.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.raldevel.R;
import org.raldevel.adapters.QuestionListAdapter;
import org.raldevel.dao.SurveyDao;
import org.raldevel.model.Option;
import org.raldevel.model.Page;
import org.raldevel.model.Question;
import org.raldevel.util.RemoteConnectionUtil;
import org.raldevel.util.SecurityUtil;

/**
 * previousAction is overridden from NewActivity, and hideSoftKeyboard is the static helper
 * inherited from it.
 */
public class QuestionListActivity extends NewActivity {

	public static final String TAG = "QuestionListActivity";
	/**
	 * The pattern uses HH, a 24-hour clock, so 1 PM formats as "13". Every start, end and submit
	 * time in this class uses this format.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private boolean permissionGiven = false;

	private QuestionListAdapter adapter;
	private String answerId; // Uniquely identifies the answers of all the
								// questions in all the pages
	private String ansId = "";
	
	/**
	 * Maps question id to the latest answer entered in normal mode. A later save of the same
	 * question replaces the earlier value. The map is flushed through createLatestAnswer on review
	 * and again on submit.
	 */
	Map<String,String> latestAns = new HashMap<String,String>();
	private SurveyDao surveyDao;
	private String surveyId;
	private String surveyName;
	private String surveyImage;
	protected static final int CONTEXTMENU_DELETEITEM = 0;
	/**
	 * Read once in onCreate and compared with the page number to decide whether a page is the last
	 * one.
	 */
	int noOfPages;
	// Current Page
	int currentPage;
	/**
	 * The page on screen. populatePage replaces it, and so does actionLinkToQuestion.
	 */
	Page page;
	/**
	 * The page to return to on Previous. A value of 0 or less means there is no earlier page, so
	 * Previous offers to discard the whole answer instead.
	 */
	private int previousPageNo;
	private Button cancelButton;
	private Button previousButton;
	private Button nextButton;
	private Button responseDone; 
	/**
	 * Looks up the same view id as mGpsIndicator.
	 */
	TextView gpsIndicatorText;
	private ListView listview;
	
	/**
	 * Loaded in onCreate from an asset path held in a string resource and handed to every adapter
	 * built here.
	 */
	Typeface tf;
	// Current Question
	String[] values;
	private TextView mGpsIndicator;
	/**
	 * The upload task. It is restored after a configuration change and replaced in submit only
	 * when it is null or finished, so one activity starts at most one upload at a time.
	 */
	private LongRunningIO mLongRunningIO = null;
	/**
	 * Epoch milliseconds as a decimal string. It is stored with every answer row written in this
	 * session.
	 */
	private String sessionId;
	
	/**
	 * Empty means no location fix. The submit path warns when either coordinate is empty.
	 */
	private String longitude = "";
	private String latitude = "";
	/**
	 * Non-empty means a stored response is being viewed. This hides cancel, shows Done on the last
	 * page, and makes the save paths copy stored answers instead of the adapter values.
	 */
	private String viewResponse="";
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Set when a page is shown and stored as the start time of each answer saved from that page.
	 */
	private String questionPageStartTime = "";
	/**
	 * Main-thread handler for the delayed nextAction. populatePage and onDestroy clear it, so a
	 * pending auto-advance is dropped once the page changes.
	 */
	private Handler handler = new Handler();

	/**
	 * Order matters here: views are looked up before setListener attaches handlers, and the DAO is
	 * opened before any query. The extras surveyId, surveyName, surveyImage, longitude and
	 * latitude are read without checks; answerId and viewResponse are optional.
	 */
	@SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_display);

		askPermission();
		mGpsIndicator = (TextView) findViewById(R.id.gpsIndicator);
		getView();
		setListener();
		tf = Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString());
		// A task kept across a configuration change is reattached. attach opens a fresh DAO for
		// it.
		mLongRunningIO = (LongRunningIO) getLastNonConfigurationInstance();
		if (mLongRunningIO != null) {
			mLongRunningIO.attach(QuestionListActivity.this);
		}
		
		surveyDao = new SurveyDao(this);
		surveyDao.open();
		// This runs before createAnswer below, so it cannot remove the draft row this visit
		// creates.
		surveyDao.deleteDraftAnswer();
		askPermission();
		Intent intent = getIntent();
		surveyId = intent.getExtras().getString("surveyId");
		surveyName = intent.getExtras().getString("surveyName");
		surveyImage = intent.getExtras().getString("surveyImage");
		if(intent.hasExtra("viewResponse")){
			viewResponse = intent.getExtras().getString("viewResponse");
		}
		if(intent.hasExtra("answerId")){
			ansId = intent.getExtras().getString("answerId");
		}
		sessionId = String.valueOf(new Date().getTime()); // A unique id for this answering session
		previousPageNo = 0;
		getLocation();
		Log.d("QuestionListActivity", "longitude "+longitude);
		Log.d("QuestionListActivity", "latitude "+latitude );
		// All answer operates on this id,
		// load the questions from the
		// db into the screen.
		if (surveyId != null && !"".equals(surveyId)) {
			noOfPages = surveyDao.getNoOfPages(surveyId);
			
			currentPage = 1;
			// A new DRAFT answer row is created on every visit; its id ties together all question
			// answers on all pages. It carries the location handed on by the survey list, which
			// stays empty when no fix was found.
			answerId = surveyDao.createAnswer(null, sessionId, surveyId, surveyName, "DRAFT",longitude, latitude, sf.format(new Date()));
			// If the DAO could not create the row, the user goes back to the survey list instead
			// of seeing an empty page.
			if (answerId != null && !"".equals(answerId)) {
				populatePage(currentPage, 0);
			} else {
				sendToSurveyListing();
			}
		}
		// In view mode, the remaining exits are Previous on the first page and Done on the last.
		if(!viewResponse.isEmpty()){
			cancelButton.setVisibility(View.GONE);
		}
		
		
		// populatePage shows this button on the last page in view mode and hides it on other
		// pages. It leads back to the response list.
		responseDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionListActivity.this, AnswerSurveyListActivity.class);
				intent.putExtra("headerName", "View Responses");
				startActivity(intent);
				finish();
			}
		});
		
	}

	/**
	 * This must run after getView, because it uses the button fields that getView fills.
	 */
	private void setListener(){
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewActivity.hideSoftKeyboard(QuestionListActivity.this);
				nextAction();
			}
		});
		
		previousButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				previousAction();
			}
		});
	}
	
	private void getView(){
		cancelButton = (Button) findViewById(R.id.cancel);
		gpsIndicatorText = (TextView)findViewById(R.id.gpsIndicator);
		responseDone = (Button) findViewById(R.id.done);
		nextButton = (Button) findViewById(R.id.next);
		previousButton = (Button) findViewById(R.id.previous);
	}
	
	/**
	 * The request code 100 used with this array is the one onRequestPermissionsResult checks.
	 */
	private String[] permission = {Manifest.permission.READ_PHONE_STATE};
	/**
	 * From API 23 on, the permission is requested at runtime when it is missing. Below that,
	 * runtime permissions do not exist, so the flag is simply set.
	 */
	private void askPermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (ActivityCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(permission, 100);
			}else{
				permissionGiven = true;
				
			}
		}else{
			permissionGiven = true;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read, since one permission is requested. An empty result array,
		// which happens when the request is cancelled, leaves the flag unchanged.
		if (requestCode == 100 && grantResults.length > 0) {
			permissionGiven = grantResults[0] == PackageManager.PERMISSION_GRANTED;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Coordinates passed in by the caller are used when both are non-empty. Otherwise, if fine or
	 * coarse location is granted, GPS updates are requested with no minimum time or distance, and
	 * the listener keeps the first fix. Without either permission, no update is requested and the
	 * coordinates stay as passed.
	 */
	private void getLocation() {
		Intent intent = getIntent();
		longitude = intent.getExtras().getString("longitude");
		latitude = intent.getExtras().getString("latitude");
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationListener = new SurveyLocationlistener();

		if (!longitude.equals("") && !latitude.equals("")) {
			mGpsIndicator.setTextColor(getResources().getColor(R.color.green));
			mGpsIndicator.setText(getResources().getString(R.string.locationAvailable));
		} else {

			if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED||ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				mGpsIndicator.setTextColor(getResources().getColor(R.color.orange));
				mGpsIndicator.setText(getResources().getString(R.string.fetchingLocation));
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// onStart does not register again, so after a stop no new fix is requested for this
		// screen.
		super.onStop();
		if(locationManager!=null)
			locationManager.removeUpdates(locationListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending delayed runnables are removed before the DAO closes, so a delayed nextAction
		// cannot reach a closed DAO.
		handler.removeCallbacksAndMessages(null);
		surveyDao.close();
	}

	
	/**
	 * Loads page pageNo and records fromPageNo as the Previous target. It then sets the buttons,
	 * headings and margins and rebuilds the adapter from stored answers, or from blank values when
	 * none are stored.
	 */
	private void populatePage(int pageNo, int fromPageNo) {
		
		questionPageStartTime = sf.format(new Date());
		// Cancels any auto-advance that nextAction(...) scheduled for the page being left.
		handler.removeCallbacksAndMessages(null);
		previousPageNo = fromPageNo;
		Button nextView = (Button) findViewById(R.id.next);
		Button submitView = (Button) findViewById(R.id.submit);
		page = surveyDao.getSurveyForIdForPage(surveyId, pageNo);
		boolean forcedLastPage = false;
		// A page flagged "true" in any letter case ends the survey early. For example, page 3 of 5
		// flagged "TRUE" hides Next and shows Submit, or Done in view mode.
		if (page.getIsLastPage() != null && "true".equalsIgnoreCase(page.getIsLastPage())) {
			forcedLastPage = true;
		}
		
		setPageMargin(page.getLeftmargin(),page.getRightmargin());
		currentPage = pageNo;
		boolean isLastPage = false;
		if (noOfPages == pageNo || forcedLastPage) {
			nextView.setVisibility(View.GONE);
			if(viewResponse.isEmpty()){
				submitView.setVisibility(View.VISIBLE);
			}else{
				responseDone.setVisibility(View.VISIBLE);
			}
			isLastPage = true;
		} else {
			responseDone.setVisibility(View.GONE);
			nextView.setVisibility(View.VISIBLE);
			submitView.setVisibility(View.GONE);
		}
		TextView heading1 = (TextView) findViewById(R.id.pageHeading1);
		heading1.setText(page.getName());
		String selectedLanguage = SecurityUtil.getSelectedLanguage(this);
		// The custom typeface is applied to the heading only for English or when no language is
		// selected.
		if ("English".equalsIgnoreCase(selectedLanguage) ||selectedLanguage.isEmpty()) {
			heading1.setTypeface(tf);
		}

		TextView heading2 = (TextView) findViewById(R.id.pageHeading2);
		heading2.setText(page.getHeading2());
		
		
		// A single-page survey shows the survey name in place of the page name and clears the
		// second heading.
		if (noOfPages == 1) {
			heading1.setText(surveyName);
			heading2.setText("");
		}
		
		
		if (page != null && page.getQuestions() != null && page.getQuestions().size() > 0) {
			int sizeOfValues = page.getQuestions().size();
			values = new String[sizeOfValues];
			listview = (ListView) findViewById(R.id.questionRows);
			Question[] questions = getQuestionsForPage(page,null);
			// Answers already stored for this page under answerId win over blank values, for
			// example when the user comes back with Previous.
			String[] answerValues = surveyDao.getAnswersForPageAnswer(page.getId(), answerId, questions);
			if (answerValues != null) {
				values = answerValues;
			} else {
				// Initialize it to the blank list, this is required for option
				// based radio, checkbox question.
				int i = 0;
				// A multiple-choice question with 3 options starts as "-::-::-::", one token per
				// option. Other question types keep a null value. saveAnswers treats a value made
				// only of these tokens as unanswered.
				for (Question question : questions) {
					if ("MULTIPLE_CHOICE".equalsIgnoreCase(question.getType())) {
						List<Option> options = question.getOptions();
						StringBuffer valueStrBuf = new StringBuffer();
						if (options != null && options.size() > 0) {
							for (int j = 0; j < options.size(); j++) {
								valueStrBuf.append("-::");
							}
						}
						values[i] = valueStrBuf.toString();
					}
					i++;
				}
			}
			adapter = new QuestionListAdapter(this, questions,values,page.getLayout(), tf, isLastPage,page.getWidth(),viewResponse,ansId, surveyId);
			listview.setAdapter(adapter);
		} else {
			// A page without questions still gets an empty adapter, so rows from the previous page
			// are cleared.
			Question[] question = new Question[0];
			String[] value = new String[0];
			listview = (ListView) findViewById(R.id.questionRows);
			adapter = new QuestionListAdapter(this, question,value,page.getLayout(), tf, isLastPage,page.getWidth(),viewResponse,ansId, surveyId);
			listview.setAdapter(adapter);
		}
		
	}

	/**
	 * The page image is preferred over the survey image. A value is used only if it is non-empty,
	 * not "null" and contains "data". It is appended directly to the files directory path, so it
	 * must begin with a separator.
	 */
	public void setPageBackgroundImage(){
		String dirPath = getFilesDir().getAbsolutePath();
		LinearLayout pageLayout =  (LinearLayout) findViewById(R.id.questionLayout);
		if (page.getImage()!=null&&!"".equals(page.getImage())&&!"null".equalsIgnoreCase(page.getImage())&&page.getImage().contains("data")) {
			pageLayout.setBackgroundDrawable(Drawable.createFromPath(dirPath+page.getImage()));
		}else if(surveyImage!=null&&!"".equals(surveyImage)&&!"null".equalsIgnoreCase(surveyImage)&&surveyImage.contains("data")){
			pageLayout.setBackgroundDrawable(Drawable.createFromPath(dirPath+surveyImage));
		}
	}
	
	/**
	 * A value that fails to parse, including null, is logged and counts as 0. Margins are applied
	 * only when both are positive; for example, "10" and "0" leave the layout unchanged.
	 */
	private void setPageMargin(String leftmarginStr,String rightmarginStr){
		LinearLayout pageLayout =  (LinearLayout) findViewById(R.id.questionRowsLinearLayout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageLayout.getLayoutParams();
		int leftmargin = 0,rightmargin = 0;
		try{
			leftmargin = Integer.parseInt(leftmarginStr);
		}catch (Exception e) {
			e.printStackTrace();
		}
        try{
			rightmargin = Integer.parseInt(rightmarginStr);
		}catch (Exception e) {
			e.printStackTrace();
		}
        if(leftmargin>0&&rightmargin>0){
        	params.setMargins(leftmargin, 0, rightmargin, 0);
        	pageLayout.setLayoutParams(params);
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * Returning true marks the selection as handled, although no items are added.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	public void next(View v) {
		hideSoftKeyboard(this);
		nextAction();
	}
	
	/**
	 * Saves with validation. The "next" action then moves forward only if every compulsory
	 * question is answered.
	 */
	public void nextAction(){
		hideSoftKeyboard(this);
		saveAnswers(true,"next");
	}
	/**
	 * The adapter is rebuilt with the given values, and the normal next step runs 10 seconds later
	 * on the main thread, unless another page is shown or the screen is destroyed before then.
	 */
	public void nextAction(Context context, Question[] questions, String[] values,
            String layout, Typeface tf, boolean isLastPage, String weightStr){
		hideSoftKeyboard(this);
	
		// viewResponse, ansId and surveyId come from this activity, not from the arguments.
		adapter = new QuestionListAdapter(context, questions, values, layout,tf, isLastPage, weightStr, viewResponse,ansId,surveyId);
		listview.setAdapter(adapter);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				nextAction();
			}
		}, 10000);
	}
	
	/**
	 * On the last page, Submit saves with the "review" action, which stores the latest answers and
	 * opens ReviewActivity rather than submitting.
	 */
	public void submit(View v) {
		
		hideSoftKeyboard(this);

		saveAnswers(true, "review");
		
	}
	/**
	 * Rebuilds the adapter from the given values, blocks the calling thread for 300 ms, then saves
	 * with the "submit" action.
	 */
	public void submitAction(Context context, Question[] questions, String[] values,
            String layout, Typeface tf, boolean isLastPage, String weightStr){
	
		adapter = new QuestionListAdapter(context, questions, values, layout,tf, isLastPage, weightStr, viewResponse,ansId,surveyId);
		listview.setAdapter(adapter);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		submitAction();
	}
	/**
	 * Submission itself happens only in submit(), after the user confirms one of the dialogs that
	 * saveAnswers opens.
	 */
	public void submitAction(){
		saveAnswers(true, "submit");
	}

	public void previous(View v) {
		previousAction();
	}

	@Override
	public void previousAction() {
		hideSoftKeyboard(this);
		if (previousPageNo <= 0) {
			
			if(viewResponse.isEmpty()){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.areYouSure);
				alertDialogBuilder.setMessage(R.string.allDataLost).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Discard the whole answer and go back to the survey list
						surveyDao.deleteAnswerForAnsId(answerId,surveyId);
						surveyDao.deleteAnswer(answerId);
						
						sendToSurveyListing();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				
			}else{
				Intent intent = new Intent(this, AnswerSurveyListActivity.class);
				intent.putExtra("headerName", "View Responses");
				startActivity(intent);
				finish();
			}
		} else {
			// Get Answers of the questions of the current page. And keep in db.
			if (page != null && page.getQuestions()!=null && page.getQuestions().size()>0) {
				String[] values = adapter.getValues();
				Question[] questions = adapter.getQuestions();
				int noOfQuestions = questions.length;
				if (page != null && page.getQuestions()!=null && page.getQuestions().size()>0) {
					for (int i = 0; i < noOfQuestions; i++) {
						String answer  = values[i];
						String question = questions[i].getName();
						String questionId = questions[i].getId();
						String questionOrder = questions[i].getQuestionOrder();
						String pageName = page.getName();
						String pageId = page.getId();
						String pageOrder = page.getPageOrder(); 
						if(viewResponse.isEmpty()){
							latestAns.put(questionId, answer);
							// String.valueOf(previousPageNo) records the page this one was reached
							// from. For example, "2" is stored when page 4 was reached from page 2
							// by a link.
							surveyDao.createAnswerQuestion(answer,questionId, question,questionOrder,pageId,pageName,pageOrder, answerId, String.valueOf(previousPageNo), sessionId, longitude, latitude,"","");
						}else{
							// In view mode, the stored answer is written back unchanged under
							// ansId, so edits made in the adapter are not kept.
							Cursor cursor = surveyDao.getAnswerById(questionId, ansId, surveyId);
							if (cursor.moveToFirst()) { // record exists
								surveyDao.createAnswerQuestion(cursor.getString(cursor.getColumnIndex("answer")),questionId, question,questionOrder,pageId,pageName,pageOrder, ansId, String.valueOf(previousPageNo), sessionId, longitude, latitude,"","");
					
							}
							cursor.close();
						}
					}
				}
			}
			
			// Example: pages visited 1, 3, 5. On page 5 previousPageNo is 3, so page 3 is shown
			// and the DAO is asked which page came before 3 for this answer.
			currentPage = previousPageNo;
			previousPageNo = surveyDao.getPreviousPage(answerId, currentPage);
			populatePage(currentPage, previousPageNo);

		}

	}

	// Asks for confirmation, then deletes the current answer and returns to the survey list.
	public void cancel(View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.areYouSure));
		alertDialogBuilder.setMessage(getString(R.string.allDataLost)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Button cancelView = (Button) findViewById(R.id.cancel);
				surveyDao.deleteAnswerForAnsId(answerId,surveyId);
				surveyDao.deleteAnswer(answerId);
				cancelView.setEnabled(false);
				sendToSurveyListing();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * finish() removes this screen from the back stack, so Back does not return to the survey.
	 */
	private void sendToSurveyListing(){
		Intent intent = new Intent(getBaseContext(), SurveyListActivity.class);
		intent.putExtra("headerName", "Feedback");
		startActivity(intent);
		finish();
	}
	/**
	 * answered and answeredQuesId are built only on review as comma-joined strings with a leading
	 * comma, such as ",yes,no" and ",q1,q2". They are never reset, so a second review appends to
	 * them.
	 */
	private String answered = "";
	private String answeredQuesId = "";
	/**
	 * Both buttons are disabled while saving. Validation stops at the first unanswered compulsory
	 * question. When no question fails, every question whose type is set and not MESSAGE is
	 * stored, and then the action decides what follows. "truncate" and "link_to_question" match no
	 * branch, so they only save.
	 */
	private void saveAnswers(boolean needsValidation, String action) {
		boolean validationFailed = false;
		int noOfQuestions = 0;
		Question[] questions = null;
		Button submitView = (Button) findViewById(R.id.submit);
		Button nextView = (Button) findViewById(R.id.next);
		submitView.setEnabled(false);
		nextView.setEnabled(false);
		
		if (page != null && page.getQuestions()!=null && page.getQuestions().size()>0) {
			String[] values = adapter.getValues();
			String layout = adapter.getLayout();
			
			questions = adapter.getQuestions();
			noOfQuestions = questions.length;
			if (needsValidation) {
				for (int i = 0; i < noOfQuestions; i++) {
					// A compulsory question fails on null or "", or on a multiple-choice value made
					// only of "-::" tokens, which means no option is selected.
					if ("TRUE".equalsIgnoreCase(questions[i].getIsCompulsary()) && (values[i] == null || "".equals(values[i].replace("-::", "")))) {
						validationFailed = true;
						break;
					}
				}
				if (validationFailed) {
					Toast.makeText(QuestionListActivity.this, R.string.allRequiredFields, Toast.LENGTH_LONG).show();
					submitView.setEnabled(true);
					nextView.setEnabled(true);

					// Get the values loaded again and then return.
					boolean islastpage = false;
					if (currentPage == noOfPages || "true".equalsIgnoreCase(page.getIsLastPage())) {
						islastpage = true;
					}

					// This rebuild uses a different adapter constructor that receives no
					// viewResponse, ansId or surveyId.
					adapter = new QuestionListAdapter(this, questions, values,
							layout, tf, true, islastpage,page.getWidth());
					listview.setAdapter(adapter);
				}
			}
		}

		if (!validationFailed) {
			if (page != null && page.getQuestions()!=null && page.getQuestions().size()>0) {
				// Save the answers of the questions of this page.
				StringBuffer answerStrng = new StringBuffer();
				for (int i = 0; i < noOfQuestions; i++) {
					String answer  = adapter.getValues()[i];
					answerStrng.append( "Question "+questions[i].getName()+" ::::"+answer);
					String question = questions[i].getName();
					String questionId = questions[i].getId();
					String questionOrder = questions[i].getQuestionOrder();
					String type = questions[i].getType();
					String pageName = page.getName();
					String pageId = page.getId();
					String pageOrder = page.getPageOrder();
					//If it is a Message type question, We'll not save this question.
					if(type != null && !"MESSAGE".equalsIgnoreCase(type)){
						if(viewResponse.isEmpty()){
							latestAns.put(questionId, answer);
							// The start time is when the page was shown and the end time is now,
							// both in the sf format.
							surveyDao.createAnswerQuestion(answer,questionId, question,questionOrder,pageId,pageName,pageOrder, answerId, String.valueOf(previousPageNo), sessionId, longitude, latitude,questionPageStartTime,sf.format(new Date()));
						}else{
							Cursor cursor = surveyDao.getAnswerById(questionId, ansId, surveyId);
							if (cursor.moveToFirst()) { // record exists
								surveyDao.createAnswerQuestion(cursor.getString(cursor.getColumnIndex("answer")),questionId, question,questionOrder,pageId,pageName,pageOrder, ansId, String.valueOf(previousPageNo), sessionId, longitude, latitude,"","");
							}
							cursor.close();
						}
						
					}
				}
			}
			nextView.setEnabled(true);
			submitView.setEnabled(true);
			nextView.setEnabled(true);
			// previousPageNo takes the current page before the move, so page 2 of 4 leads to
			// populatePage(3, 2). On page noOfPages nothing moves.
			if ("next".equals(action)) {
				previousPageNo = currentPage;
				//On the last page, no condition applies
				if(currentPage!=noOfPages){
					populatePage(	++currentPage, previousPageNo);
				}
				 
			} else if ("previous".equals(action)) {
				populatePage(	--currentPage, 0);
				
			} else if("review".equals(action)){
				// Both strings are filled in the same loop, so their entries line up, although
				// HashMap order is unspecified.
				if (latestAns.size() !=0) {
					for (Map.Entry<String, String> entry : latestAns.entrySet()) {
						answeredQuesId = answeredQuesId+","+entry.getKey(); //assigning questionId for that respective questions attempted
						answered = answered+","+entry.getValue(); //assigning value of Ansewer for that respective questions attempted
						surveyDao.createLatestAnswer(entry.getKey(), entry.getValue(), answerId,surveyId);	
					} 
				}
				goToReviewActivity();
			} else if ("submit".equals(action)) {
				// An empty coordinate leads to a warning whose Yes still submits without a
				// location.
				if (longitude.isEmpty() || latitude.isEmpty()) {
					showWarningForMissingGPS();
				} else {
					showSubmitConfirmationBox();
				}
			}
		}

	}

	private void showWarningForMissingGPS(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Device could not find your location !");
		alertDialogBuilder.setMessage("Press YES, if you want to submit the survey without location.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {
				submit();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	private void showSubmitConfirmationBox(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("The survey will be submitted now!");
		alertDialogBuilder.setMessage("Press Yes to proceed No to cancel.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {
				submit();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * The end time and location of the previous submission are read before being replaced by this
	 * one's. submitAnswer therefore receives the earlier values, which are empty strings on the
	 * first submission.
	 */
	private void submit(){
		boolean needToCreate = false;

		SharedPreferences settings = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
 		String endTime;
		String previousLatitude;
		String previousLongitude;
		endTime = settings.getString("END_TIME", "");
		previousLatitude = settings.getString("LATITUDE", "");
		previousLongitude = settings.getString("LONGITUDE", "");
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("END_TIME", sf.format(new Date()));
		editor.putString("LATITUDE", latitude);
		editor.putString("LONGITUDE", longitude);
		editor.commit();
		
		// The latest answers are stored again, covering edits made after review.
		if(latestAns.size() !=0){
			for (Map.Entry<String, String> entry : latestAns.entrySet()) {  
				surveyDao.createLatestAnswer(entry.getKey(), entry.getValue(), answerId,surveyId);
			}  
		}
		surveyDao.submitAnswer(answerId,longitude, latitude,endTime,previousLatitude,previousLongitude);
		
		String ids = surveyDao.getIdsUpdated();

		// The upload runs only when ids is non-empty, not "0" and contains a comma, so "12" alone
		// is not sent while "12,13" is.
		if (ids != null && !"".equals(ids) && !"0".equals(ids) && ids.indexOf(",") > -1) {
			String answer = surveyDao.getAllAnswers(ids);
			needToCreate = false;
			// If an upload is still running, no task is started for this submission.
			if (mLongRunningIO == null) {
				needToCreate = true;
			} else if (mLongRunningIO.isDone()) {
				needToCreate = true;
				mLongRunningIO.detach();
				mLongRunningIO = null;
			}

			if (needToCreate) {
				mLongRunningIO = new LongRunningIO();
				mLongRunningIO.attach(QuestionListActivity.this);
				// The order must match doInBackground: url, brand id, answer payload, the alert
				// flag "true", then ids.
				mLongRunningIO.execute(
      	     		 new String[] { "" + getText(R.string.answerurl),"" + getText(R.string.brandid),answer,"true",ids});
      	     }
         }
		Log.d("QuestionListActivity", "JUST BEFORE GOING BACK");
		Toast.makeText(QuestionListActivity.this, R.string.answerSuccess, Toast.LENGTH_SHORT).show();
		// Navigation happens at once, and the upload continues with the task's own DAO.
		sendToSurveyListing();
		
	}

	/**
	 * Saves without validation and marks the answer submitted with empty times and previous
	 * location. It then sends all answers to the truncate URL and waits for the reply on the
	 * calling thread. Only the result "SUCCESS" marks the ids updated.
	 */
	public void actionTruncate(Question question) {
		saveAnswers(false, "truncate");
		surveyDao.submitAnswer(answerId, longitude, latitude, "", "", "");
		RemoteConnectionUtil.checkConnection(getApplicationContext());
		String ids = surveyDao.getIdsUpdated();
		String answer = surveyDao.getAllAnswers(ids);
		if ("SUCCESS".equals(RemoteConnectionUtil.truncate("" + getText(R.string.truncateurl),
				"" + getText(R.string.brandid), this, answer))) {
			surveyDao.updateAnswers(ids);
		}
		sendToSurveyListing();
	}
	
	public void actionLinkToQuestion(Question question, Option option) {
		//First ensure this question's answer is saved, under the page it was reached from
		saveAnswers(false, "link_to_question");
		// If the linking question is nested inside a page, jump to that page 
		previousPageNo = currentPage;
		
			// Find which question it is
		String relatedQuestionId = option.getRelatedQuestion();
		// Get the page no
		page = surveyDao.getPageForQuestionId(relatedQuestionId);
		// Pages strictly between the old and new page get blank answers; going from 2 to 5 fills
		// pages 3 and 4. A null page or a non-numeric order is caught, and the current page is
		// then reloaded.
		try{
			int pageNo = Integer.valueOf(page.getPageOrder());
			if (pageNo > 0) {
				currentPage = pageNo;
				for(int count = previousPageNo+1;count < currentPage;count++){
					saveBlankAnswersForPage(count);
				}
			}
		}catch (Exception e) {
		}
		populatePage(currentPage, previousPageNo);

		
	}

	/**
	 * Stores a blank answer for every question on the page, MESSAGE questions included. The start
	 * time is the one from the page being left.
	 */
	public void saveBlankAnswersForPage(int pageNo){
		Page newPage = surveyDao.getSurveyForIdForPage(surveyId, pageNo);
        List<Question> questions =  newPage.getQuestions();
        for(Question question : questions){
        	surveyDao.createBlankAnswerQuestion(question.getId(), question.getName(), question.getQuestionOrder(),
        			newPage.getId(), newPage.getName(), newPage.getPageOrder(), answerId, sessionId, longitude, latitude, questionPageStartTime,sf.format(new Date()));
        	
        }
	}
	
	/**
	 * The array is sized to all questions. When questionId is given, earlier questions are skipped
	 * and the trailing slots stay null, so 4 questions starting at the third give [q3, q4, null,
	 * null]. An id that matches nothing gives all nulls.
	 */
	private Question[] getQuestionsForPage(Page page, String questionId) {
		Question[] questions = null;
		if (page != null && page.getQuestions().size()>0) {
			questions = new Question[page.getQuestions().size()];
			int i = 0;
			boolean addQuestion = true;
			// With a question id given, start adding from that question on
			if(questionId != null && !"".equals(questionId) && !"null".equals(questionId)){
				addQuestion = false;
			}
			for(Question question : page.getQuestions()){
				if(!addQuestion&&questionId.equals(question.getId())){
					addQuestion = true;
				}
				if(addQuestion){
					questions[i] = question;
					i++;
				}
			}
		}
		return questions;
	}

	public String getLongitude(){
		return longitude;
	}
	
	public String getLatitude(){
		return latitude;
	}
	
	
	public int getCurrentPage(){
		return currentPage;
	}
	/**
	 * A static nested class holds no implicit activity reference; the activity is set only through
	 * attach. Its own DAO lets the upload outlive the activity's DAO, which closes in onDestroy.
	 */
	static class LongRunningIO extends AsyncTask<String, Integer, Void> {
		private QuestionListActivity activity = null;
		/**
		 * Set after the background work ends, whether or not the upload succeeded.
		 */
		private boolean mDone = false;
		private SurveyDao surveyDao;
		boolean isDone() {
			return (mDone);
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
			String brandId = params[1];
			String answersString = params[2];
			String showAlertStr = params[3];
			String ids = params[4];
			boolean showalert = false;
			if ("true".equalsIgnoreCase(showAlertStr)) {
				showalert = true;
			}

			// With no attached activity nothing is sent, but the task still marks itself done.
			if (activity != null) { 
				String answerResult = RemoteConnectionUtil.pushAnswers(url,brandId, activity,answersString,showalert);
				// Any result containing "SUCCESS" marks the uploaded ids updated.
				if(answerResult!=null&&answerResult.indexOf("SUCCESS")>-1){
					surveyDao.updateAnswers(ids);
				}
			}

			mDone = true;

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (activity != null) {
			}
		}
		 
		/**
		 * Each call opens a new DAO, and detach closes it.
		 */
		void attach(QuestionListActivity sla) {
			activity = sla;
			this.surveyDao = new SurveyDao(activity);  
			surveyDao.open();
		}

		void detach() {
			activity = null;
			surveyDao.close();    
		}
		
	}
	
	/**
	 * This activity is not finished, so Back returns to the survey. The extra keys, including
	 * "answredQuesId", are the names the receiving activity has to read.
	 */
	public void goToReviewActivity(){
		Intent intent = new Intent(this, ReviewActivity.class);
		intent.putExtra("answerId", answerId);
		intent.putExtra("surveyId", surveyId);
		intent.putExtra("answered", answered);
		intent.putExtra("previous", "");
		intent.putExtra("answredQuesId", answeredQuesId);
		intent.putExtra("surveyName", surveyName);
		
		startActivity(intent);
		
	}

	/**
	 * Stores the first non-null fix as decimal strings, then unregisters, so only one fix is taken
	 * per registration.
	 */
	private class SurveyLocationlistener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {

				QuestionListActivity.this.longitude = String.valueOf(location.getLongitude());
				QuestionListActivity.this.latitude = String.valueOf(location.getLatitude());
				locationManager.removeUpdates(locationListener); 
				mGpsIndicator.setTextColor(getResources().getColor(R.color.green));
				mGpsIndicator.setText(getResources().getString(R.string.locationAvailable));

			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}
}
