/*
 * Stand-in for the GCM client library's service base, which no registry serves:
 * a received message reaches onMessage on the service's worker thread.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Only RECEIVE is handled here; the GCM library also routes other actions, such as
		// registration replies, to onRegistered or onError.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);
}
