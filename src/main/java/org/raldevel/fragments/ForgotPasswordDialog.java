/*
 * Shows a dialog that takes an email address and posts it as JSON to a reset URL read from string
 * resources. A submit click checks the connection and the email format, then starts
 * ForgetPasswordTask with the URL and the address. While the request runs on a background thread,
 * the task hides the button and locks the field and cancellation, then restores them afterwards.
 * The dialog closes and shows the server's message only when the reply's status is 200. Any other
 * outcome leaves it open for another try.
 */
package org.raldevel.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.util.RemoteConnectionUtil;
import org.raldevel.util.SecurityUtil;

public class ForgotPasswordDialog extends DialogFragment {

    /**
     * These views are set by getViews in onCreateView, and both the click handler and the task use
     * them, so they must exist before any click.
     */
    private EditText userName;
    private Button submitButton;
    private ProgressBar progressBar;
    private TextInputLayout emailInputLayout;


    public static ForgotPasswordDialog getInstance(){
        return new ForgotPasswordDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle(R.string.resetPassword);
        View view= inflater.inflate(R.layout.forgot_password_layout, container, false);
        // getViews must run before setListener, because the listener captures the fields it fills.
        getViews(view);
        setListener();
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return view;
    }

    private void setListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailStr = userName.getText().toString();
                // Without a connection the click does nothing, and no message is shown.
                if (RemoteConnectionUtil.checkConnection(getActivity())) {
                    if(SecurityUtil.isEmailValid(emailStr)){
                        // Clearing both the error text and its enabled flag removes a message left
                        // from an earlier invalid try.
                        emailInputLayout.setError(null);
                        emailInputLayout.setErrorEnabled(false);
                        // The arguments are positional: args[0] is the URL and args[1] the email,
                        // as doInBackground reads them; an AsyncTask runs only once, so each click
                        // builds a new one.
                        new ForgetPasswordTask().execute(getString(R.string.forgotPasswordUrl), emailStr);
                    }
                    else {
                        emailInputLayout.setErrorEnabled(true);
                        emailInputLayout.setError(getString(R.string.enterValidMail));
                    }

                }
            }
        });

    }

    private void getViews(View view) {
        userName=(EditText)view.findViewById(R.id.email_field);
        submitButton=(Button)view.findViewById(R.id.submit_button);
        progressBar =(ProgressBar)view.findViewById(R.id.progress);
        emailInputLayout=(TextInputLayout)view.findViewById(R.id.emailInputLayout);

    }


    private class ForgetPasswordTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While the request runs the button is gone and the field, back key and outside taps
            // are disabled, so this dialog cannot start a second request.
            progressBar.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            userName.setEnabled(false);
            setCancelable(false);

        }
        @Override
        protected String doInBackground(String... args) {
            String s=args[0];
            String emailId=args[1];
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("email", emailId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw response body goes to onPostExecute, where null or empty is treated as no
            // reply.
            return RemoteConnectionUtil.makeHttpUrlConnection(s, jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A dialog detached while the request ran, as on a rotation, has no screen to show
            // the result on.
            if (getActivity() == null) {
                return;
            }
            // These defaults survive a parse failure: a status of 0 is not 200, so a malformed
            // reply leaves the dialog open and shows no message.
            String message="";
            int status=0;
            // Controls are restored before the reply is examined, so the user can retry after any
            // outcome.
            progressBar.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            setCancelable(true);
            userName.setEnabled(true);

            if(s != null && !s.isEmpty()){
                try {
                    JSONObject jsonResponse=new JSONObject(s);
                    status = jsonResponse.getInt("status");
                    message = jsonResponse.getString("message");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if(status==200) {
                    //ye chiz a rahi hai message server se
                    ForgotPasswordDialog.this.dismiss();
                    // The toast uses the activity checked non-null above, so it still shows after
                    // the dialog is dismissed.
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
