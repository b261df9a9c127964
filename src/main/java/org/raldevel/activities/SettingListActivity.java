/*
 * Shows a settings list from which the user starts two network jobs: pulling survey definitions
 * from the server into the local database, and pushing stored answers to it. onCreate builds the
 * list with a question row and an answer row. Tapping a row checks connectivity, asks for
 * confirmation, then starts one of two AsyncTask subclasses. Each task is attached to the activity
 * before execute, draws its own progress dialog and reports the outcome in an alert when done, and
 * a second sync of the same kind is refused while the first is still running. The activity's own
 * SurveyDao is opened with the screen and on resume and closed on pause, while each task works
 * through a dao of its own.
 */
package org.raldevel.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.adapters.SettingListAdapter;
import org.raldevel.customViews.SettingListView;
import org.raldevel.dao.SurveyDao;
import org.raldevel.rowItems.SettingRowItem;
import org.raldevel.util.AlertUtil;
import org.raldevel.util.RegisterUtil;
import org.raldevel.util.RemoteConnectionUtil;
import org.raldevel.util.SecurityUtil;

/**
 * Acts as its list's tap listener; single and double taps both end in action().
 */
public class SettingListActivity extends NewActivity implements SettingListView.OnItemDoubleTapLister {


    private SettingListView listView;
    private SettingListAdapter adapter;

    /**
     * Backs the adapter and is filled once in onCreate with the two sync rows, in display order.
     */
    private List<SettingRowItem> rowItems = new ArrayList<SettingRowItem>();
    /**
     * Dao for the UI thread: it clears draft answers on create, supplies the ids and answers for
     * the answer push, and is reopened and closed with resume and pause.
     */
    private SurveyDao surveyDao;

    /**
     * Font loaded from assets in onCreate; the header uses it only when the selected language is
     * English or empty, but the adapter always receives it.
     */
    private Typeface tf;
    /**
     * Kept between taps so a new sync can check whether the previous one has finished; it stays
     * null until the first sync of each kind.
     */
    private LongRunningIO mLongRunningIO = null;
    private LongRunningQuestionIO mLongRunningQuestionIO = null;
    private Toolbar toolbar;
    /**
     * Set by askPermission or by the permission result; only myDeviceId reads it.
     */
    private boolean permissionGiven = false;
    /**
     * The single permission requested, with request code 100; index 0 is what is checked and what
     * the result handler matches.
     */
    private String[] permission = new String[]{"android.permission.READ_PHONE_STATE"};


