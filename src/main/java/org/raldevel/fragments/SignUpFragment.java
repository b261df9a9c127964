/*
 * Handles the sign-up tab. On a button press it checks the six fields, checks the email format and
 * the network connection in that order, and builds a JSON body. SignUpTask posts the body off the
 * main thread. onPostExecute reads status and message from the reply, shows a toast, and on status
 * 200 moves the login screen's pager to the login tab.
 */
package org.raldevel.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.util.AlertUtil;
import org.raldevel.util.RemoteConnectionUtil;
import org.raldevel.util.SecurityUtil;

/**
 * The sign-up tab of the login screen: creates an account on the server, then shows the log-in
 * tab.
 */
public class SignUpFragment extends Fragment {

	private EditText nameField, emailField, mobileField, designationField, interestField, passwordField;
	private Button signUpButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sign_up, container, false);
		getViews(view);
		setListener();
		return view;
	}

	private void setListener() {
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first empty field stops the sign-up with one toast. Only emptiness is
				// tested, so a field holding spaces passes.
				EditText[] fields = {nameField, emailField, mobileField, designationField, interestField, passwordField};
				for (EditText field : fields) {
					if (field.getText().toString().isEmpty()) {
						Toast.makeText(getActivity(), R.string.fillAll, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The email format is checked only after every field is filled, and the network
				// only after the email passes.
				if (!SecurityUtil.isEmailValid(emailField.getText().toString())) {
					Toast.makeText(getActivity(), R.string.enterValidMail, Toast.LENGTH_SHORT).show();
				} else if (!RemoteConnectionUtil.checkConnection(getActivity())) {
					AlertUtil.noNetworkConnection(getActivity());
				} else {
					// The password is Base64-encoded as LoginFragment sends it.
					String password = new String(Base64.encode(passwordField.getText().toString().getBytes(), Base64.DEFAULT));
					JSONObject object = new JSONObject();
					try {
						object.put("name", nameField.getText().toString());
						object.put("email", emailField.getText().toString());
						object.put("mobile", mobileField.getText().toString());
						object.put("designation", designationField.getText().toString());
						object.put("areaOfInterest", interestField.getText().toString());
						object.put("password", password);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The URL and body become params[0] and params[1] of doInBackground.
					new SignUpTask().execute(getResources().getString(R.string.signUpUrl), object.toString());
				}
			}
		});
	}

	private void getViews(View view) {
		nameField = (EditText) view.findViewById(R.id.signUpName);
		emailField = (EditText) view.findViewById(R.id.signUpEmail);
		mobileField = (EditText) view.findViewById(R.id.signUpMobile);
		designationField = (EditText) view.findViewById(R.id.signUpDesignation);
		interestField = (EditText) view.findViewById(R.id.signUpInterest);
		passwordField = (EditText) view.findViewById(R.id.signUpPassword);
		signUpButton = (Button) view.findViewById(R.id.signUpButton);
	}

	private class SignUpTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread; its return value is delivered to onPostExecute on the
			// main thread.
			return RemoteConnectionUtil.makeHttpUrlConnection(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A fragment detached while the request ran, as on a rotation, has no screen to show
			// the result on.
			if (getActivity() == null) {
				return;
			}
			// A null or empty reply is reported as a server problem before any parsing.
			if (result == null || result.isEmpty()) {
				Toast.makeText(getActivity(), R.string.someProblemAtServer, Toast.LENGTH_SHORT).show();
				return;
			}
			// These defaults decide the outcome when parsing fails. For example, a reply without
			// status throws before message is read, so status 0 and an empty message lead to the
			// invalid-request toast.
			int status = 0;
			String message = "";
			try {
				JSONObject responseObject = new JSONObject(result);
				status = responseObject.getInt("status");
				message = responseObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only status 200 counts as success. Any other status shows the server's message when
			// it sent one.
			if (status == 200) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				((ViewPager) getActivity().findViewById(R.id.loginPager)).setCurrentItem(0);
			} else if (!message.isEmpty()) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.invalidRequest, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
