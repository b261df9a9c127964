/*
 * Lets the user pick the app language from a radio group. It saves the checked button's label
 * under "selectedLanguage" in the "language" preferences and switches the locale to English or
 * Hindi. It then opens the survey list if the "LOGIN" preferences mark the user as logged in, or
 * the sign-up/login screen if not. The "activity" extra decides whether a navigation toolbar is
 * shown and where previousAction leads.
 */
package org.raldevel.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.raldevel.R;
import org.raldevel.util.SecurityUtil;

/**
 * Activity to select language
 */

public class SelectLanguageActivity extends NewActivity {

    RadioGroup radioGroup;
    Button submitButton;
    RadioButton languageRadioButton;
    TextView tv;
    Toolbar toolbar;
    TextView selectLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        getViews();
        // The "activity" extra must be present; a value of "navigation" adds the toolbar with its
        // drawer.
        if("navigation".equalsIgnoreCase(getIntent().getExtras().getString("activity"))) {
            setupToolbar();
        }

        Typeface tfb = Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString());
        String selectedLanguage = SecurityUtil.getSelectedLanguage(SelectLanguageActivity.this);
        // The custom font is applied only for English or when no language has been chosen yet.
        if("English".equalsIgnoreCase(selectedLanguage) || selectedLanguage.isEmpty()) {
            tv.setTypeface(tfb);
            selectLanguage.setTypeface(tfb);

        }

        setListener();
    }

    private void getViews() {
        submitButton = (Button) findViewById(R.id.submit_button);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv = (TextView) findViewById(R.id.headerText);
        radioGroup = (RadioGroup) findViewById(R.id.radio_language_group);
        selectLanguage = (TextView) findViewById(R.id.selectLanguage);

    }

    private void setListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With nothing checked, only a toast is shown and nothing is saved.
                if (radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
                    Toast.makeText(SelectLanguageActivity.this, getString(R.string.chooseLanguage), Toast.LENGTH_SHORT).show();
                } else {
                    int selectedButton = radioGroup.getCheckedRadioButtonId();
                    languageRadioButton = (RadioButton) findViewById(selectedButton);
                    SharedPreferences preference = getSharedPreferences("language", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preference.edit();
                    // The button's visible label is stored; setLanguage treats any label other
                    // than "English" (ignoring case) as Hindi.
                    editor.putString("selectedLanguage", languageRadioButton.getText().toString());
                    // commit() writes synchronously, so setLanguage reads the new value straight
                    // away.
                    editor.commit();
                    setLanguage();
                    checkForPrevActivity();
                }

            }
        });
    }

    private void checkForPrevActivity() {
        SharedPreferences loginPrefs = getSharedPreferences("LOGIN", MODE_PRIVATE);
        // Defaults to false, so a user who has never logged in goes to sign-up/login.
        boolean isLoggedIn = loginPrefs.getBoolean("hasLoggedIn", false);
        if (isLoggedIn) {
            Intent intent = new Intent(SelectLanguageActivity.this, SurveyListActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(SelectLanguageActivity.this, SignUpLoginActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void previousAction() {

        // An empty extra just closes this screen, "signup" returns to the login screen, and any
        // other value opens the survey list.
        if(getIntent().getExtras().getString("activity").isEmpty()) {
            finish();
        }else {
            if (getIntent().getExtras().getString("activity").equalsIgnoreCase("signup")) {
                Intent intent = new Intent(getBaseContext(), SignUpLoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getBaseContext(), SurveyListActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Maps the saved label to a locale, e.g. "Hindi" gives "hi", while "English" or an empty value
     * gives "en". The locale is applied to the base, application and activity resources, so
     * strings loaded afterwards use it.
     */
    public void setLanguage() {
        SharedPreferences preference = getSharedPreferences("language", MODE_PRIVATE);
        String selectedLanguage = preference.getString("selectedLanguage", "");
        Locale locale;
        if("English".equalsIgnoreCase(selectedLanguage) || selectedLanguage.isEmpty()) {
            locale = new Locale("en");
        }else {
            locale = new Locale("hi");
        }
        // Also changes the JVM default locale used for formatting.
        Locale.setDefault(locale);
        // The new Configuration carries only the locale, and that is the field being changed.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources()
                .updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
        getApplicationContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void setupToolbar() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false leaves every menu item unhandled here.
                return false;
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_dehaze);
        // Link drawer view & main layout
        View rootView = findViewById(R.id.mainLayout);

        setUpNavigationDrawer(rootView ,toolbar, 5);


    }

}
