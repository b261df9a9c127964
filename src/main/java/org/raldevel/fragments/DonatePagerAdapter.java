/*
 * Supplies the donation pager's pages: the info page at position 0 and the form at position 1. Tab
 * titles and the page count both come from the headings array passed in.
 */
package org.raldevel.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter for Donation
 * @see FragmentStatePagerAdapter
 */

public class DonatePagerAdapter extends FragmentStatePagerAdapter{

    private CharSequence[] tabHeadings;

    public DonatePagerAdapter(FragmentManager fm, CharSequence[] tabHeadings) {
        super(fm);
        this.tabHeadings = tabHeadings;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only positions 0 and 1 build a page, and any other position returns null, so getCount
        // matches the built pages only when tabHeadings holds two titles.
        switch (position) {

            case 0:
                fragment = new DonateInfoFragment();
                break;
            case 1:
                fragment = new DonateDetailFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return this.tabHeadings.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabHeadings[position];
    }
}
