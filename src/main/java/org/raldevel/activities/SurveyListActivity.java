/*
 * Shows the surveys stored on the device as a list and opens a tapped survey in
 * QuestionListActivity, passing any GPS coordinates fetched on demand. On creation, a registration
 * value of "ACTIVE" cancels both repeating alarms and starts UnAuthorizedActivity; any other value
 * schedules the alarms and builds the list from SurveyDao. The refresh button runs
 * LongRunningQuestionIO, which fetches survey data from the server, writes surveys, pages,
 * questions and options, deletes removed ids, downloads images, and then restarts this activity so
 * the list is rebuilt. The activity's DAO is opened in onCreate and onResume and closed in
 * onPause, while the background task uses its own DAO. The GPS listener and the tap handler share
 * the latitude and longitude strings.
 */
package org.raldevel.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.adapters.SurveyListAdapter;
import org.raldevel.customViews.SurveyListView;
import org.raldevel.dao.SurveyDao;
import org.raldevel.model.Survey;
import org.raldevel.receivers.AnswerAlarmReceiver;
import org.raldevel.receivers.QuestionAlarmReceiver;
import org.raldevel.rowItems.RowItem;
import org.raldevel.util.RegisterUtil;
import org.raldevel.util.RemoteConnectionUtil;
import org.raldevel.util.SecurityUtil;

/**
 * Single and double taps both go to action, so either gesture opens the tapped survey.
 */
