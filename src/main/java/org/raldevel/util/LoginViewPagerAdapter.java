/*
 * Supplies pager fragments and tab titles. Positions 0, 1 and 2 map to the login, sign-up and
 * donate-detail fragments. The titles and the page count come from the array passed in.
 */
package org.raldevel.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.raldevel.fragments.DonateDetailFragment;
import org.raldevel.fragments.LoginFragment;
import org.raldevel.fragments.SignUpFragment;

public class LoginViewPagerAdapter extends FragmentStatePagerAdapter {

	CharSequence tabHeadings[];

	public LoginViewPagerAdapter(FragmentManager fm, CharSequence mTitles[]) {
		super(fm);

		this.tabHeadings = mTitles;

	}

	@Override
	public Fragment getItem(int position) {

		// Any position outside 0 to 2 returns null, so a title array longer than three gives pages
		// with no fragment.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new LoginFragment();
			break;

		case 1:
			fragment = new SignUpFragment();
			break;
			
			
		case 2:
			fragment = new DonateDetailFragment();
			break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabHeadings[position];
	}

	@Override
	public int getCount() {
		return tabHeadings.length;
	}
}
