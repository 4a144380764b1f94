/*
 * Turns each incoming push into a launch of the main screen.
 */
package com.renvono.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.renvono.LinphoneActivity;

/** A GCM push wakes the app: it opens the main screen. */
public class GCMService extends GCMBaseIntentService {

	@Override
	protected void onMessage(Context context, Intent intent) {
		Intent i = new Intent(context, LinphoneActivity.class);
		// NEW_TASK is needed when starting an activity from a service; CLEAR_TOP reuses a running
		// main screen and closes the screens above it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
