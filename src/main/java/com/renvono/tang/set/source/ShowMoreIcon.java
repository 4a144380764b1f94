/*
 * Downloads store icons, each on its own thread, and delivers them to a callback on the main
 * thread. The static instance is the last one constructed.
 */
package com.renvono.tang.set.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads the store's icons off the main thread. */
public class ShowMoreIcon {

	public static ShowMoreIcon instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public ShowMoreIcon(Context context) {
		instance = this;
	}

	/** Calls back on the main thread with the image, or null when it can't be had; the flags change nothing here. */
	public void downloadImage(final String url, boolean cache, boolean toFile, boolean round,
			final ImageCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					// decodeStream gives null for data it can't decode, so a bad image and a
					// failed request both reach the callback as null.
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap loaded = bitmap;
				// Posting through the main looper lets the callback touch views.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(loaded, url);
					}
				});
			}
		}.start();
	}
}
