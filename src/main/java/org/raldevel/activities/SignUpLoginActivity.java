/*
 * Shows the entry screen with a language-dependent header font and a three-page ViewPager from
 * LoginViewPagerAdapter, tied to a SlidingTabLayout. It extends AppCompatActivity directly, so it
 * has no navigation drawer or previousAction.
 */
package org.raldevel.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.raldevel.R;
import org.raldevel.util.LoginViewPagerAdapter;
import org.raldevel.util.SecurityUtil;
import org.raldevel.util.SlidingTabLayout;

/**
 * The login screen, shown while no one is logged in: log in, sign up and donate tabs.
 */
public class SignUpLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_login);

        TextView headerText = (TextView) findViewById(R.id.headerText);
        String selectedLanguage = SecurityUtil.getSelectedLanguage(this);
        // The custom font is used only for English or an empty language setting.
        if ("English".equalsIgnoreCase(selectedLanguage) || selectedLanguage.isEmpty()) {
            headerText.setTypeface(Typeface.createFromAsset(getAssets(), getText(R.string.app_font_tanishq).toString()));
        }

        ViewPager pager = (ViewPager) findViewById(R.id.loginPager);
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.slidingTab);
        // The order matters: SignUpFragment moves the pager to index 0 after a sign-up, and that
        // index is the login tab listed first here.
        CharSequence titles[] = {getString(R.string.login), getString(R.string.signUp), getString(R.string.donate)};
        pager.setAdapter(new LoginViewPagerAdapter(getSupportFragmentManager(), titles));
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
    }
}
