package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the cloud messaging client, whose push service cannot be reached here. A
 * registration id is made on the device from the sender id and the app's package, with no network.
 */
public class GoogleCloudMessaging {

	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("no sender id");
		}
		StringBuilder registrationId = new StringBuilder(packageName);
		for (String senderId : senderIds) {
			registrationId.append(':').append(senderId);
		}
		return registrationId.toString();
	}
}
