/*
 * Hosts the main screen. Its dialer, chat and store tabs swap the single fragment in
 * fragmentContainer through changeCurrentFragment, and its fourth tab opens BackPwdActivity. It
 * also publishes static state that other screens read: itself, the unread badge view, the service
 * number from the aicall raw properties, and the store's first-load flag.
 */
package com.renvono;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.renvono.mine.BackPwdActivity;
import com.renvono.tang.db.Common;
import com.renvono.tang.set.source.NewStoreFragment;

/** The main screen: one fragment at a time above the tab bar. */
public class LinphoneActivity extends FragmentActivity implements View.OnClickListener {

	private static LinphoneActivity instance;
	/** the unread badge of the chat tab */
	public static TextView misschat;
	/** the service number */
	public static String kefu;
	/** true until the store has its icons, so it fetches them once a start */
	public static boolean isfirst;

	public static LinphoneActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		isfirst = true;
		// Null when the properties can't be read or have no kefu key.
		kefu = Common.getValueForPro(getResources().openRawResource(R.raw.aicall), "kefu");
		misschat = (TextView) findViewById(R.id.misschat);
		for (int id : new int[] { R.id.tab_dialer, R.id.tab_chat, R.id.tab_store, R.id.tab_backpwd }) {
			findViewById(id).setOnClickListener(this);
		}
		// After recreation the fragment manager restores the fragment that was shown, so the
		// dialer is only added on a fresh start.
		if (savedInstanceState == null) {
			changeCurrentFragment(FragmentsAvailable.DIALER, null);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears only its own reference, so one created later isn't wiped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** {screen height, screen width} in pixels */
	public int[] getpx() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	public void changeCurrentFragment(FragmentsAvailable newFragment, Bundle extras) {
		Fragment fragment;
		switch (newFragment) {
		case CHATLIST:
			fragment = new JChatsFragment();
			break;
		case CHAT:
			fragment = new JChatroomFragment();
			break;
		case STORE:
			fragment = new NewStoreFragment();
			break;
		default:
			fragment = new DialerFragment();
			break;
		}
		// extras may be null, but CHAT needs a bundle with "phone". replace keeps one fragment at
		// a time, and commit is asynchronous, so the new view exists only after the main looper
		// runs it.
		fragment.setArguments(extras);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_dialer) {
			changeCurrentFragment(FragmentsAvailable.DIALER, null);
		} else if (v.getId() == R.id.tab_chat) {
			changeCurrentFragment(FragmentsAvailable.CHATLIST, null);
		} else if (v.getId() == R.id.tab_store) {
			changeCurrentFragment(FragmentsAvailable.STORE, null);
		} else {
			startActivity(new Intent(this, BackPwdActivity.class));
		}
	}
}
