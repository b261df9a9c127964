/*
 * Shows the donation information page, which is the first tab of the donation pager. It inflates
 * the layout and applies the custom font to its three text blocks when the language setting
 * allows.
 */
package org.raldevel.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.raldevel.R;
import org.raldevel.util.SecurityUtil;

/**
 * A fragment to display donation info page
 */

public class DonateInfoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.donate_info, container, false);
        getViews(view);
        return view;
    }

    /**
     * Get views from layout and set font
     * @param view
     */
    private void getViews(View view) {
        // The font is applied only when the selected language is English or no language is set;
        // other languages keep the layout's default typeface on all three text blocks.
        Typeface tanishq_tf = Typeface.createFromAsset(getActivity().getAssets(), getText(R.string.app_font_tanishq).toString());
        TextView donateInfoTop = (TextView) view.findViewById(R.id.donate_info_top);
        TextView donateInfoCenter = (TextView) view.findViewById(R.id.donate_info_center);
        TextView donateInfoBottom = (TextView) view.findViewById(R.id.donate_info_bottom);
        String selectedLanguage = SecurityUtil.getSelectedLanguage(getActivity());
        if ("English".equalsIgnoreCase(selectedLanguage) || selectedLanguage.isEmpty()) {
            donateInfoTop.setTypeface(tanishq_tf);
            donateInfoBottom.setTypeface(tanishq_tf);
            donateInfoCenter.setTypeface(tanishq_tf);
        }

    }
}
