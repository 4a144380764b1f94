/*
 * Gives each test a fresh stub server and points HttpUtils at it through the system property, so
 * every request the app builds lands on the stub whatever host it names. Activities start through
 * Robolectric controllers and are recorded, so teardown can pause, stop and destroy them. waitFor
 * lets background threads and main-looper posts both progress, and savedAccount prepares the
 * preferences SetupActivity reads.
 */
package com.renvono;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renvono.stub.StubServer;
import com.renvono.tang.set.HttpUtils;
import com.renvono.tang.set.source.Reg;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The stub server on a free port, the app pointed at it, and the waits that background work needs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Application app;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port.
		server = new StubServer(0);
		System.setProperty(HttpUtils.SERVER, server.base());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		// Cleared so the redirection can't leak into code that runs outside these tests.
		System.clearProperty(HttpUtils.SERVER);
		server.stop();
	}

	/** Runs the main looper until done holds, while the app's background work goes on. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the callbacks that background threads have posted to the main looper before
			// checking.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The short sleep gives those threads time to finish their requests; after 10 s the
			// assertion fails.
			Thread.sleep(20);
		}
	}

	protected static String toast() throws InterruptedException {
		// Any earlier toast also satisfies this wait, so callers reset ShadowToast first.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** The activity the app started last, started as Android would. */
	protected Activity startNext() throws Exception {
		// Consumes the recorded intent; if nothing was started, this throws.
		Intent next = shadowOf(app).getNextStartedActivity();
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** A registered account, saved as a finished login saves it, so that the launcher restores it. */
	protected int savedAccount(String phone, String pwd) throws Exception {
		// Registers through the app's own Reg code against the stub, then writes the four keys
		// SetupActivity checks.
		int uid = new JSONObject(new Reg().HttpReg(app, phone, pwd)).getInt("uid");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt(app.getString(R.string.setting_reg_uid), uid)
				.putBoolean(app.getString(R.string.first_launch_suceeded_once_key), true)
				.putString(app.getString(R.string.pref_username_key), phone)
				.putString(app.getString(R.string.pref_passwd_key), pwd).commit();
		return uid;
	}
}
