/*
 * Shows one saved survey response as an expandable list with one group per survey page and one
 * child row per question on that page. The adapter reads the page and answer data from SurveyDao
 * each time a row is bound, so the DAO opened in onCreate must stay open until onDestroy. The
 * launching intent carries answerId, surveyId, surveyName and "previous". When "previous" is
 * "viewResponse", the screen is read-only: Done replaces Submit and Back is ignored. Submit stores
 * timing and location in preferences, records the answer, and returns to a cleared survey list.
 */
package org.raldevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.raldevel.R;
import org.raldevel.customViews.CustomLinearLayout;
import org.raldevel.dao.SurveyDao;
import org.raldevel.model.Page;
import org.raldevel.model.Question;

public class ReviewActivity extends AppCompatActivity {

    private ExpandableListView reviewListView;
    private String answerId;
    Button submitButton;
    Button doneButton;
    private SurveyDao surveyDao;
    private String surveyId;
    private String surveyName;
    /**
     * Shared by every adapter callback and overwritten on each bind, so it holds whichever page
     * was fetched last, not the page currently on screen.
     */
    private Page page;
    /**
     * Stays 0 when no answerId is passed, which leaves the list with no groups.
     */
    private int noOfPages;
    List<Question> questionList = new ArrayList<Question>();
    private TextView headerText;
    Typeface tfb;
    /**
     * Compared case-insensitively against "viewResponse" to switch between read-only and submit
     * modes.
     */
    private String previousActivity = "";
    /**
     * "HH" is the 24-hour field, so 09:00 and 21:00 format apart.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        getViews();
        tfb = Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString());
        headerText.setTypeface(tfb);
        // The intent must carry extras; with none, getExtras() returns null and this line throws.
        answerId = getIntent().getExtras().getString("answerId");
        surveyId = getIntent().getExtras().getString("surveyId");
        surveyName = getIntent().getExtras().getString("surveyName");
        previousActivity = getIntent().getExtras().getString("previous");
        // Calling equalsIgnoreCase on the literal means a missing "previous" extra simply keeps
        // submit mode.
        if ("viewResponse".equalsIgnoreCase(previousActivity)) {
            doneButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        }
        surveyDao = new SurveyDao(this);
        setListener();
        // The DAO stays open for the life of the adapter, which queries it on every group and
        // child bind, and is closed in onDestroy.
        surveyDao.open();
        if (answerId != null) {
            noOfPages = surveyDao.getNoOfPages(surveyId);
        }
        ExpandableAnsAdapter expandableAnsAdapter = new ExpandableAnsAdapter();
        reviewListView.setAdapter(expandableAnsAdapter);

        // Hides the expand arrow; getGroupView expands every group as it binds, so pages always
        // show open.
        reviewListView.setGroupIndicator(null);
        reviewListView.setOnGroupClickListener(null);
    }

    private void setListener() {

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTosurveyList();
            }
        });
        
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences(
                        "PREFERENCES", MODE_PRIVATE);
                String startTime= settings.getString("END_TIME","");

                // Location is read before being blanked below, so the next response starts with
                // empty coordinates; a missing key yields "".
                String latitude=settings.getString("LATITUDE","");
                String longitude=settings.getString("LONGITUDE","");

                SharedPreferences.Editor editor = settings.edit();

                editor.putString("END_TIME", sf.format(new Date()));
                editor.putString("LATITUDE", "");
                editor.putString("LONGITUDE", "");
                // commit() writes synchronously, so the new values are stored before the answer is
                // submitted and the screen is left.
                editor.commit();
                surveyDao.submitAnswer(answerId, "", "", startTime,latitude,longitude);
                goTosurveyList();
                Toast.makeText(ReviewActivity.this, R.string.submitAnswerSuccess, Toast.LENGTH_SHORT).show();


            }
        });

        reviewListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
    }

    private void getViews() {
        reviewListView = (ExpandableListView) findViewById(R.id.reviewListView);
        submitButton = (Button) findViewById(R.id.submitButton);
        doneButton = (Button) findViewById(R.id.doneButton);
        headerText = (TextView) findViewById(R.id.headerText);

    }

    /**
     * Groups map to pages numbered from 1 (groupPosition + 1) and children to that page's
     * questions. Because ids are always 0 and getGroup/getChild return null, the list works only
     * from positions.
     */
    public class ExpandableAnsAdapter extends BaseExpandableListAdapter {

        LinearLayout multipleChoiceLayout;

        @Override
        public int getGroupCount() {
            return noOfPages;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Queries the DAO on every call, e.g. group 0 loads page 1; the size of its question
            // list is the child count.
            page = surveyDao.getSurveyForIdForPage(surveyId, groupPosition + 1);
            return page.getQuestions().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Header views are recycled: a new one is inflated only when convertView is null.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.review_items_header, null);
            }
            TextView reviewHeader = (TextView) convertView.findViewById(R.id.review_header);

