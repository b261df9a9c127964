/*
 * Sends the app's HTTP requests and downloads files. The brand requests append an encoded brandId
 * query parameter and go through postForBrand, which POSTs a text/plain body through post and
 * trims the reply. makeHttpUrlConnection calls post with JSON and returns the reply untrimmed.
 * downloadFromUrl and downloadApk stream a GET reply into a file through download. Each call opens
 * its own connection and disconnects it in a finally block, so no state is shared between calls.
 */
package org.raldevel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.raldevel.R;

/**
 * The app's HTTP client. Every request returns null on any failure: no connection, an HTTP error
 * status or an I/O error.
 */
public class RemoteConnectionUtil {

	/**
	 * Returns true only when an active network exists and reports itself connected; no server is
	 * contacted, so a later request can still fail.
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * POSTs the JSON and returns the reply body.
	 */
	public static String makeHttpUrlConnection(String url, String json) {
		return post(url, json, "application/json");
	}

	public static String getQuestions(String url, String brandId, Context context,
			boolean showAlert, String syncJson) {
		// Example: brandId "a b" is sent as ?brandId=a+b, because URLEncoder encodes a space as a
		// plus sign.
		return postForBrand(url + "?brandId=" + encode(brandId), context, syncJson, showAlert);
	}

	public static String pushAnswers(String url, String brandId, Context context,
			String answers, boolean showAlert) {
		return postForBrand(url + "?brandId=" + encode(brandId), context, answers, showAlert);
	}

	public static String truncate(String url, String brandId, Context context, String answers) {
		return postForBrand(url + "?brandId=" + encode(brandId), context, answers, false);
	}

	public static String checkDevice(String url, String brandId, Context context) {
		// Sends an empty body; the brand id and the device IMEI both travel in the query string,
		// each encoded.
		return postForBrand(url + "?brandId=" + encode(brandId) + "&imei="
				+ encode(SecurityUtil.getIMEI(context)), context, "", false);
	}

	/**
	 * GETs serverImagePath + imagePath into the files directory under imagePath, where the
	 * question screen reads page and survey images.
	 */
	public static void downloadFromUrl(Context context, String serverImagePath, String imagePath) {
		// The path is joined by plain concatenation, so imagePath must begin with a separator:
		// "/img/a.png" lands in files/img/a.png.
		download(serverImagePath + imagePath, new File(context.getFilesDir() + imagePath));
	}

	/**
	 * Returns the local path of the downloaded file, or null.
	 */
	public static String downloadApk(Context context, String url, String brandId, String dirPath,
			String apkName) {
		File file = new File(dirPath + apkName);
		return download(url + "?brandId=" + encode(brandId), file) ? file.getAbsolutePath() : null;
	}

	/**
	 * The reply is trimmed, so a plain "SUCCESS" line compares equal. With showAlert a failure is
	 * told to the user on the main thread.
	 */
	private static String postForBrand(String url, final Context context, String body,
			boolean showAlert) {
		String result = post(url, body, "text/plain");
		if (result != null) {
			return result.trim();
		}
		if (showAlert) {
			// Posting to the main looper lets this run from a background thread, because a dialog
			// has to be shown from the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AlertUtil.showAlert(context, context.getString(R.string.someProblemAtServer),
							context.getString(R.string.tryAgainAfter));
				}
			});
		}
		return null;
	}

	private static String post(String url, String body, String contentType) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// A null body is sent as an empty one, so writing never fails on null.
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, is treated as failure and
			// gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return FileUtil.convertStreamToString(connection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static boolean download(String url, File file) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Parent directories are created only after a 200 reply, so a failed request leaves no
			// new folders behind.
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(String value) {
		try {
			// A null value makes URLEncoder throw, so the catch returns null and the query string
			// then carries the text "null".
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
