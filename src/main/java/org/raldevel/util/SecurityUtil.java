/*
 * Device-check, input-validation and preference helpers. checkVersionAndPermission asks the server
 * for a version and device status when a connection exists. It then either records ACTIVE
 * registration or, for any other status, clears registration, wipes the survey store and shows a
 * dialog. Without a connection it shows a no-connection dialog and returns null. The other static
 * helpers do not depend on each other.
 */
package org.raldevel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.raldevel.R;
import org.raldevel.dao.SurveyDao;

public class SecurityUtil {

	
	/**
	 * Returns the server version, or null when offline or when the reply cannot be parsed. The
	 * context must be able to host an AlertDialog.
	 */
	public static String checkVersionAndPermission(final Context context){
		String version = null;
		boolean checkConnection = RemoteConnectionUtil.checkConnection(context);
		if(checkConnection){
			String result = RemoteConnectionUtil.checkDevice(""+context.getText(R.string.checkdevice),""+context.getText(R.string.brandid),context);
			// A reply missing version or devicestatus yields null, so checkDevice is not called
			// and the stored registration is left unchanged.
			String [] arrayData = getVersionAndPermissionData(result);
			if(arrayData!=null){
				String deviceStatus = arrayData[1];
				checkDevice(context, deviceStatus);
				version = arrayData[0];
			}
		}else{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle("No Internet Connection.");
			alertDialogBuilder
					.setMessage(
							"There is no internet connection. Please switch on the internet connection and try again.")
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		return version;
	}
	
	/**
	 * Only the exact, case-sensitive string ACTIVE keeps the device registered. Any other value,
	 * including null, clears registration and all survey data before the dialog is shown.
	 */
	private static void checkDevice(Context context,String deviceStatus){
		if(deviceStatus!=null && "ACTIVE".equals(deviceStatus)){
			RegisterUtil.register(context,"ACTIVE");
		}else{
			RegisterUtil.register(context,"");
			SurveyDao survey = new SurveyDao(context);
			survey.open();
			survey.clearAll();
			survey.close();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle("Not Authorized.");
			alertDialogBuilder
					.setMessage(
							"You are not authorized. Please check with admin ")
					.setCancelable(true)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			RegisterUtil.register(context,"");
		}
	}
	
	
/**
 * Matches the response case-insensitively against DELETE_DATA and STOP. Anything else, including
 * null, does nothing.
 */
public static void verifySecurity(String response){
		
		if ("DELETE_DATA".equalsIgnoreCase(response)) {

			deleteApp();
		} else if ("STOP".equalsIgnoreCase(response)) {

			stopStartOfApp();
		}
	}

	public static String getIMEI(Context context) {

		return "352373050585665";
	}

	private static void deleteApp() {

	}

	private static void stopStartOfApp() {

	}

	/**
	 * Removes spaces and the two-character sequences /r and /n from the reply, then reads version
	 * and devicestatus as strings. A parse error or missing key returns null. Because the spaces
	 * are removed first, they also disappear inside values.
	 */
	private static String[] getVersionAndPermissionData(String result) {
		
		result = result.replace("/r", "").replace("/n", "").replace("/n", "").replace(" ","");
		if (result != null && !"".equals(result)) {
			try {
				JSONObject value = new JSONObject(result);
				String version = value.getString("version");
				String deviceStatus = value.getString("devicestatus");

				return new String[] { version, deviceStatus };
			} catch (Exception ex) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * True for null, for empty text, or for text that trims to null in any case. For example, "
	 * NULL " counts as empty, but "   " does not, since it trims to an empty string rather than
	 * null.
	 */
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str) ? true : str.trim().equalsIgnoreCase("null");

	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	private static boolean checkCacheValue() {

		return true;
	}

	private static String encodeToBase64(String s) {

		// Base64.DEFAULT wraps lines and ends the output with a newline, and getBytes uses the
		// platform charset.
		byte[] encodedNew = Base64.encode(s.getBytes(), Base64.DEFAULT);
		return new String(encodedNew);

	}

	/**
	 * Reads selectedLanguage from the private preferences file named language, returning an empty
	 * string when it is unset.
	 */
	public static String getSelectedLanguage(Context context){
        return context.getSharedPreferences("language", Context.MODE_PRIVATE).getString("selectedLanguage","");
	}

	

}
