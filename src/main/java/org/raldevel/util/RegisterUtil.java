/*
 * Keeps a registration status string in the default shared preferences under the key register. An
 * absent or empty value means not registered, and clear stores an empty string instead of removing
 * the key.
 */
package org.raldevel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RegisterUtil {

	public static String REGISER = "register";

	public static boolean isRegistered(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String registered = prefs.getString(REGISER,null);
		if(registered != null && !"".equals(registered) ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * commit writes synchronously. Storing an empty string makes isRegistered return false.
	 */
	public static void register(Context ctx,String register) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REGISER, register);
		editor.commit();
	}
	
	public static void clear(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REGISER, "");
		editor.commit();
	}
	/**
	 * Turns null into an empty string, so callers never receive null.
	 */
	public static String getRegistered(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String registered = prefs.getString(REGISER,null);
		if(registered == null || "".equals(registered)){
			registered = "";
		}
		return registered;
	}
}
