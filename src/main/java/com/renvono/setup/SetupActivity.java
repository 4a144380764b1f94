/*
 * Routes the app's start. Without the first-launch flag, it opens LoginActivity and stays alive
 * underneath until genericLogIn finishes it after a successful login. With the flag, it loads the
 * saved phone, password and uid into UserConfig and hands over to the main screen.
 */
package com.renvono.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.renvono.LinphoneActivity;
import com.renvono.LoginActivity;
import com.renvono.R;
import com.renvono.tang.set.UserConfig;

/** The launcher: the login screen for a new user, else the saved account and the main screen. */
public class SetupActivity extends Activity {

	private static SetupActivity instance;

	public static SetupActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean(getString(R.string.first_launch_suceeded_once_key), false)) {
			startActivity(new Intent(this, LoginActivity.class));
			// Not finished here, so genericLogIn can end it later.
			return;
		}
		UserConfig config = UserConfig.getInstance();
		config.setPhone(prefs.getString(getString(R.string.pref_username_key), ""));
		config.pwd = prefs.getString(getString(R.string.pref_passwd_key), "");
		// Stored as an int; a missing value gives "0".
		config.uid = prefs.getInt(getString(R.string.setting_reg_uid), 0) + "";
		startActivity(new Intent(this, LinphoneActivity.class).putExtra("phone", config.phone));
		finish();
	}

	/** Keeps the account that logged in and ends the setup. */
	public void genericLogIn(String username, String password, String domain, int uid) {
		// Writes only these two keys, using commit so they are on disk before finishing.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(getString(R.string.pref_username_key), username)
				.putString(getString(R.string.pref_passwd_key), password).commit();
		finish();
	}
}
