/*
 * Shows the login form and signs the user in against a URL read from string resources. A click
 * checks the connection and non-empty fields, Base64-encodes the password and starts LoginTask. On
 * its background thread the task first gets a cloud-messaging registration id if none is stored,
 * then posts username, password and that id as JSON. On a 200 status the token, role and user name
 * are written to the "LOGIN" preferences with a logged-in flag, and the survey list replaces this
 * activity.
 */
package org.raldevel.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.activities.SurveyListActivity;
import org.raldevel.util.AlertUtil;
import org.raldevel.util.RemoteConnectionUtil;

public class LoginFragment extends Fragment {

	/**
	 * Request code handed to the Play services error dialog for its resolution result.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private EditText emailField;
	private EditText passwordField;
	private Button loginButton;
	private TextView forgotPassword;
	private ProgressDialog progressDialog;
	/**
	 * Loaded from preferences in onCreateView and replaced in doInBackground when empty; an empty
	 * string means no id is stored yet.
	 */
	private String regId;

	/**
	 * Created lazily on the background thread and reused for later logins from this fragment.
	 */
	GoogleCloudMessaging googleCloudMessaging = null;
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";



	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_main,container, false);
		getViews(view);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		// Reading the stored id here lets LoginTask skip registration on later logins.
		regId = sharedPreferences.getString("regId", "");
		setListener();
		return view;
	}



	private void setListener() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override

			public void onClick(View view) {
				boolean isConnected = RemoteConnectionUtil.checkConnection(getActivity());
				if (isConnected) {

					String email = emailField.getText().toString();
					String password = passwordField.getText().toString();
					// Email is checked before password, so at most one toast shows per click.
					if (email.isEmpty()) {
						Toast.makeText(getActivity(), R.string.enterEmail, Toast.LENGTH_SHORT).show();
					} else if (password.isEmpty()) {
						Toast.makeText(getActivity(), R.string.enterPassword, Toast.LENGTH_SHORT).show();
					} else {
						// Base64.DEFAULT ends the output with a line break: "abc" becomes "YWJj"
						// plus a newline, and that newline is part of the value sent.
						byte[] encoded = Base64.encode(password.getBytes(), Base64.DEFAULT);
						String encodedPassword = new String(encoded);
						// The arguments are positional (URL, email, encoded password), in the
						// order doInBackground reads them.
						new LoginTask().execute(getResources().getString(R.string.loginUrl), email, encodedPassword);
					}
				} else {

					AlertUtil.noNetworkConnection(getActivity());
				}
			}
		});
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is added with the tag "dialog" through this fragment's manager.
				DialogFragment dialogFragment = ForgotPasswordDialog.getInstance();
				dialogFragment.show(getFragmentManager(), "dialog");

			}
		});
	}

	private void getViews(View view) {
		emailField=(EditText)view.findViewById(R.id.email_field);
		passwordField=(EditText)view.findViewById(R.id.password_field);
		loginButton=(Button) view.findViewById(R.id.login_button);
		forgotPassword=(TextView) view.findViewById(R.id.forgotPassword);

	}

	public void showProgress(){
		// Called from onPreExecute on the main thread; each call creates a new dialog and keeps it
		// in progressDialog for dismissDialog.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getString(R.string.pleaseWait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user cannot dismiss the spinner while the request runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void dismissDialog(){
		// Does nothing if showProgress never ran or the dialog is already gone.
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Registration and the request run off the main thread, and the reply is applied on the main
	 * thread in onPostExecute.
	 */
	private class LoginTask extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(String... strings) {
			String loginPath = strings[0];
			String email = strings[1];
			String password = strings[2];
			JSONObject object = new JSONObject();

			// Registration runs only when no id is stored; register blocks, which is why it runs
			// in doInBackground.
			if (regId == null || regId.isEmpty()) {
				// If Play services is unavailable, registration is skipped and regId stays empty,
				// so an empty id is sent.
				if(checkPlayServices()) {
					if (googleCloudMessaging == null) {
						googleCloudMessaging = GoogleCloudMessaging.getInstance(getActivity());
					}
					try {
						// On IOException regId keeps its old value and nothing is saved, so the
						// next login tries again.
						regId = googleCloudMessaging.register(SENDER_ID);
						saveRegId(regId);
						Log.d("RegId::", regId);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				object.put("username", email);
				object.put("password", password);
				object.put("registrationId", regId);
			} catch (JSONException e) {
			}
			return RemoteConnectionUtil.makeHttpUrlConnection(loginPath, object.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			// A fragment detached while the request ran, as on a rotation, has no screen to show
			// the result on.
			if (getActivity() == null) {
				return;
			}
			dismissDialog();
			// Defaults hold for any key that fails to parse, and anything but status 200 shows
			// invalidRequest.
			String token="",role="";
			int status = 0;
			super.onPostExecute(result);

			if(result== null || result.isEmpty()){
				Toast.makeText(getActivity(), R.string.someProblemAtServer, Toast.LENGTH_SHORT).show();
			}else {
					try {
						// Keys are read in order token, message, status, role. A missing token
						// stops parsing before status, so status stays 0 and the login fails. A
						// missing role after a 200 status still logs in with an empty role.
						JSONObject responseObject = new JSONObject(result);
						token = responseObject.getString("token");
						String serverMessage = responseObject.getString("message");
						status=responseObject.getInt("status");
						role=responseObject.getString("role");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (status == 200) {

						Toast.makeText(getActivity(), R.string.loginSuccess, Toast.LENGTH_SHORT).show();
						// commit writes synchronously, so the token and flag are stored before the
						// survey list starts.
						SharedPreferences pref = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("token", token);
						editor.putString("role",role);
						// The user name is taken from the field when the reply arrives, not from
						// the value that was sent.
						editor.putString("userName", emailField.getText().toString());
						editor.putBoolean("hasLoggedIn", true);
						editor.commit();
						goToSurveyListActivity();

				} else {
					Toast.makeText(getActivity(), R.string.invalidRequest, Toast.LENGTH_SHORT).show();
				}

			}
		}

		}


	public void goToSurveyListActivity() {
		Intent intent = new Intent(getActivity(), SurveyListActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so back does not return to it.
		getActivity().finish();
	}

	/**
	 * Returns true only on SUCCESS. A recoverable error shows the Play services dialog, and any
	 * other error finishes the activity; both return false, so no registration happens.
	 */
	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else {
				Log.d("GooglePlayService: ", getString(R.string.playServiceNotSupported));
				getActivity().finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Written to the same "LOGIN" file that onCreateView reads.
	 */
	private void saveRegId(String regId) {
		SharedPreferences preferences = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("regId", regId);
		editor.commit();

	}
}
