/*
 * Holds the current user's account and balance in one process-wide instance, whose public fields
 * are shared between the UI and background threads.
 */
package com.renvono.tang.set;

import android.content.Context;
import android.content.pm.PackageManager;

/** 当前用户 */
public class UserConfig {

	private static UserConfig instance;

	public String phone;
	public String pwd;
	public String uid;
	/** the app's version, as the recharge request sends it */
	public String v;
	public String balance;
	public String validate;
	public String exp_time;
	public String month_left_time;

	public static synchronized UserConfig getInstance() {
		if (instance == null) {
			instance = new UserConfig();
		}
		return instance;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** Fetches the account's balance and package off the main thread into this config. */
	public void getUserType(String phone, final Context context) {
		try {
			// On failure, v keeps its previous value.
			v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new Thread() {
			@Override
			public void run() {
				String[] keys = { "uid", "pwd", "sign" };
				// uid and pwd are read when the thread runs, not when the call was made. The
				// result reaches only these fields, via parserBalance, so callers must read them
				// later.
				String[] values = { uid, Misc.cryptDataByPwd(pwd), MD5.toMD5(uid + "YOUR_SIGN_KEY") };
				new JsonParser().parserBalance(new HttpUtils().getJson(
						"http://mob.service.example:8899/search_balance", keys, values, 1));
			}
		}.start();
	}
}
