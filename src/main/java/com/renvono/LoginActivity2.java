/*
 * Reuses the parent login screen for card activation: the card fields are shown, the user field
 * and old-login button are hidden, and only the relabelled button is answered.
 */
package com.renvono;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** 客户原有账号激活: the login screen with the card fields; its button activates with the card (HttpTask2). */
public class LoginActivity2 extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.card).setVisibility(View.VISIBLE);
		findViewById(R.id.edit_user).setVisibility(View.GONE);
		findViewById(R.id.login_old).setVisibility(View.GONE);
		((TextView) findViewById(R.id.login_new)).setText("激活");
	}

	/**
	 * Replaces the parent's click handling entirely, so clicks on other views do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_new) {
			dialog = ProgressDialog.show(this, "", "正在激活,请稍候...");
			new HttpTask2().execute();
		}
	}
}
