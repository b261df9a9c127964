/*
 * Supplies the profile screen's pages to a ViewPager: position 0 is the profile view and 1 the
 * password change form, with titles taken from the given array.
 */
package org.raldevel.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MyProfileAdapter extends FragmentStatePagerAdapter {

    CharSequence[] tabHeadings;


    public MyProfileAdapter(FragmentManager fm, CharSequence[] tabTitles) {
        super(fm);
        this.tabHeadings=tabTitles;

    }

    @Override
    public Fragment getItem(int position) {
        // Positions past 1 return null, so the titles array must hold at most two entries, since
        // getCount returns its length.
        Fragment fragment= null;
        switch (position) {
            case 0: {
                fragment=new MyProfileFragment();
                break;
            }

            case 1:{
                fragment=new ChangePasswordFragment();
                break;
            }


            default:
                break;
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return tabHeadings.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabHeadings[position];
    }



}
