package org.raldevel.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import org.raldevel.util.RemoteConnectionUtil;
import org.raldevel.util.SecurityUtil;

/**
 *
 * A fragment to allow user to change their passwords.
 */
public class ChangePasswordFragment extends Fragment {

    /**
     * Bound in getViews from R.layout.change_password and null until onCreateView has run, so
     * listeners must be set afterwards.
     */
    EditText oldPassword, newPassword, confirmPassword;
    Button changePassword;
    TextInputLayout confirmPassInputLayout;

    private ProgressDialog progressDialog;


    /**
     * Called to have the fragment instantiate its user interface view.
     * @param inflater which LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container the parent view that the fragment's UI should be attached to
     * @param savedInstanceState is the Bundle object that contains the data it most recently supplied
     *                           in onSaveInstanceState(Bundle)
     *
     * @return view binded layout
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.change_password, container, false);
        // Must run before setListener, which attaches listeners to the fields this call assigns.
        getViews(view);
        setListener();

        return view;

    }

    /**
     * Register listener for button and edittext(Change Password and confirm Password)
     * to validate user input and send information to server for password change.
     */
    private void setListener() {

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPasswordStr = oldPassword.getText().toString();
                String newPasswordStr = newPassword.getText().toString();
                String confirmPasswrodStr = confirmPassword.getText().toString();
                // Checks run in order and only the first failure is shown; an empty new password
                // is caught before the confirm comparison.
                if (oldPasswordStr.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.enterOldPassword, Toast.LENGTH_SHORT).show();
                } else if (newPasswordStr.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.enterNewPassword, Toast.LENGTH_SHORT).show();
                }
                else if (!newPasswordStr.equals(confirmPasswrodStr)) {
                    Toast.makeText(getActivity(), getString(R.string.passwordMismatch), Toast.LENGTH_SHORT).show();
                    confirmPassInputLayout.setError(getString(R.string.passwordMismatch));
                }
                else {
                    // Clears any mismatch error the confirm field's text watcher left behind.
                    confirmPassInputLayout.setError(null);
                    // The mobile number comes from the "LOGIN" preferences; if it was never
                    // stored, an empty string is sent.
                    String mobile = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("mobile", "");
                    // Only the old and new passwords are encoded and sent; the confirm value never
                    // leaves the device.
                    oldPasswordStr = encodeToBase64(oldPasswordStr);
                    newPasswordStr = encodeToBase64(newPasswordStr);
                    // Argument order must match doInBackground: URL, mobile, old password, new
                    // password.
                    new ChangePasswordTask().execute(getResources().getString(R.string.changePasswordUrl), mobile, oldPasswordStr, newPasswordStr);
                }

            }
        });

        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                 // Clearing the field leaves any earlier error in place. Edits to the new password
                 // field are not re-checked here, only changes to the confirm field.
                 if (editable.toString().length() > 0 )
                 {
                     if (!confirmPassword.getText().toString().equals(newPassword.getText().toString())) {
                         confirmPassInputLayout.setError(getString(R.string.passwordMismatch));
                     }
                     else {
                         confirmPassInputLayout.setError(null);
                     }
                 }

            }
        });
    }

    private void getViews(View view) {
        changePassword = (Button) view.findViewById(R.id.changePassword);
        oldPassword = (EditText) view.findViewById(R.id.oldPassword);
        newPassword = (EditText) view.findViewById(R.id.newPassword);
        confirmPassword = (EditText) view.findViewById(R.id.confirmPassword);
        confirmPassInputLayout = (TextInputLayout) view.findViewById(R.id.confirm_password_input_layout);
        Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), getText(R.string.app_font_tanishq).toString());
        String selectedLanguage = SecurityUtil.getSelectedLanguage(getActivity());
        // getSelectedLanguage must not return null here. The custom font is applied only for
        // English or an unset language.
        if ("English".equalsIgnoreCase(selectedLanguage) || selectedLanguage.isEmpty()) {
            changePassword.setTypeface(tfb);
        }
    }

    /**
     *
     * @param input password to encode
     * @return base64 encoded password
     */
    public String encodeToBase64(String input) {
        // Base64.DEFAULT wraps lines and ends the output with a newline, so the sent value
        // includes that trailing "\n". getBytes uses the platform charset, which is UTF-8 on
        // Android.
        byte[] encodedNew = Base64.encode(input.getBytes(), Base64.DEFAULT);
        return new String(encodedNew);
    }


    /**
     * Show progress dialog
     */

    public void showProgress() {
        // A new dialog is created on each call and replaces the stored reference.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.pleaseWait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot close it while the request runs; only dismissDialog
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Dismiss progress dialog
     */
    public void dismissDialog() {
        // The guard allows calling this before showProgress or after the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A task to change password.
     * This task takes the saved mobile, old password and new password
     * and sends request to changepassword server method.
     */
    class ChangePasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(String... params) {

            String urlPath = params[0];
            String phoneNumber = params[1];
            String oldPwd = params[2];
            String newpwd = params[3];
            // The keys mobileNumber, oldPassword and newPassword form the request body; if a put
            // fails, the partly filled object is still sent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobileNumber", phoneNumber);
                jsonObject.put("oldPassword", oldPwd);
                jsonObject.put("newPassword", newpwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String str = jsonObject.toString();
            return RemoteConnectionUtil.makeHttpUrlConnection(urlPath, str);
        }

        @Override
        protected void onPostExecute(String result) {
            // A fragment detached while the request ran, as on a rotation, has no screen to show
            // the result on.
            if (getActivity() == null) {
                return;
            }
            // The defaults of status 0 and an empty message remain when parsing fails. Status is
            // read first, so a missing message after a valid status leaves the message empty.
            int status = 0;
            String message = "";
            if (result != null && !result.isEmpty()) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getInt("status");
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both a 200 and any other status that carries a message show the server's
                // message; invalidRequest is the fallback.
                if (status == 200) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                } else if (!message.isEmpty()) {
                   Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.invalidRequest), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.someProblemAtServer, Toast.LENGTH_SHORT).show();
            }
            // Runs after the toast on every path of an attached fragment, including an empty or
            // null response.
            dismissDialog();
            super.onPostExecute(result);
        }
    }
}
