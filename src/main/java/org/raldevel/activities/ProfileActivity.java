/*
 * Shows the user's profile and a change-password tab in a swipeable pager, under the shared
 * navigation drawer from NewActivity. onCreate inflates the layout, binds widgets, configures the
 * toolbar and drawer, then links the pager to the sliding tabs. Back goes to the survey list.
 */
package org.raldevel.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.raldevel.R;
import org.raldevel.fragments.MyProfileAdapter;
import org.raldevel.util.SecurityUtil;
import org.raldevel.util.SlidingTabLayout;

public class ProfileActivity extends NewActivity {
    android.support.v7.widget.Toolbar mToolbar;
    TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);


        // getWidget must run first, because it assigns mToolbar, which setupToolbar, the
        // navigation icon and the drawer all use.
        getWidget();
        setupToolbar();
        mToolbar.setNavigationIcon(R.drawable.ic_dehaze);

        View rootLayout = findViewById(R.id.topLayout);

        // Passes 3 as the drawer's initially selected position.
        setUpNavigationDrawer(rootLayout, mToolbar,3);

        final ViewPager pager = (ViewPager) findViewById(R.id.profilePager);
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.slidingTab);
        // The order of this array sets the tab order: profile first, then change password.
        CharSequence Titles[] = {getString(R.string.myProfile), getString(R.string.changePassword)};
        MyProfileAdapter myProfileAdapter = new MyProfileAdapter(getSupportFragmentManager(), Titles);
        pager.setAdapter(myProfileAdapter);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
    }


    private void setupToolbar() {
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false leaves every toolbar menu click unhandled here.
                return false;
            }
        });
    }

    private void getWidget() {
        Typeface tfb = Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString());

        mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);

        textView = (TextView) findViewById(R.id.headerText);
        String lan = SecurityUtil.getSelectedLanguage(this);
        // The custom font is applied only when the language is English (any case) or not chosen;
        // other languages keep the default typeface.
        if ("English".equalsIgnoreCase(lan) || lan.isEmpty()) {
            textView.setTypeface(tfb);
        }


    }


    @Override
    public void previousAction() {
        // Back always opens the survey list and finishes this screen, whichever screen opened the
        // profile.
        Intent intent = new Intent(getBaseContext(), SurveyListActivity.class);

        startActivity(intent);

        finish();
    }
}