            page = surveyDao.getSurveyForIdForPage(surveyId, groupPosition + 1);

            reviewHeader.setTypeface(tfb);
            reviewHeader.setText(page.getName());
            // Expanding during bind keeps every page open as it is drawn, even after a tap
            // collapses it.
            reviewListView.expandGroup(groupPosition);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is always inflated and convertView is ignored, so option rows appended
            // below never pile up on a recycled view.
            convertView = inflater.inflate(R.layout.review_child_item, null);
            TextView quesView = (TextView) convertView.findViewById(R.id.questions);
            final TextView ansView = (TextView) convertView.findViewById(R.id.answers);
            TextView option_text = (TextView) convertView.findViewById(R.id.optiontext);
            // Points the adapter field at this row's layout; it must run before the
            // multiple-choice branch adds views to it.
            getMultipleViews(convertView);

            quesView.setTypeface(tfb);
            ansView.setTypeface(tfb);

            CustomLinearLayout customLinearLayout =
                    (CustomLinearLayout) convertView.findViewById(R.id.optionLinearLayout);
            page = surveyDao.getSurveyForIdForPage(surveyId, groupPosition + 1);
            questionList = page.getQuestions();

            // Only the first row of the cursor is read; the cursor is closed after the row is bound.
            Cursor cursor = surveyDao.getAnswerById(questionList.get(childPosition).getId(), answerId, surveyId);

            // With no matching row, the question and answer views keep their layout defaults.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    String ans = cursor.getString(cursor.getColumnIndex("answer"));
                    // A null or empty answer hides both the question and the answer text.
                    if (ans == null || ans.isEmpty()) {
                        quesView.setVisibility(View.GONE);
                        ansView.setVisibility(View.GONE);
                    }else{
                        quesView.setText(questionList.get(childPosition).getName());
                        quesView.setVisibility(View.VISIBLE);

                        String quesType = questionList.get(childPosition).getType();
                        if ("SINGLE_CHOICE".equalsIgnoreCase(quesType)) {
                            // Strips every colon, so a stored "Yes::" is shown as "Yes".
                            ans = ans.replaceAll(":", "");

                            customLinearLayout.setVisibility(View.VISIBLE);
                            option_text.setText(ans);
                        } else if ("TEXT".equalsIgnoreCase(quesType)) {
                            ansView.setText(ans);
                            quesView.setVisibility(View.VISIBLE);
                            ansView.setVisibility(View.VISIBLE);
                        } else if ("MULTIPLE_CHOICE".equalsIgnoreCase(quesType)) {
                            ansView.setVisibility(View.GONE);
                            Log.d("multipleChoice", "getChildView: ");
                            // Splits on "::", e.g. "Red::-::Blue" gives ["Red","-","Blue"] and
                            // produces two rows, Red and Blue.
                            String[] multipleAns = ans.split("::");
                            for (int j = 0; j < multipleAns.length; j++) {
                                // Every chosen option is shown; the unchosen "-" parts and empty
                                // parts between separators are skipped.
                                if (!multipleAns[j].isEmpty() && !"-".equals(multipleAns[j])) {
                                    // Each chosen option gets a vertical stack with a checked-box
                                    // icon above its text, wrapped in a horizontal layout.
                                    LinearLayout linearLayout = new LinearLayout(ReviewActivity.this);
                                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                                    ImageView imageView = new ImageView(ReviewActivity.this);
                                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.checkboxchecked1));
                                    TextView textView = new TextView(ReviewActivity.this);
                                    textView.setText(multipleAns[j]);
                                    linearLayout.addView(imageView);
                                    linearLayout.addView(textView);


                                    LinearLayout ll = new LinearLayout(ReviewActivity.this);
                                    ll.setOrientation(LinearLayout.HORIZONTAL);

                                    ll.addView(linearLayout);
                                    multipleChoiceLayout.addView(ll);
                                }
                            }
                            multipleChoiceLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // Closed whether or not a row was found.
            cursor.close();

            return convertView;

        }

        private void getMultipleViews(View convertView) {
            multipleChoiceLayout = (LinearLayout) convertView.findViewById(R.id.multipleChoiceLayout);

        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    public void goTosurveyList() {
        Intent intent = new Intent(this, SurveyListActivity.class);
        intent.putExtra("headerName", "List of Surveys");
        // Clearing the task makes the survey list the only activity, so Back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the DAO opened in onCreate; the adapter must not bind rows after this.
        surveyDao.close();
    }

    public void onBackPressed() {
        // In viewResponse mode Back does nothing, so Done is the only way out.
        if(!"viewResponse".equalsIgnoreCase(previousActivity)) {
            super.onBackPressed();
        }
    }

}
