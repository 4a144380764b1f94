/*
 * Redirects GCM broadcasts received by the library receiver to GCMService, by returning that
 * class's name as the intent service to start.
 */
package com.renvono.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Receiver that extends {@link GCMBroadcastReceiver} in order to retarget service to {@link GCMService}.
 */
public class GCMReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMService.class.getName();
	}
}
