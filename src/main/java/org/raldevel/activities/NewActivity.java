/*
 * Base activity for screens that share a navigation drawer, a blocking progress dialog and a
 * custom back-press hook. Subclasses call setUpNavigationDrawer from onCreate with their root
 * view, toolbar and selected position. Most of the drawer's seven items start another activity and
 * finish this one. The profile item and the account header instead run MyProfileTask, which posts
 * the stored login token to a server, saves the returned fields into the "LOGIN" preferences and
 * then opens ProfileActivity. Logout empties the survey database and the login preferences before
 * returning to the sign-up/login screen, and the task shares the progressDialog field through
 * showProgress and dismissDialog.
 */
package org.raldevel.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import org.json.JSONException;
import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;
import org.raldevel.util.RemoteConnectionUtil;

/**
 * Each subclass must implement previousAction, which takes over the back button from the default
 * behaviour.
 */
public abstract class NewActivity extends AppCompatActivity {

    /**
     * Holds the dialog created by the latest showProgress call; it stays null until showProgress
     * runs for the first time.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity only closes on back if
        // previousAction finishes it or starts another screen.
        previousAction();
    }

    /**
     * This method is used to perform some operation on back press
     */
    public abstract void previousAction();

    /**
     * Hides the keyboard attached to the focused view's window. When no view has focus,
     * getCurrentFocus returns null, and the resulting exception is caught and printed, so nothing
     * else happens.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to create and instantiate {@link com.mikepenz.materialdrawer.Drawer}
     * and {@link ActionBarDrawerToggle} and things related to it
     */
    protected void setUpNavigationDrawer(final View rootView, Toolbar mToolbar,int itemposition) {

        // The header name comes from the same "LOGIN" preferences that clearPref empties on
        // logout, and it is an empty string when no userName is stored.
        final SharedPreferences sharedPreference = getSharedPreferences("LOGIN", MODE_PRIVATE);
        String userName = sharedPreference.getString("userName", "");
        new AccountHeader()
                .withActivity(this)
                .addProfiles(
                        new ProfileDrawerItem()
                                .withName(userName)
                                .withIcon(getResources().getDrawable(R.drawable.icon_account)))
                .withHeaderBackground(
                      getResources().getDrawable(R.drawable.iit_bhu)
                )
                .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                    // A click on the header's selection view is only logged; returning true marks
                    // it as handled.
                    @Override
                    public boolean onClick(View view, IProfile profile) {

                        Log.d("profile", "onClick: ");

                        return true;
                    }
                })
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    // Choosing the header profile fetches the profile exactly as drawer item 4
                    // does. It needs a connection and a non-empty stored token; with no token
                    // nothing happens at all, and with no connection only a toast is shown.
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean b) {

                        boolean isConnected = RemoteConnectionUtil.checkConnection(NewActivity.this);

                        if (isConnected) {
                            String token = sharedPreference.getString("token", null);
                                    if(token != null && !token.isEmpty()){
                                        new MyProfileTask().execute(getResources().getString(R.string.myProfileUrl), token);
                            }

                        } else {
                            Toast.makeText(NewActivity.this,
                                    getString(R.string.noInternetConnection),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        return true;
                    }
                })
                .withSelectionListEnabledForSingleProfile(false)
                .withSelectionSecondLineShown(false)
                .withAlternativeProfileHeaderSwitching(false)
                .build();

        // The items carry identifiers 1 to 7, which the click listener below dispatches on.
        // itemposition is passed straight to withSelectedItem, so each caller decides which entry
        // starts highlighted.
        final Drawer.Result result = new Drawer()
                .withActivity(this)
                .withDrawerWidthDp(260)
                .withStickyHeader(R.layout.header)
                .withStickyFooter(R.layout.footer)
                .withFooterDivider(true)
                .withHeaderDivider(true)
                .withSelectedItem(itemposition)
                .withSliderBackgroundColor(getResources().getColor(R.color.white))
                .withFullscreen(true)

                .addDrawerItems(
                        new PrimaryDrawerItem().withName(getString(R.string.surveys))
                                .withTextColor(getResources().getColor(R.color.black))
                                .withIcon(getResources().getDrawable(R.drawable.pandit_ji))
                                .withIdentifier(1)
                                .withTypeface(Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString())),
                        new PrimaryDrawerItem().withName(getString(R.string.settings))
                                .withTextColor(getResources().getColor(R.color.black))
                                .withIcon(getResources().getDrawable(R.drawable.settings_image))
                                .withIdentifier(2)
                                .withTypeface(Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString())),
                        new PrimaryDrawerItem().withName(getString(R.string.viewResponse))
                                .withTextColor(getResources().getColor(R.color.black))
                                .withIcon(getResources().getDrawable(R.drawable.answer_image))
                                .withIdentifier(3)
                                .withTypeface(Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString())),
                        new PrimaryDrawerItem().withName(getString(R.string.myProfile))
                                .withTextColor(getResources().getColor(R.color.black))
                                .withIcon(getResources().getDrawable(R.drawable.profile))
                                .withIdentifier(4)
                                .withTypeface(Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString())),
                        new PrimaryDrawerItem().withName(getString(R.string.donatesmall))
                                .withTextColor(getResources().getColor(R.color.black))
                                .withIcon(getResources().getDrawable(R.drawable.money_hand))
                                .withIdentifier(5)
                                .withTypeface(Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString())),
                        new PrimaryDrawerItem().withName(getString(R.string.chooseLanguage))
                                .withTextColor(getResources().getColor(R.color.black))
                                .withIcon(getResources().getDrawable(R.drawable.ic_language_black))
                                .withIdentifier(6)
                                .withTypeface(Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString())),
                        new PrimaryDrawerItem().withName(getString(R.string.logout))
                                .withTextColor(getResources().getColor(R.color.black))
                                .withIcon(getResources().getDrawable(R.drawable.ic_toolbar_logout))
                                .withIdentifier(7)
                                .withTypeface(Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString())),
                        new DividerDrawerItem()
                )

                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        // A null drawerItem is ignored, so such a click does nothing.
                        if (drawerItem != null) {
                            if (drawerItem.getIdentifier() == 1) {
                                goToListOfForms();
                            } else if (drawerItem.getIdentifier() == 2) {
                                goToSettings();
                            } else if (drawerItem.getIdentifier() == 3) {
                                goToQandA();
                            } else if (drawerItem.getIdentifier() == 4) {

                                // Identifier 4 does not navigate directly. ProfileActivity is
                                // opened later from MyProfileTask.onPostExecute, and only if the
                                // task actually starts.
                                boolean isConnected = RemoteConnectionUtil.checkConnection(NewActivity.this);

                                if (isConnected) {
                                    String token = sharedPreference.getString("token", null);

                                    if(token != null && !token.isEmpty()){
                                        new MyProfileTask().execute(getResources().getString(R.string.myProfileUrl), token);
                                    }

                                } else {
                                    Toast.makeText(NewActivity.this,
                                            getString(R.string.noInternetConnection),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                            else if (drawerItem.getIdentifier() == 5) {
                            goToDonatePage();
                            }else if (drawerItem.getIdentifier() == 6) {
                                goToChooseLanguage();
                            } else if (drawerItem.getIdentifier() == 7) {
                                goToLogin();
                            }
                        }
                    }
                })
                .build();
        // Fetches the DrawerLayout that the library built, so that the custom toggle below can be
        // attached to it.
        final DrawerLayout drawerLayout = result.getDrawerLayout();
        final View finalRootView = rootView;
        // The toggle ties the toolbar's navigation icon to opening and closing the drawer, using
        // the two strings as accessibility descriptions.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {

            // moves the content along with the drawer while it slides open
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Shifts the content by the fraction of the drawer that is showing. For example,
                // with the drawer half open (slideOffset 0.5) and 780 px wide, the root view moves
                // 390 px to the right. Bringing the drawer to front keeps it drawn above the moved
                // content.
                finalRootView.setTranslationX(slideOffset * (drawerView.getWidth()));
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }
        };

        // Registering the toggle as the drawer listener is what makes onDrawerSlide run at all.
        drawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Logout clears stored surveys and login data before starting the login screen. finish removes
     * this screen, so back cannot return to a logged-in view.
     */
    private void goToLogin() {
        clearDb();
        clearPref();
        Toast.makeText(NewActivity.this, R.string.loggedOutSuccess, Toast.LENGTH_SHORT).show();
        Intent loginIntent = new Intent(NewActivity.this, SignUpLoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * This method is used to change the language of the application
     */
    private void goToChooseLanguage() {
        Intent intent = new Intent(NewActivity.this, SelectLanguageActivity.class);
        // The "activity" extra carries the value "navigation", marking the language screen as
        // launched from the drawer.
        intent.putExtra("activity", "navigation");
        startActivity(intent);
        finish();
    }


    /**
     * This method is used to remove all the values from the SharedPreference
     */
    private void clearPref() {
        // this is for showing the get gps location dialog box
        SharedPreferences settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
        // commit writes synchronously, so the removal is saved before the login keys are cleared
        // below.
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("gpsMessageShown");
        editor.commit();
        // this is for login
        final SharedPreferences sharedPreference = getSharedPreferences("LOGIN", MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = sharedPreference.edit();
        // Each login key is removed by name, so any key not listed here survives logout.
        loginEditor.remove("name");
        loginEditor.remove("email");
        loginEditor.remove("mobile");
        loginEditor.remove("designation");
        loginEditor.remove("areaOfInterest");
        loginEditor.remove("token");
        loginEditor.remove("role");
        loginEditor.remove("userName");
        loginEditor.remove("hasLoggedIn");
        loginEditor.commit();
    }

    /**
     * This method is used to clear all data from database
     */
    private void clearDb() {
        // The DAO is opened before clearAll and closed afterwards, and this sequence runs on the
        // calling (UI) thread.
        SurveyDao surveyDao = new SurveyDao(this);
        surveyDao.open();
        surveyDao.clearAll();
        surveyDao.close();
    }

    /**
     * Called only at the end of MyProfileTask, whatever the outcome of the fetch.
     */
    private void goToProfileActivity() {
        Intent intent = new Intent(NewActivity.this, ProfileActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToQandA() {
        Intent intent = new Intent(NewActivity.this, AnswerSurveyListActivity.class);
        // The "headerName" extra passes the localized title that the next screen receives.
        intent.putExtra("headerName", getString(R.string.viewResponse));
        startActivity(intent);
        finish();
    }

    private void goToSettings() {
        Intent intent = new Intent(NewActivity.this, SettingListActivity.class);
        // Passes the localized settings title as "headerName", as goToQandA does for its screen.
        intent.putExtra("headerName", getString(R.string.settings));
        startActivity(intent);
        finish();
    }

    private void goToListOfForms() {
        // Opens the survey list with no extras and finishes this screen.
        Intent intent = new Intent(NewActivity.this, SurveyListActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToDonatePage() {
        // Opens the donate screen with no extras and finishes this screen.
        Intent intent = new Intent(NewActivity.this, DonateActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Each call builds a new spinner dialog that cannot be cancelled, so the user cannot close it
     * with back; it stays up until dismissDialog runs.
     */
    public void showProgress() {
        // show dialog and wait for response
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.pleaseWait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissDialog() {
        // Does nothing when no dialog was ever created or the latest one is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * This class is created for fetching the user's profile from the server
     */
    private class MyProfileTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner is up while the request
            // is in flight.
            showProgress();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Expects the URL at index 0 and the token at index 1, matching both execute calls.
            String urlPath = strings[0];
            String token = strings[1];
            // The request body is a one-key JSON object, for example {"token":"abc"}.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs off the UI thread. A null or empty response is later treated as a server
            // problem.
            String response = RemoteConnectionUtil.makeHttpUrlConnection(urlPath, jsonObject.toString());
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so it closes for every outcome, including an empty
            // response.
            dismissDialog();
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                int status = 0;
                String name = "";
                String email = "";
                String mobile = "";
                String designation = "";
                String areaOfInterest = "";
                String message = "";
                // The fields are read in order, so a missing key stops parsing at that point, and the
                // reply then counts as failed, so the stored profile is kept.
                try {
                    // Example: the reply {"status":200,"message":"ok","mobile":"1"} sets status,
                    // message and mobile, then throws on the missing "designation". Status is
                    // reset to 0, and because message is "ok", the someProblemAtServer toast is
                    // shown.
                    JSONObject json = new JSONObject(result);
                    status = json.getInt("status");
                    message = json.getString("message");
                    mobile = json.getString("mobile");
                    designation = json.getString("designation");
                    name = json.getString("name");
                    areaOfInterest = json.getString("areaOfInterest");
                    email = json.getString("email");

                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 0;
                }
                // Preferences are updated only on status 200. A status of 0 means a field was
                // missing or could not be parsed.
                if (status == 200) {
                    Toast.makeText(NewActivity.this, R.string.profileSuccess, Toast.LENGTH_SHORT).show();
                    SharedPreferences sharedPreference = getSharedPreferences("LOGIN", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreference.edit();
                    editor.putString("name", name);
                    editor.putString("email", email);
                    editor.putString("mobile", mobile);
                    editor.putString("designation", designation);
                    editor.putString("areaOfInterest", areaOfInterest);
                    editor.commit();

                } else if (!message.isEmpty()) {
                    Toast.makeText(NewActivity.this, R.string.someProblemAtServer, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewActivity.this, getString(R.string.invalidRequest), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(NewActivity.this, R.string.someProblemAtServer, Toast.LENGTH_SHORT).show();
            }
            // The profile screen opens for every result, success or failure, showing whatever
            // profile data is already stored.
            goToProfileActivity();
        }
    }
}