    /**
     * Builds the screen unless the registration state is "ACTIVE", in which case it starts
     * UnAuthorizedActivity and sets no content view; either way it ends by asking for the
     * phone-state permission.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extracts the video id from watch, videos or embed urls
        final String POSTER_PATTERN = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPatten = Pattern.compile(POSTER_PATTERN);

        String mUrl = "<p><a href=\"https://www.youtube.com/watch?v=sliTbMkQBZ4&amp;index=15&amp;list=PLS1QulWo1RIbfTjQvTdj8Y6yyq4R7g-Al\" target=\"_blank\">https://www.youtube.com/watch?v=sliTbMkQBZ4&amp;index=15&amp;list=PLS1";
        String testString = "<p>https://www.youtube.com/watch?v=r59xYe3Vyks&amp;index=1&amp;list=PLS1QulWo1RIbfTjQvTdj8Y6yyq4R7g-Al</p>";
        Log.d("String1: ", testString.substring(testString.indexOf("=") + 1, testString.indexOf("&")));
        String testString2 = testString.split("=")[1];
        Log.d("String2", testString2);

        final Matcher matcher = compiledPatten.matcher(mUrl);
        if (matcher.find()) {
            Log.d("matcher:",matcher.group());
        }

        String testString1 = testString2.substring(0, testString2.indexOf("&"));
        Log.d("String 2:", testString1);

        // Created before the branch so that onResume and onPause, which use it unconditionally,
        // find a dao on both paths.
        surveyDao = new SurveyDao(this);

        String registered = RegisterUtil.getRegistered(this);
        if (registered != null && "ACTIVE".equals(registered)) {
            Intent intent = new Intent(this.getBaseContext(), UnAuthorizedActivity.class);
            this.startActivity(intent);
        } else {
            setContentView(R.layout.setting_list);

            // getView must run first: it assigns toolbar, which the next two lines dereference.
            getView();
            toolbar.setNavigationIcon(R.drawable.ic_dehaze);
            setUpToolbar();

            View v = this.findViewById(R.id.settingLayout);

            setUpNavigationDrawer(v, toolbar, 1);

            // The launching intent must carry extras, since getExtras returns null when there are
            // none and the next line calls getString on the result.
            Bundle extras = getIntent().getExtras();
            String headerName = extras.getString("headerName");

            tf = Typeface.createFromAsset(getAssets(), this.getText(R.string.app_font_tanishq).toString());
            TextView tv = (TextView) this.findViewById(R.id.headerText);
            // localLanguage must not be null here, because isEmpty is called on it whenever it is
            // not "English".
            String localLanguage = SecurityUtil.getSelectedLanguage(this);
            if ("English".equalsIgnoreCase(localLanguage) || localLanguage.isEmpty()) {
                tv.setTypeface(tf);
            }
            tv.setText(headerName);
            tv.setGravity(Gravity.CENTER);


            // Opened before deleteDraftAnswer and before any dao call made later from taps or
            // syncAnswer; drafts are dropped each time this screen is created.
            surveyDao.open();

            surveyDao.deleteDraftAnswer();
            // The second argument is the row's activity id, which action() matches to pick the
            // job; the list shows question sync first, then answer sync.
            SettingRowItem questionSyncItem = new SettingRowItem(this.getString(R.string.syncQuestion), "question");
            rowItems.add(questionSyncItem);

            SettingRowItem answerSyncItem = new SettingRowItem(this.getString(R.string.syncAnswer), "answer");
            rowItems.add(answerSyncItem);


            listView = (SettingListView) findViewById(R.id.settinglistview);
            adapter = new SettingListAdapter(this,
                    R.layout.rows,
                    rowItems, tf);


            listView.setAdapter(adapter);
            // The list reports taps through this activity's OnSingleTap and OnDoubleTap.
            listView.setOnItemDoubleClickListener(this);
            // The context menu callbacks below add no items and act on nothing.
            listView.setOnCreateContextMenuListener(this);
        }

        // Runs on both branches, so the permission prompt can appear even when the unauthorized
        // screen has been started.
        askPermission();

    }

    private void setUpToolbar() {
        // The listener returns false for every item, leaving menu clicks unhandled here.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return false;
            }
        });
    }

    private void getView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Below API 23 permissions are granted at install, so the flag is set directly. From 23 on it
     * is set only if already granted; otherwise a request is made with code 100 and the answer
     * arrives in onRequestPermissionsResult.
     */
    private void askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(this, permission[0]) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permission, 100);
            } else {
                permissionGiven = true;
            }
        } else {
            permissionGiven = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to request code 100 that carry at least one result update the flag; the
        // first result belongs to permission[0].
        if ((requestCode == 100) && (grantResults.length > 0)) {
            // An empty result, as on a cancelled request, leaves the flag unchanged.
            permissionGiven = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Takes a View so it fits a layout click handler; it does exactly what previousAction does.
     */
    public void backToHome(View v) {
        previousAction();
    }

    /**
     * Goes back by starting SurveyListActivity and finishing this one, so this screen is not left
     * on the back stack.
     */
    @Override
    public void previousAction() {
        Intent intent = new Intent(SettingListActivity.this.getBaseContext(), SurveyListActivity.class);
        SettingListActivity.this.startActivity(intent);
        SettingListActivity.this.finish();
    }

    /**
     * Double and single taps share action(), so both start the same job.
     */
    @Override
    public void OnDoubleTap(AdapterView<?> parent, View view, int position, long id) {
        action(parent, view, position, id);
    }

    @Override
    public void OnSingleTap(AdapterView<?> parent, View view, int position, long id) {
        action(parent, view, position, id);
    }

    /**
     * Dispatches on the row's activity id. Each network job first checks connectivity and shows
     * the no-network alert when offline. "question" and "answer" go through a confirmation dialog;
     * "now" starts answer sync then question sync at once, without asking; "checkConnection" only
     * reports the network state; any other id does nothing. For example, tapping the row built
     * with id "answer" while connected opens the answer confirmation.
     */
    private void action(AdapterView<?> parent, View view, int position, long id) {
        SettingRowItem rowItem = adapter.getItem(position);
        String activityId = rowItem.getActivityId();

        if ("now".equals(activityId)) {
            boolean isConnected = RemoteConnectionUtil.checkConnection(getApplicationContext());
            if (isConnected) {
                // Both tasks may run side by side, since each has its own guard field; answer sync
                // still starts nothing when no ids qualify.
                syncAnswer();
                syncQuestion();
            } else {
                AlertUtil.noNetworkConnection(this);
            }
        } else if ("question".equals(activityId)) {
            boolean isConnected = RemoteConnectionUtil.checkConnection(getApplicationContext());
            if (isConnected) {
                showConfirmationForQuestionSync();
            } else {
                AlertUtil.noNetworkConnection(this);
            }
        } else if ("answer".equals(activityId)) {
            boolean isConnected = RemoteConnectionUtil.checkConnection(getApplicationContext());
            if (isConnected) {
                showConfirmationForAnswerSync();
            } else {
                AlertUtil.noNetworkConnection(this);
            }
        } else if ("checkConnection".equals(activityId)) {
            checkConnection();
        }

    }

    private void clearAll() {
        surveyDao.clearAll();
    }

    private void resetPreferences() {
        // Only the gpsMessageShown key is removed from the PREFS_NAME file; commit writes
        // synchronously, so the change is stored before the alert appears.
        SharedPreferences settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("gpsMessageShown");
        editor.commit();
        AlertUtil.showAlert(this, "", "User preferences restored!");
    }

    /**
     * Reports connectivity only and starts no sync.
     */
    private void checkConnection() {
        boolean isConnected = RemoteConnectionUtil.checkConnection(getApplicationContext());

        if (isConnected) {
            AlertUtil.networkConnected(this);
        } else {
            AlertUtil.noNetworkConnection(this);
        }
    }

    private void myDeviceId() {
        // Asks again only while the flag is false; once permission is granted nothing happens.
        if (!permissionGiven) {
            askPermission();
        }
    }


    /**
     * Pulls survey definitions from the server, stores surveys, pages, questions and options
     * through its own dao, deletes what the server lists as deleted, then downloads referenced
     * images. Its parameters are the url, the brand id, the show-alert flag as text and the server
     * image path, in that order. attach() must be called before execute, since onPreExecute builds
     * its dialog on the activity.
     */
    static class LongRunningQuestionIO extends AsyncTask<String, Integer, Void> {
        private ProgressDialog progressBar;
        private SurveyDao surveyDao;
        private SettingListActivity settingActivity = null;
        /**
         * Set at the end of doInBackground whether or not anything was stored; syncQuestion reads
         * it to allow a new task.
         */
        private boolean mDone = false;
        private boolean failed = false;
        /**
         * Keys are image paths, and the map drops duplicates, so an image referenced by several
         * items is downloaded once.
         */
        private HashMap<String, String> imageUrls = new HashMap<String, String>();
        /**
         * Ids of the surveys stored in this run; its size is the total shown in the completion
         * alert.
         */
        private List<String> surveyIds = new ArrayList<String>();

        boolean isDone() {
            return (mDone);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and shows a non-cancelable dialog from 0 to 100, which
            // doInBackground moves forward in fixed steps.
            progressBar = new ProgressDialog(settingActivity);
            progressBar.setCancelable(false);
            progressBar.setMessage(settingActivity.getString(R.string.quesSyncProgress));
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
            // "true" in any letter case turns alerts on; any other text, including null, leaves
            // them off.
            if ("true".equalsIgnoreCase(showAlertStr)) {
                showalert = true;
            }

            // With no attached activity nothing is fetched, but mDone is still set so the task
            // counts as finished.
            if (settingActivity != null) {

                surveyDao = new SurveyDao(settingActivity);
                surveyDao.open();
                String questionDataInput = surveyDao.getQuestionSync();

                Log.d("questionSync :", questionDataInput);

                // The string read from the dao goes in as the last argument of getQuestions.
                String questionData = RemoteConnectionUtil.getQuestions(url, brandId, settingActivity, showalert, questionDataInput);

                // A null or empty reply skips parsing, deletions and downloads while leaving
                // failed false, so the completion alert appears with a total of 0.
                if (questionData != null) {
                    try {
                        if (!"".equals(questionData)) {


                            JSONObject json = new JSONObject(questionData);
                            // getJSONArray and getString throw JSONException when a key is
                            // missing. That ends the whole parse in the catch below, skipping the
                            // deletions and downloads, and the sync is reported as failed. As a
                            // result, the null checks on the nested arrays never see null.
                            JSONArray surveyArr = json.getJSONArray("surveys");
                            String deletedSurveyStr = json.getString("deletedsurveys");
                            String deletedPageStr = json.getString("deletedpages");
                            String deletedQuestionStr = json.getString("deletedquestions");
                            String deletedOptionStr = json.getString("deletedoptions");


                            // Each level is stored before its children: a survey before its pages,
                            // a page before its questions, a question before its options. A
                            // failure inside one populate call is caught there, so only that item
                            // is skipped and the loop goes on.
                            for (int i = 0; i < surveyArr.length(); i++) {
                                JSONObject jObject = surveyArr.getJSONObject(i);
                                populateSurvey(jObject);



                                JSONArray pageArr = jObject.getJSONArray("pages");

                                if (pageArr != null && pageArr.length() > 0) {
                                    for (int j = 0; j < pageArr.length(); j++) {
                                        JSONObject jpage = pageArr.getJSONObject(j);

                                        populatePage(jpage);
                                        JSONArray questionArr = jpage.getJSONArray("questions");

                                        if (questionArr != null && questionArr.length() > 0) {
                                            for (int k = 0; k < questionArr.length(); k++) {
                                                JSONObject jQues = questionArr.getJSONObject(k);

                                                populateQuestion(jQues);

                                                JSONArray optionArr = jQues.getJSONArray("options");

                                                if (optionArr != null && optionArr.length() > 0) {
                                                    for (int l = 0; l < optionArr.length(); l++) {
                                                        JSONObject optionObj = optionArr.getJSONObject(l);
                                                        populateOption(optionObj);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            progressBar.setProgress(25);

                            // Deletions run only after all inserts, children first: options,
                            // questions, pages, then surveys. Each argument is the raw string the
                            // server sent under its key.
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
                                    // Keys are checked again before each download, which writes
                                    // into the image path passed as params[3].
                                    if (imageUrl != null && !"".equals(imageUrl) && !"null".equalsIgnoreCase(imageUrl)) {
                                        RemoteConnectionUtil.downloadFromUrl(settingActivity, params[3], imageUrl);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Only parse errors from the structure above reach here; errors inside the
                        // populate methods are caught by those methods.
                        e.printStackTrace();
                        failed = true;
                    }
                }

                // Reached after a failed parse as well, so the dao opened above is closed on both
                // the parsed and the failed path.
                progressBar.setProgress(95);
                surveyDao.close();
            }

            mDone = true;
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Must precede execute; it only sets the activity, and the dao is opened later in
         * doInBackground.
         */
        void attach(SettingListActivity sla) {
            settingActivity = sla;
        }


        /**
         * Clears the activity; the dao was already closed at the end of doInBackground.
         */
        void detach() {
            settingActivity = null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setProgress(100);
            super.onPostExecute(result);
            progressBar.dismiss();

            if (failed) {
                AlertUtil.showAlert(settingActivity, settingActivity.getString(R.string.someProblemAtServer), settingActivity.getString(R.string.tryAgainAfter));
            } else {
                AlertUtil.showAlert(settingActivity, settingActivity.getString(R.string.quesSyncComplete), settingActivity.getString(R.string.totalSurveys) + surveyIds.size());
            }
        }


        /**
         * Every key is required: getString throws for a missing one, the catch swallows it, and
         * the survey is neither saved nor counted in surveyIds.
         */
        private void populateSurvey(JSONObject jObject) {
            try {
                String id = jObject.getString("id");
                String name = jObject.getString("name");
                String status = jObject.getString("status");
                String version = jObject.getString("version");
                String startDate = jObject.getString("startDate");
                String endDate = jObject.getString("endDate");
                String countOfPages = jObject.getString("countOfPages");
                String image = jObject.getString("image");
                surveyDao.createSurvey(id, name, status, version, startDate, endDate, image, countOfPages);
                surveyIds.add(id);
                // An image is queued only if it is non-empty, is not the text "null" and contains
                // "data" somewhere; pages and options use the same test.
                if (image != null && !"".equals(image) && !"null".equalsIgnoreCase(image) && image.indexOf("data") >= 0) {
                    imageUrls.put(image, image);
                }
            } catch (Exception e) {
            }
        }

        /**
         * All thirteen keys are required. On a missing one the page is skipped and the exception
         * printed, yet the caller still goes on to store its questions.
         */
        private void populatePage(JSONObject jObject) {
            try {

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
                // The argument order differs from the read order, with pageOrder before isVisible,
                // to match createPage.
                surveyDao.createPage(id, name, pageOrder, isVisible, version, surveyId, layout, countOfQuestions, leftmargin, rightmargin, width, image, isLastPage);

                if (image != null && !"".equals(image) && !"null".equalsIgnoreCase(image) && image.indexOf("data") >= 0) {
                    imageUrls.put(image, image);
                }

            } catch (Exception e) {
                System.out.println("exception " + e);
            }
        }


        /**
         * Reads fifteen keys; the key "isenabled" is all lowercase, unlike the mixed-case keys
         * around it. A missing key skips only this question.
         */
        private void populateQuestion(JSONObject jObject) {


            try {

                String id = jObject.getString("id");
                String name = jObject.getString("name");
                String version = jObject.getString("version");
                String isCompulsary = jObject.getString("isCompulsary");
                String validationNumberType = jObject.getString("validationNumberType");
                String type = jObject.getString("type");
                String textFieldType = jObject.getString("textFieldType");
                String validation = jObject.getString("validation");
                String validationNumber1 = jObject.getString("validationNumber1");
                String validationNumber2 = jObject.getString("validationNumber2");
                String pageId = jObject.getString("pageId");
                String countOfOptions = jObject.getString("countOfOptions");
                String questionOrder = jObject.getString("questionOrder");
                String noofdigits = jObject.getString("noofdigits");
                String isEnabled = jObject.getString("isenabled");

                // Passed in createQuestion's order, which differs from the read order; for example
                // isCompulsary comes before version.
                surveyDao.createQuestion(id, name, isCompulsary, version, type, textFieldType, validation, validationNumberType, validationNumber1, validationNumber2, pageId, countOfOptions, questionOrder, noofdigits, isEnabled);


            } catch (Exception e) {
                System.out.println(e);
            }
        }

        /**
         * An option can queue two images, its normal one and its selected one, and both pass the
         * same filter as surveys and pages.
         */
        private void populateOption(JSONObject jObject) {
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


                // selectedImageUrl is passed before relatedQuestion, matching createOption's
                // order.
                surveyDao.createOption(id, name, action, version, imageUrl, selectedImageUrl, relatedQuestion, questionId, linenumber);


                if (imageUrl != null && !"".equals(imageUrl) && !"null".equalsIgnoreCase(imageUrl) && imageUrl.indexOf("data") >= 0) {
                    imageUrls.put(imageUrl, imageUrl);
                }

                if (selectedImageUrl != null && !"".equals(selectedImageUrl) && !"null".equalsIgnoreCase(selectedImageUrl) && selectedImageUrl.indexOf("data") >= 0) {
                    imageUrls.put(selectedImageUrl, selectedImageUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Pushes stored answers to the server and, on a "SUCCESS" reply, marks those ids through
     * updateAnswers. Unlike the question task, it opens its dao in attach() and closes it when it
     * finishes or in detach().
     */
    static class LongRunningIO extends AsyncTask<String, Integer, Void> {
        /**
         * Derived from the id list: one less than the number of comma-separated parts, never below
         * zero. For "4,7,9" the split gives 3 parts, so the count shown is 2.
         */
        int answerCount = 0;
        /**
         * Raw server reply; it stays null when no activity was attached or pushAnswers returned
         * null.
         */
        String answerResult;
        private ProgressDialog progressBar;
        private SurveyDao surveyDao;
        private SettingListActivity settingActivity = null;
        private boolean mDone = false;

        boolean isDone() {
            return (mDone);
        }

        @Override
        protected void onPreExecute() {
            // Needs attach() first, since the dialog is built on the activity.
            progressBar = new ProgressDialog(settingActivity);
            progressBar.setCancelable(false);
            progressBar.setMessage(settingActivity.getString(R.string.answerSyncInProgress));
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Parameters in order: the url, the brand id, the answers payload, the show-alert flag
            // and the comma-separated ids those answers belong to.
            String url = params[0];
            String brandId = params[1];
            String answersString = params[2];
            String showAlertStr = params[3];
            String ids = params[4];

            if (ids != null && !"".equals(ids)) {
                String[] surveyIds = ids.split(",");

                answerCount = surveyIds.length;

                if (answerCount > 0) {
                    answerCount--;
                }
            }
            boolean showalert = false;
            if ("true".equalsIgnoreCase(showAlertStr)) {
                showalert = true;
            }


            if (settingActivity != null) {
                progressBar.setProgress(10);
                answerResult = RemoteConnectionUtil.pushAnswers(url, brandId, settingActivity, answersString, showalert);

                progressBar.setProgress(90);

                // Answers are marked through the dao only when the trimmed reply is SUCCESS in any
                // letter case; any other reply leaves them unmarked.
                if (answerResult != null && "SUCCESS".equalsIgnoreCase(answerResult.trim())) {
                    surveyDao.updateAnswers(ids);
                }
                progressBar.setProgress(98);
            }


            // Set even when nothing was pushed, so syncAnswer can start a new task.
            mDone = true;
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (settingActivity != null) {
            }
        }

        /**
         * Opens this task's dao, so attach must run once before execute; doInBackground uses the
         * dao without opening it.
         */
        void attach(SettingListActivity sla) {
            settingActivity = sla;
            surveyDao = new SurveyDao(settingActivity);
            surveyDao.open();
        }


        void detach() {
            settingActivity = null;
            surveyDao.close();
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setProgress(100);
            super.onPostExecute(result);
            progressBar.dismiss();
            surveyDao.close();

            if (answerResult != null && !answerResult.contains("ERROR")) {
                AlertUtil.showAlert(settingActivity, settingActivity.getString(R.string.answerSyncComplete), settingActivity.getString(R.string.noOfAnsTOServer) + answerCount);
            } else {
                AlertUtil.showAlert(settingActivity, settingActivity.getString(R.string.answerSync), settingActivity.getString(R.string.answerSyncNotComplete) + settingActivity.getString(R.string.tryAgainAfter));
            }
        }

    }

    /**
     * The dialog cannot be dismissed by back or an outside touch; only Yes, which starts question
     * sync, or No, which cancels it, closes it.
     */
    private void showConfirmationForQuestionSync() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);


        alertDialogBuilder.setTitle(R.string.proceedQuesSync);

        alertDialogBuilder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                syncQuestion();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Same shape as the question dialog; Yes runs syncAnswer, which may still start nothing when
     * no ids qualify.
     */
    private void showConfirmationForAnswerSync() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);


        alertDialogBuilder.setTitle(R.string.proceedAnsSync);

        alertDialogBuilder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                syncAnswer();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * The task gets the question url, the brand id, "true" so alerts are shown, and the server
     * image path used for downloads.
     */
    private void syncQuestion() {
        // This replaces the task only when none exists or the previous one has finished. Otherwise
        // the running task is left alone and no new one starts.
        if (mLongRunningQuestionIO == null) {
            mLongRunningQuestionIO = new LongRunningQuestionIO();
        } else if (mLongRunningQuestionIO.isDone()) {
            mLongRunningQuestionIO.detach();
            mLongRunningQuestionIO = new LongRunningQuestionIO();
        } else {
            // a sync is still running
            return;
        }

        mLongRunningQuestionIO.attach(this);
        // Concatenating with "" turns each CharSequence from getText into a String.
        mLongRunningQuestionIO.execute(new String[]{"" + getText(R.string.questionurl)
                , "" + getText(R.string.brandid),
                "true", "" + getText(R.string.serverimagepath)});

    }


    /**
     * Starts only when the dao returns a non-empty id list other than "0" that contains a comma;
     * for example "5" alone is skipped while "5,8" is sent. The answers for those ids are read
     * here on the UI thread and passed as the payload.
     */
    private void syncAnswer() {


        String ids = surveyDao.getIdsUpdated();

        if (ids != null && !"".equals(ids) && !"0".equals(ids) && ids.indexOf(",") > -1) {


            if (mLongRunningIO == null) {
                mLongRunningIO = new LongRunningIO();
            } else if (mLongRunningIO.isDone()) {
                // detach() drops the finished task's activity (its dao was closed when it
                // finished) before a new task opens its own in attach().
                mLongRunningIO.detach();
                mLongRunningIO = new LongRunningIO();
            } else {
                // a sync is still running
                return;
            }
            mLongRunningIO.attach(this);
            mLongRunningIO.execute(new String[]{"" + getText(R.string.answerurl)
                    , "" + getText(R.string.brandid), surveyDao.getAllAnswers(ids), "true", ids});
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu onCreateContextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onPause() {

        Log.i(getClass().getName() + ".onPause", "Hi!");
        super.onPause();
        surveyDao.close();
    }

    @Override
    protected void onResume() {
        Log.i(getClass().getName() + ".onPause", "Hi!");
        super.onResume();
        surveyDao.open();
    }


}