public class SurveyListActivity extends NewActivity implements
		SurveyListView.OnItemDoubleTapLister, NavigationView.OnNavigationItemSelectedListener {
	private SurveyListAdapter adapter;
	private SurveyListView listView;
	/**
	 * Holds one row per stored survey, or a single placeholder row with the nofeedback text when
	 * none are stored; action ignores that placeholder.
	 */
	private List<RowItem> rowItems;
	public static final String TAG = "SurveyListActivity";
	private SurveyDao surveyDao;
	/**
	 * Row most recently tapped, set by action.
	 */
	private RowItem item;
	static final int RQS_1 = 1;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Checked by index 0 and 1 in askPermission and requested together under request code 100,
	 * which onRequestPermissionsResult matches.
	 */
	private final String[] permissions = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION };
	/**
	 * Empty until the GPS listener gets a fix; an empty value means no location to
	 * updateGpsStatus, and is passed unchanged into the survey intent.
	 */
	private String longitude = "";
	private String latitude = "";
	private Typeface tfb;

	private ImageView refresh;
	private TextView mGpsStatusView;
	/**
	 * True only when both permissions are held, or always below API 23; handleGps asks again while
	 * it is false.
	 */
	private boolean permissionGiven = false;
	/**
	 * Armed by the first back press and cleared 2000 ms later, so only a second press inside that
	 * window exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	Toolbar toolbar;

	protected static final int CONTEXTMENU_DELETEITEM = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		surveyDao = new SurveyDao(this);
		// Only the exact value "ACTIVE" takes the branch that cancels alarms and starts
		// UnAuthorizedActivity; that branch builds no list, toolbar or views.
		String register = RegisterUtil.getRegistered(this);
		if (register != null && "ACTIVE".equals(register)) {
			cancelAlarms();
			Intent intent = new Intent(getBaseContext(),
					UnAuthorizedActivity.class);
			startActivity(intent);
		} else {
			// Runs on every creation, including the restart after each sync; setRepeating with an
			// equal PendingIntent replaces the earlier schedule instead of adding another.
			setAlarms();
			setContentView(R.layout.surveyactivity_list);
			// Must run before setupToolbar and setListener, which dereference the toolbar and
			// refresh fields it fills.
			getView();
			setupToolbar();
			setListener();
			// Icon
			toolbar.setNavigationIcon(R.drawable.ic_dehaze);
			View rootView= findViewById(R.id.topLayout);
			setUpNavigationDrawer(rootView, toolbar,0);
			// Declarations
			mGpsStatusView = (TextView) findViewById(R.id.gpsStatus);

			// Paired with the close in onPause; onResume opens it again.
			surveyDao.open();

			tfb = Typeface.createFromAsset(SurveyListActivity.this.getAssets(),
					getText(R.string.app_font_tanishq).toString());
			TextView tv = (TextView) findViewById(R.id.headerText);
			String selectedLanguage = SecurityUtil
					.getSelectedLanguage(SurveyListActivity.this);
			// The asset font is applied to the header only for English or no selected language;
			// other languages keep the default typeface.
			if ("English".equalsIgnoreCase(selectedLanguage)
					|| selectedLanguage.isEmpty()) {
				tv.setTypeface(tfb);
			}
			tv.setText(getText(R.string.listOfForms));
			List<Survey> surveys = surveyDao.getAllSurveys();
			rowItems = new ArrayList<RowItem>();
			// For example, three stored surveys give three rows keyed by survey id, while an empty
			// or null list gives one row with empty id and image.
			if (surveys != null && surveys.size() > 0) {
				for (Survey survey : surveys) {
					RowItem item = new RowItem(survey.getName(), survey.getId(),
							survey.getImage());
					rowItems.add(item);
				}
			} else {
				RowItem item = new RowItem(getResources().getString(
						R.string.nofeedback), "", "");
				rowItems.add(item);
			}
			listView = (SurveyListView) findViewById(R.id.surveylistview);
			adapter = new SurveyListAdapter(this, rowItems, tfb);
			listView.setAdapter(adapter);
			listView.setOnItemDoubleClickListener(this);
			listView.setOnCreateContextMenuListener(this);
		}
		// Runs after either branch, so the permission prompt can also appear on the unauthorized
		// path.
		askPermission();

	}

	private void setListener() {
		// Sync starts only with a connection; otherwise a short toast is shown and nothing is
		// fetched.
		this.refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isConnected = RemoteConnectionUtil
						.checkConnection(SurveyListActivity.this);
				if (isConnected) {
					// The four parameters are read in this order by doInBackground: question URL,
					// brand id, the alert flag "true", and the server image path.
					new LongRunningQuestionIO().execute(new String[] {
							"" + getText(R.string.questionurl),
							"" + getText(R.string.brandid), "true",
							"" + getText(R.string.serverimagepath) });

				} else {
					Toast.makeText(
							SurveyListActivity.this,
							SurveyListActivity.this
									.getString(R.string.noInternetConnection),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	private void getView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.refresh = (ImageView) findViewById(R.id.refresh);
	}

	/**
	 * From API 23 the flag is set only if both permissions are already held; otherwise a prompt is
	 * shown and the answer arrives in onRequestPermissionsResult.
	 */
	private void askPermission() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(SurveyListActivity.this,
					permissions[0]) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(
							SurveyListActivity.this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
				permissionGiven = true;

			} else {
				requestPermissions(permissions, 100);
			}
		} else {
			permissionGiven = true;
		}

	}


	private void setupToolbar() {
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returning false leaves every toolbar menu click unhandled.
				return false;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			if (grantResults.length > 0) {
				// The flag becomes true only if both results, in the order of the permissions
				// array, are granted.
				permissionGiven = grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED ? true
						: false;
			}
		}

	}

	/**
	 * Schedules two repeating wake-up broadcasts every 30 minutes: QuestionAlarmReceiver anchored
	 * at 18:00 today and AnswerAlarmReceiver first due half an hour from now.
	 */
	private void setAlarms() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, QuestionAlarmReceiver.class);
		// Flags 0 and request code 0 must match those in cancelAlarms, or cancel would not find
		// these alarms.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		// The first question alarm is 18:00 today, which may already be past; it repeats every 30
		// minutes.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 18, 00);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
		AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Both PendingIntents use request code 0, but they target different receivers, so they
		// stay distinct and neither replaces the other.
		Intent intent1 = new Intent(this, AnswerAlarmReceiver.class);
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 0,
				intent1, 0);
		alarmManager1.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
				AlarmManager.INTERVAL_HALF_HOUR, pendingIntent1);
	}

	/**
	 * Rebuilds PendingIntents equal to those from setAlarms (same receiver class, request code 0,
	 * flags 0), which is what AlarmManager.cancel matches on.
	 */
	private void cancelAlarms() {
		Intent intent = new Intent(this, QuestionAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Cancel alarms
		alarmManager.cancel(sender);
		Intent intent1 = new Intent(this, AnswerAlarmReceiver.class);
		PendingIntent sender1 = PendingIntent
				.getBroadcast(this, 0, intent1, 0);
		AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Cancel alarms
		alarmManager1.cancel(sender1);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the options menu has no items.
		return true;
	}

	@Override
	public void OnDoubleTap(AdapterView<?> parent, final View view,
			int position, long id) {

		action(parent, view, position, id);
	}

	@Override
	public void OnSingleTap(AdapterView<?> parent, final View view,
			int position, long id) {

		action(parent, view, position, id);
	}

	/**
	 * A tap opens the survey only when its heading differs from the nofeedback text; the
	 * coordinates go along even if still empty, and finish removes this list from the back stack.
	 */
	private void action(AdapterView<?> parent, final View view, int position,
			long id) {
		item = adapter.getItem(position);
		if (!getResources().getString(R.string.nofeedback).equals(
				"" + item.getHeading1())) {
			Intent intent = new Intent(getBaseContext(),
					QuestionListActivity.class);
			intent.putExtra("surveyId", item.getId());
			intent.putExtra("surveyName", item.getHeading1());
			intent.putExtra("surveyImage", item.getImage());
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops GPS updates so a pending request does not outlive the visible screen.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		// Stored in the private "PREFS_NAME" preferences; commit writes synchronously.
		SharedPreferences settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Written on every stop.
		editor.putBoolean("gpsMessageShown", true);
		editor.commit();
	}

	/**
	 * Starts a new instance of this list on top without finishing the current one.
	 */
	public void backToHome(View v) {
		Intent intent = new Intent(getBaseContext(), SurveyListActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;

	}

	@Override
	protected void onPause() {
		Log.i(this.getClass().getName() + ".onPause", "Hi!");
		super.onPause();
		// The DAO is closed whenever the screen leaves the foreground, so DAO reads must happen
		// between onResume and onPause.
		surveyDao.close();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.i(this.getClass().getName() + ".onResume", "Hi!");
		super.onResume();
		surveyDao.open();

	}

	/**
	 * Green when both coordinates are non-empty, red otherwise; an orange state is set only by
	 * handleGps while fetching.
	 */
	private void updateGpsStatus() {
		if (!longitude.equals("") && !latitude.equals("")) {
			mGpsStatusView.setTextColor(getResources().getColor(R.color.green));
			mGpsStatusView.setText(R.string.locationAvailable);
		} else {
			mGpsStatusView.setTextColor(getResources().getColor(R.color.red));
			mGpsStatusView.setText(R.string.locationUnavailable);
		}
	}

	/**
	 * Starts a one-shot GPS fix: the listener removes itself after the first non-null location,
	 * and a new tap first removes the listener of the previous one.
	 */
	public void handleGps(View v) {
		if (permissionGiven) {
			mGpsStatusView.setTextColor(getResources().getColor(R.color.orange));
			mGpsStatusView.setText(R.string.fetchingLocation);
			// Kept in a field so onStop and the next handleGps call can remove the listener.
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(final Location location) {
					if (location != null) {
						// Stored as strings so they go straight into the intent extras and into
						// the empty checks.
						longitude = String.valueOf(location.getLongitude());
						latitude = String.valueOf(location.getLatitude());
						locationManager.removeUpdates(locationListener);
						mGpsStatusView.setTextColor(getResources().getColor(
								R.color.green));
						mGpsStatusView.setText(R.string.locationAvailable);
					}
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String provider) {

				}

				@Override
				public void onProviderDisabled(String provider) {

				}
			};

			// Either fine or coarse permission allows the request, but updates are always
			// requested from the GPS provider with zero time and distance thresholds.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat
					.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationManager
						.requestLocationUpdates(LocationManager.GPS_PROVIDER,
								0, 0, locationListener);
			}
		} else {
			// Without permission the status text is left as it was and only the prompt is shown
			// again.
			askPermission();
		}
	}

	public void openSetting(View v) {
		Intent intent = new Intent(getBaseContext(), SettingListActivity.class);
		// The header title is passed as a fixed English string, not a resource.
		intent.putExtra("headerName", "Settings");
		startActivity(intent);

	}

	public void openAnswer(View v) {
		Intent intent = new Intent(getBaseContext(),
				AnswerSurveyListActivity.class);
		intent.putExtra("headerName", "View Responses");
		startActivity(intent);
	}

	@Override
	public void previousAction() {

	}

	/**
	 * Runs the question sync off the UI thread behind a modal progress dialog, then restarts the
	 * activity whatever the outcome.
	 */
	public class LongRunningQuestionIO extends
			AsyncTask<String, Integer, Void> {
		private ProgressDialog progressBar;
		/**
		 * Separate from the activity's DAO; opened and closed within doInBackground.
		 */
		private SurveyDao surveyDao;
		private boolean mDone = false;
		private boolean failed = false;
		/**
		 * Keyed by URL, so an image referenced by several surveys, pages or options is downloaded
		 * once per sync.
		 */
		private HashMap<String, String> imageUrls = new HashMap<String, String>();
		private List<String> surveyIds = new ArrayList<String>();

		boolean isDone() {
			return mDone;
		}

		@Override
		protected void onPreExecute() {
			progressBar = new ProgressDialog(SurveyListActivity.this);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			progressBar.setCancelable(false);
			progressBar
					.setMessage(SurveyListActivity.this
							.getString(R.string.quesSyncInProgress));

			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			progressBar.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
			String brandId = params[1];
			String showAlertStr = params[2];
			boolean showalert = false;
			// Any case of "true" turns on the alert flag passed to getQuestions.
			if ("true".equalsIgnoreCase(showAlertStr)) {
				showalert = true;
			}

			surveyDao = new SurveyDao(SurveyListActivity.this);
			surveyDao.open();
			String questionDataInput = surveyDao.getQuestionSync();
			String questionData = RemoteConnectionUtil.getQuestions(url,
					brandId, SurveyListActivity.this, showalert,
					questionDataInput);
			// A null reply skips parsing entirely, and an empty string skips it too; neither sets
			// failed, so no error toast follows.
			if (questionData != null) {
				try {
					if (!"".equals(questionData)) {
						JSONObject json = new JSONObject(questionData);
						// Any missing top-level key throws JSONException, which skips the whole
						// sync but still reaches onPostExecute, where the failure is told.
						JSONArray surveyArr = json.getJSONArray("surveys");
						String deletedSurveyStr = json
								.getString("deletedsurveys");
						String deletedPageStr = json.getString("deletedpages");
						String deletedQuestionStr = json
								.getString("deletedquestions");
						String deletedOptionStr = json
								.getString("deletedoptions");
						// Writes each survey before its pages, each page before its questions and
						// each question before its options; a missing pages, questions or options
						// array throws and ends the whole walk through the catch, keeping the rows
						// already written.
						for (int i = 0; i < surveyArr.length(); i++) {
							JSONObject surveyItem = surveyArr.getJSONObject(i);
							populateSurvey(surveyItem);

							JSONArray pageArr = surveyItem
									.getJSONArray("pages");
							if (pageArr != null && pageArr.length() > 0) {
								for (int j = 0; j < pageArr.length(); j++) {
									JSONObject pageItem = pageArr
											.getJSONObject(j);
									populatePage(pageItem);
									JSONArray questionArr = pageItem
											.getJSONArray("questions");
									if (questionArr != null
											&& questionArr.length() > 0) {
										for (int k = 0; k < questionArr
												.length(); k++) {
											JSONObject questionItem = questionArr
													.getJSONObject(k);
											populateQuestion(questionItem);
											JSONArray optionArr = questionItem
													.getJSONArray("options");
											if (optionArr != null
													&& optionArr.length() > 0) {
												for (int l = 0; l < optionArr
														.length(); l++) {
													JSONObject optionItem = optionArr
															.getJSONObject(l);
													populateOption(optionItem);
												}
											}
										}
									}
								}
							}

						}
						// Deletions run after all inserts, from options up to surveys, so children
						// go before their parents; the progress values are fixed steps, not
						// measured.
						progressBar.setProgress(25);
						surveyDao.clearOptions(deletedOptionStr);
						progressBar.setProgress(30);
						surveyDao.clearQuestions(deletedQuestionStr);
						progressBar.setProgress(35);
						surveyDao.clearPages(deletedPageStr);
						progressBar.setProgress(40);
						surveyDao.clearSurveys(deletedSurveyStr);
						progressBar.setProgress(45);
						progressBar.setProgress(47);
						List<String> imageList = new ArrayList<String>();
						imageList.addAll(imageUrls.keySet());

						progressBar.setProgress(50);
						if (imageList.size() > 0) {
							for (String imageUrl : imageList) {
								// Collected URLs already passed these tests plus the "data"
								// substring check in the populate methods.
								if (imageUrl != null
										&& !"".equals(imageUrl)
										&& !"null".equalsIgnoreCase(imageUrl)) {
									// Each image is fetched relative to the server image path
									// given as the fourth parameter.
									RemoteConnectionUtil.downloadFromUrl(
											SurveyListActivity.this,
											params[3], imageUrl);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					failed = true;
				}
			}
			// Reached after success, a JSON failure or a null reply, so the DAO is closed and
			// mDone set in each of those cases.
			progressBar.setProgress(95);
			surveyDao.close();
			mDone = true;
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.setProgress(100);
			super.onPostExecute(result);
			progressBar.dismiss();
			if (failed) {
				Toast.makeText(SurveyListActivity.this, R.string.someProblemAtServer, Toast.LENGTH_SHORT).show();
			}
			goToSurveyList();
		}

		/**
		 * Any missing field throws before createSurvey and is silently swallowed, so that survey
		 * is neither written nor added to surveyIds, yet the caller still walks its pages.
		 */
		private void populateSurvey(JSONObject jObject) {
			try {
				// Extract data.
				String id = jObject.getString("id");
				String name = jObject.getString("name");
				String status = jObject.getString("status");
				String version = jObject.getString("version");
				String startDate = jObject.getString("startDate");
				String endDate = jObject.getString("endDate");
				String countOfPages = jObject.getString("countOfPages");
				String image = jObject.getString("image");

				surveyDao.createSurvey(id, name, status, version, startDate,
						endDate, image, countOfPages);
				surveyIds.add(id);
				// Only values containing "data" are queued for download; for example "null" or ""
				// are skipped.
				if (image != null && !"".equals(image)
						&& !"null".equalsIgnoreCase(image)
						&& image.indexOf("data") >= 0) {
					imageUrls.put(image, image);
				}
			} catch (Exception e) {

			}

		}

		/**
		 * As with surveys, a missing field skips this page's write, while the caller still
		 * processes its questions.
		 */
		private void populatePage(JSONObject jObject) {
			try {
				// Extract data.
				String id = jObject.getString("id");
				String name = jObject.getString("name");
				String isVisible = jObject.getString("isVisible");
				String version = jObject.getString("version");
				String pageOrder = jObject.getString("pageOrder");
				String countOfQuestions = jObject.getString("countOfQuestions");
				String surveyId = jObject.getString("surveyId");
				String layout = jObject.getString("layout");
				String leftmargin = jObject.getString("leftMargin");
				String rightmargin = jObject.getString("rightMargin");
				String width = jObject.getString("width");
				String image = jObject.getString("image");
				String isLastPage = jObject.getString("isLastPage");

				surveyDao.createPage(id, name, pageOrder, isVisible, version,
						surveyId, layout, countOfQuestions, leftmargin,
						rightmargin, width, image, isLastPage);
				if (image != null && !"".equals(image)
						&& !"null".equalsIgnoreCase(image)
						&& image.indexOf("data") >= 0) {
					imageUrls.put(image, image);
				}
			} catch (Exception e) {
				System.out.println("exception " + e);
			}
		}

		/**
		 * Questions carry no images, so nothing is added to imageUrls here.
		 */
		private void populateQuestion(JSONObject jObject) {
			try {
				// Extract data.
				String id = jObject.getString("id");
				String name = jObject.getString("name");
				String version = jObject.getString("version");
				String isCompulsary = jObject.getString("isCompulsary");
				String validationNumberType = jObject
						.getString("validationNumberType");
				String type = jObject.getString("type");
				String textFieldType = jObject.getString("textFieldType");
				String validation = jObject.getString("validation");
				String validationNumber1 = jObject
						.getString("validationNumber1");
				String validationNumber2 = jObject
						.getString("validationNumber2");
				String pageId = jObject.getString("pageId");
				String countOfOptions = jObject.getString("countOfOptions");
				String questionOrder = jObject.getString("questionOrder");
				String noofdigits = jObject.getString("noofdigits");
				String isEnabled = jObject.getString("isenabled");

				surveyDao.createQuestion(id, name, isCompulsary, version, type,
						textFieldType, validation, validationNumberType,
						validationNumber1, validationNumber2, pageId,
						countOfOptions, questionOrder, noofdigits, isEnabled);
			} catch (Exception e) {
				System.out.println(e);
			}
		}

		/**
		 * Both the normal and the selected image of an option are queued when they pass the same
		 * tests as survey and page images.
		 */
		private void populateOption(JSONObject jObject) {
			// Extract data.
			try {
				String id = jObject.getString("id");
				String name = jObject.getString("name");
				String action = jObject.getString("action");
				String version = jObject.getString("version");
				String imageUrl = jObject.getString("imageUrl");
				String relatedQuestion = jObject.getString("relatedQuestion");
				String selectedImageUrl = jObject.getString("selectedImageUrl");
				String questionId = jObject.getString("questionId");
				String linenumber = jObject.getString("linenumber");

				surveyDao.createOption(id, name, action, version, imageUrl,
						selectedImageUrl, relatedQuestion, questionId,
						linenumber);
				if (imageUrl != null && !"".equals(imageUrl)
						&& !"null".equalsIgnoreCase(imageUrl)
						&& imageUrl.indexOf("data") >= 0) {
					imageUrls.put(imageUrl, imageUrl);
				}
				if (selectedImageUrl != null && !"".equals(selectedImageUrl)
						&& !"null".equalsIgnoreCase(selectedImageUrl)
						&& selectedImageUrl.indexOf("data") >= 0) {
					imageUrls.put(selectedImageUrl, selectedImageUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Passes a null location to the listener created by handleGps; its null check ignores it, so
	 * the coordinates and status stay unchanged.
	 */
	public void fireGPS(View v) {
		locationListener.onLocationChanged((Location) null);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Starting a fresh instance and finishing this one reruns onCreate, which reloads rows from
	 * the DAO.
	 */
	private void goToSurveyList() {
		Intent intent = new Intent(this, SurveyListActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	public void onBackPressed() {
		// The first press only shows a toast and arms the flag; a second press within 2000 ms
		// exits.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			finish();
		}
		else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.clickAgainExit, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);

		}
	}

}
