package org.raldevel.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.raldevel.R;

/**
 * Shows simple alert dialogs with a single OK button that closes them.
 */
public class AlertUtil {

	/**
	 * An empty title shows the dialog without a title bar.
	 */
	public static void showAlert(Context context, String title, String message) {
		// Must run on the main thread; postForBrand posts to the main looper before calling this.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only closes the dialog; callers get no callback for OK.
								dialog.dismiss();
							}
						}).show();
	}

	public static void noNetworkConnection(Context context) {
		showAlert(context, "", context.getString(R.string.noInternetConnection));
	}

	public static void networkConnected(Context context) {
		showAlert(context, "", context.getString(R.string.networkConnected));
	}
}
