/*
 * The start: runs the stub server, launches the app's launcher activity as Android would, under
 * Robolectric as the host, and prints the text of the screen the app reaches.
 */
package com.renvono.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvono.setup.SetupActivity;
import com.renvono.tang.set.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(0);
		System.setProperty(HttpUtils.SERVER, server.base());
		// Android starts a launcher activity with ACTION_MAIN plus CATEGORY_LAUNCHER and
		// FLAG_ACTIVITY_NEW_TASK, but this intent carries only the action, and the next screen is
		// started by hand, one step only.
		Activity setup = Robolectric.buildActivity(SetupActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = shadowOf(setup).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
