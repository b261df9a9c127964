/*
 * Shows the signed-in user's profile from the "LOGIN" preferences, and applies an asset font when
 * the selected language is English or unset. onCreateView looks up the views, fills the value
 * fields, then sets fonts, so getViews must run first.
 */
package org.raldevel.fragments;

import android.content.Context;
import android.content.SharedPreferences;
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

public class MyProfileFragment extends Fragment {

    /**
     * These value fields are filled from preferences; the ...View fields are their labels, which
     * only get a font.
     */
    TextView name,email,designation,interest,mobile;
    TextView nameView,emailView,designationView,interestView,mobileView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.my_profile, container, false);
        getViews(view);
        setFromPref();
        setTypeFace();
        return view;
    }

    private void setFromPref() {
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // A missing key shows as empty text. LoginFragment writes none of these five keys; it
        // stores token, role, userName and the login flag.
        name.setText(sharedPreferences.getString("name", ""));
        email.setText(sharedPreferences.getString("email","") );
       designation.setText(sharedPreferences.getString("designation", ""));
       mobile.setText(sharedPreferences.getString("mobile", ""));
       interest.setText(sharedPreferences.getString("areaOfInterest", ""));
    }

    private void setTypeFace() {
        // The font's asset path comes from a string resource; createFromAsset throws if that asset
        // is missing.
        Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(),getText(R.string.app_font_tanishq).toString());
        String selectedLanguage= SecurityUtil.getSelectedLanguage(getActivity());
        // The match ignores case, so "english" also matches. Any other language keeps the default
        // font on all ten views.
        if("English".equalsIgnoreCase(selectedLanguage) || selectedLanguage.isEmpty()) {
            nameView.setTypeface(tfb);
            name.setTypeface(tfb);
            email.setTypeface(tfb);
            emailView.setTypeface(tfb);
            mobile.setTypeface(tfb);
            mobileView.setTypeface(tfb);
            interest.setTypeface(tfb);
            interestView.setTypeface(tfb);
            designation.setTypeface(tfb);
            designationView.setTypeface(tfb);
        }
    }

    private void getViews(View view) {
       nameView=(TextView)view.findViewById(R.id.nameView);
        name=(TextView)view.findViewById(R.id.name);
        emailView=(TextView)view.findViewById(R.id.emailView);
        email=(TextView)view.findViewById(R.id.email);
        designationView=(TextView)view.findViewById(R.id.desgnView);
        designation=(TextView)view.findViewById(R.id.designation);
        interestView=(TextView)view.findViewById(R.id.interestView);
        interest=(TextView)view.findViewById(R.id.interest);
        mobileView=(TextView)view.findViewById(R.id.mobileView);
        mobile=(TextView)view.findViewById(R.id.mobile);

    }

}
