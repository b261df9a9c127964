/*
 * Sets up the donation screen with a drawer toolbar, a header font chosen by language, and a
 * ViewPager filled by DonatePagerAdapter. A SlidingTabLayout shows the two page titles. Back leads
 * to the survey list.
 */
package org.raldevel.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.raldevel.R;
import org.raldevel.fragments.DonatePagerAdapter;
import org.raldevel.util.SecurityUtil;
import org.raldevel.util.SlidingTabLayout;

/**
 * Donation screen with two tabs, the donation info and the donation form, inside the shared
 * navigation drawer.
 */
public class DonateActivity extends NewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView headerText = (TextView) findViewById(R.id.headerText);
        String selectedLanguage = SecurityUtil.getSelectedLanguage(this);
        // Only English or an empty language setting gets the custom header font; any other
        // language keeps the default.
        if ("English".equalsIgnoreCase(selectedLanguage) || selectedLanguage.isEmpty()) {
            headerText.setTypeface(Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString()));
        }
        toolbar.setNavigationIcon(R.drawable.ic_dehaze);
        // Index 4 is the fifth entry in the drawer list, the Donate item.
        setUpNavigationDrawer(findViewById(R.id.topLayout), toolbar, 4);

        ViewPager pager = (ViewPager) findViewById(R.id.donatePager);
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.slidingTab);
        // The tab order follows this array, with the info page first and the form second.
        CharSequence titles[] = {getString(R.string.donateInfo), getString(R.string.donate)};
        pager.setAdapter(new DonatePagerAdapter(getSupportFragmentManager(), titles));
        // The tabs share the strip width equally rather than sizing to their titles.
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
    }

    @Override
    public void previousAction() {
        // Opens the survey list and finishes this screen, so it is not left on the back stack.
        startActivity(new Intent(getBaseContext(), SurveyListActivity.class));
        finish();
    }
}
