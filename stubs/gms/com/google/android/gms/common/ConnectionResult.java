package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' result codes, which no host here can supply. Only the
 * success code that LoginFragment compares against is kept.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
