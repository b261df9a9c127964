/*
 * Collects a donation form, posts it to the server and restarts the hosting activity once the
 * server accepts it. getViews binds the fields first, then listeners are attached for the date
 * picker, the submit button and the email field. The picker writes the chosen date into
 * donateDate, and the submit handler reads it. When connectivity, filled fields, the date and the
 * email all pass, the submit handler builds a DonationRequestModel holding one DonationModel and
 * hands it to DonateTask. DonateTask serializes the model with Gson and posts it, with a blocking
 * progress dialog shown before the request and dismissed when the result arrives.
 */
package org.raldevel.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.model.DonationModel;
import org.raldevel.model.DonationRequestModel;
import org.raldevel.util.RemoteConnectionUtil;
import org.raldevel.util.SecurityUtil;

/**
 *
 * A class to capture donation related information from user
 * Once user submits a donation the hosting activity is restarted
 */

public class DonateDetailFragment extends Fragment {

    /**
     * dateText is a button whose label shows the picked date; the value sent to the server is kept
     * separately in donateDate.
     */
    Button submit,dateText;
    EditText rupees,name,city,state,pinCode,country,emailId,telephone,address,transferId;
    /**
     * Stays null until the picker's onDateSet runs, and the submit handler refuses to send while
     * it is null or empty; once set, it holds the date as zero-padded day/month/year.
     */
    String donateDate = null;
    /**
     * Assigned by showProgress and read by dismissDialog; each showProgress call replaces the
     * reference with a new dialog.
     */
    private ProgressDialog progressDialog;
    TextInputLayout emailInputLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.donate_detail, container, false);
        // getViews has to run before the listener setup below, because those methods dereference
        // the view fields it assigns.
        getViews(view);
        setDateListener();
        setSubmitListener();
        setOnFocusListener();
        return view;
    }

    /**
     * Set focus change listener for email edittext
     * to validate the email value entered by user.
     */
    private void setOnFocusListener() {

        emailId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Validation runs only when the field loses focus (b is false), so the error
                // appears after the user leaves the field rather than while typing; disabling the
                // error after clearing it also removes the space reserved for the message.
                if (!b) {
                    if (!SecurityUtil.isEmailValid(emailId.getText().toString().trim())) {
                        emailInputLayout.setErrorEnabled(true);
                        emailInputLayout.setError(getString(R.string.enterValidMail));
                    }
                    else {
                        emailInputLayout.setError(null);
                        emailInputLayout.setErrorEnabled(false);
                    }
                }
            }
        });

    }

    /**
     * Register button click listener for Donation
     * When user clicks donate button, validation of fields is done
     * Proceeds to send the information to server in Json after validations are done
     */
    private void setSubmitListener() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before anything else; without a connection no field is
                // validated and only the no-connection toast shows.
                boolean isConnected = RemoteConnectionUtil.checkConnection(getActivity());

                if (isConnected) {

                // Checks run in a fixed order and only the first failure is reported: every listed
                // field non-empty, then a date chosen, then a valid email.
                if (!validateAllEditText(new EditText[]{ rupees, name, address,
                        city, state, pinCode, country, emailId, telephone, transferId})) {
                    Toast.makeText(getActivity(), R.string.fillAll, Toast.LENGTH_SHORT).show();
                }
                else if (donateDate == null || donateDate.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.chooseDonationDate, Toast.LENGTH_SHORT).show();
                }
                else if (!SecurityUtil.isEmailValid(emailId.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.enterEmail), Toast.LENGTH_SHORT).show();
                    // Making the field focusable in touch mode lets requestFocus move the cursor
                    // there, so the focus listener validates it again when the user leaves.
                    emailId.setFocusableInTouchMode(true);
                    emailId.requestFocus();
                }
                else {
                    String donateRupee = rupees.getText().toString();
                    String donateName = name.getText().toString();
                    String donateAddress = address.getText().toString();
                    String donateCity = city.getText().toString();
                    String donateState = state.getText().toString();
                    String donatePinCode = pinCode.getText().toString();
                    String donateCountry = country.getText().toString();
                    String donateEmail = emailId.getText().toString();
                    String donateNumber = telephone.getText().toString();
                    String donateTransferReferenceId = transferId.getText().toString();
                    // The request wraps a list that holds exactly one DonationModel, built from
                    // the field texts read just above.
                    DonationRequestModel donationRequestModel = new DonationRequestModel();
                    DonationModel donationModel = new DonationModel();
                    donationModel.setDonateAmount(Integer.parseInt(donateRupee));
                    donationModel.setFullName(donateName);
                    donationModel.setAddress(donateAddress);
                    donationModel.setCity(donateCity);
                    donationModel.setCountry(donateCountry);
                    donationModel.setDonationDate(donateDate);
                    donationModel.setTelephoneNo(donateNumber);
                    donationModel.setPincode(donatePinCode);
                    donationModel.setTransferReference(donateTransferReferenceId);
                    donationModel.setState(donateState);
                    donationModel.setEmailId(donateEmail);
                    List<DonationModel> donationModelList = new ArrayList<DonationModel>();
                    donationModelList.add(donationModel);
                    donationRequestModel.setDonations(donationModelList);
                    // The task serializes the model given to its constructor; of the execute
                    // arguments, doInBackground reads only the first one, the URL.
                    new DonateTask(donationRequestModel).execute(getResources().getString(R.string.syncDonationUrl),
                                                            donateRupee, donateName, donateAddress, donateCity, donateState,
                                                            donatePinCode, donateCountry, donateEmail, donateNumber,
                                                            donateDate, donateTransferReferenceId);
                }
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Register listener for date field which shows a date picker dialog.
     * Restricts user from choosing past date.
     */

    private void setDateListener() {
        dateText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the picker, so a single tap opens one dialog rather than
                // one for each touch event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The picker opens on today's date, read from the device clock in the
                        // default time zone.
                        Calendar calender = Calendar.getInstance();
                        final int year = calender.get(Calendar.YEAR);
                        final int month = calender.get(Calendar.MONTH);
                        final int day = calender.get(Calendar.DAY_OF_MONTH);
                        Log.d("year", year + " "+month+" "+day);
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                String date = "";
                                String monthOfString = "";
                                String dayOfString = "";
                                // DatePicker months are zero-based, so one is added before
                                // padding; for example, dayOfMonth 5 and monthOfYear 2 give
                                // "05/03/" followed by the year, while values of 10 or more get no
                                // leading zero.
                                monthOfString = ((monthOfYear+1) < 10) ? "0" : "";
                                dayOfString = (dayOfMonth < 10) ? "0" : "";
                                date = dayOfString+dayOfMonth+"/"+monthOfString+(monthOfYear+1)+"/"+year;
                                dateText.setText(date);
                                Log.d("date", date);
                                donateDate = date;
                            }
                        }, year, month, day);
                        // The minimum is one second before now, so today stays selectable and
                        // earlier days are blocked.
                        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        dialog.show();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Utitlity to get the views from layout
     * @param view
     */

    private void getViews(View view) {
        // The custom font is applied to the heading only when the selected language is English or
        // none is set; other languages keep the layout's default typeface.
        Typeface tanishq_tf = Typeface.createFromAsset(getActivity().getAssets(), getText(R.string.app_font_tanishq).toString());
        TextView heading = (TextView) view.findViewById(R.id.donateHeading);
        String selectedLanguage = SecurityUtil.getSelectedLanguage(getActivity());
        if ("English".equalsIgnoreCase(selectedLanguage) || selectedLanguage.isEmpty()) {
            heading.setTypeface(tanishq_tf);
        }
        dateText = (Button) view.findViewById(R.id.dateButton);
        rupees = (EditText) view.findViewById(R.id.rupees);
        name = (EditText) view.findViewById(R.id.name);
        city = (EditText) view.findViewById(R.id.city);
        state = (EditText) view.findViewById(R.id.state);
        pinCode = (EditText) view.findViewById(R.id.pincode);
        country = (EditText) view.findViewById(R.id.country);
        emailId = (EditText) view.findViewById(R.id.emailId);
        telephone = (EditText) view.findViewById(R.id.telephoneNumber);
        transferId = (EditText) view.findViewById(R.id.transferId);
        address = (EditText) view.findViewById(R.id.address);
        submit = (Button) view.findViewById(R.id.submit);
        emailInputLayout = (TextInputLayout) view.findViewById(R.id.email_input_layout);

    }

    /**
     * Show progress dialog
     */
    public void showProgress() {
        // The dialog is not cancelable, so back presses can't close it; only dismissDialog closes
        // it, when the task delivers its result.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.pleaseWait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismiss progress dialog
     */

    public void dismissDialog() {
        // The null check covers a call made before any showProgress, and isShowing skips a dialog
        // that is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Utility to check if edittext field is empty or not.
     * @param allEditText pass array of all Edittext
     * @return true if all Edittext has value else false.
     */

    public boolean validateAllEditText(EditText[] allEditText) {

        // Text is not trimmed, so a field holding only spaces counts as filled; an empty array
        // returns true.
        for (int i = 0; i < allEditText.length; i++) {
            if (allEditText[i].getText().toString().length() <= 0) {
                return false;
            }
        }
        return true;
    }


    /**
     * A Asynctask class to post user info for donation request
     */


    public class DonateTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in doInBackground from the Gson serialization, then logged and sent as the
         * request body.
         */
        String requestJson;

        private DonationRequestModel donationRequestModel;

        public DonateTask(DonationRequestModel donationRequestModel) {
           this.donationRequestModel = donationRequestModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts, so the blocking dialog is up
            // before the request goes out.
            showProgress();
        }

        @Override
        protected String doInBackground(String... params) {

            String urlPath = params[0];
            try{
                Gson gson = new Gson();
                requestJson = gson.toJson(donationRequestModel);
            }catch(Exception e){}

            Log.d("requestDonation", requestJson);

            // The raw response body from RemoteConnectionUtil goes to onPostExecute, which treats
            // null or empty as a server problem.
            return RemoteConnectionUtil.makeHttpUrlConnection(urlPath, requestJson);
        }

        @Override
        protected void onPostExecute(String response) {
            String message;
            int status;
            // A fragment detached while the request ran, as on a rotation, has no screen to show
            // the result on.
            if (getActivity() == null) {
                return;
            }
            // The dialog is closed before the response is examined, so it closes on every path
            // where the fragment is still attached.
            dismissDialog();
            Log.d("response", response);
            if (response != null && !response.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // message is read before status; if either key is missing, the
                    // JSONException skips everything below and the invalid-request toast shows.
                    message = jsonObject.getString("message");
                    status = jsonObject.getInt("status");
                    // Only status 200 counts as success; any other status shows the server's
                    // message, or the generic invalid-request text when that message is empty.
                    if (status == 200) {
                        // Success shows the app's own string rather than the server's message,
                        // then restarts the host activity.
                        Toast.makeText(getActivity(), R.string.successfulDonate, Toast.LENGTH_SHORT).show();
                        /**
                         * Restart activity after successful donation
                         */
                        restartActivity();
                    }else {
                        if (!message.isEmpty()) {
                            Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(getActivity(),getString(R.string.invalidRequest), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),getString(R.string.invalidRequest), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(getActivity(), R.string.someProblemAtServer, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(response);

        }

    }

    /**
     * Finishes the host activity and starts it again with its own intent, so a fresh instance
     * comes up with an empty form; it needs getActivity() to be non-null, which onPostExecute
     * checks before it gets here.
     */
    private void restartActivity() {
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
    }


}
