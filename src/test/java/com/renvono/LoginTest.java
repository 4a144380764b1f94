/*
 * Drives the login, registration and card-activation flows end to end against the stub server. It
 * checks the screens the app opens, the preferences it keeps, the toasts it shows and what the
 * server received. Refusals decided before any request are proven by an unchanged server request
 * count.
 */
package com.renvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;

import com.renvono.setup.SetupActivity;
import com.renvono.tang.set.UserConfig;
import com.renvono.tang.set.source.Reg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.setText(text);
		// Also gives the field focus, as typing would.
		shadowOf(screen).setCurrentFocus(field);
	}

	private String login(String phone, String pwd) throws Exception {
		// With no saved account the launcher starts LoginActivity, which is checked next.
		start(SetupActivity.class);
		Activity login = startNext();
		assertEquals(LoginActivity.class, login.getClass());
		type(login, R.id.edit_user, "13900000000");
		type(login, R.id.edit_phone, phone);
		type(login, R.id.edit_pwd, pwd);
		// Reset so the returned toast belongs to this click. It is read at once, so only refusals
		// shown synchronously appear; server answers need toast().
		ShadowToast.reset();
		login.findViewById(R.id.login_new).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerSavesAccountAndNextStartOpensMain() throws Exception {
		login("13800000001", "secret1");
		// Registration finishes asynchronously, so the test waits until it starts the next screen.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity main = startNext();
		assertEquals(LinphoneActivity.class, main.getClass());
		assertEquals("13800000001", main.getIntent().getStringExtra("phone"));
		assertEquals("1001", main.getIntent().getStringExtra("agentid"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("secret1", prefs.getString(app.getString(R.string.pref_passwd_key), null));
		assertTrue(SetupActivity.instance().isFinishing());
		// The stub's mall map gets the edit_user number for this phone through a later request, so
		// the test waits for that too.
		waitFor(() -> "13900000000".equals(server.mall.get("13800000001")));

		// Cleared so the assertion below proves the uid comes back from the saved preferences.
		UserConfig.getInstance().uid = null;
		start(SetupActivity.class);
		assertEquals(LinphoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(server.account("13800000001").uid + "", UserConfig.getInstance().uid);
	}

	@Test
	public void loginRefusals() throws Exception {
		new Reg().HttpReg(app, "13800000002", "secret2");
		login("13800000002", "wrong22");
		assertEquals("密码错误!", toast());

		// Each refusal below must be decided on the device without contacting the server.
		int requests = server.requests;
		assertEquals("请输入手机号码", login("", "secret2"));
		assertEquals("密码太弱了，请输入6位长度以上的密码！", login("13800000002", "12345"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("网络连接失败!", login("13800000002", "secret2"));
		// Gives any stray background request time to reach the stub before the count is compared.
		Thread.sleep(200);
		assertEquals(requests, server.requests);
	}

	@Test
	public void storedAccountReachesRegServer() throws Exception {
		int uid = savedAccount("13800000003", "secret3");
		// HttpReg(app) without phone and password uses the stored account and answers with the
		// same uid.
		assertEquals(uid, new JSONObject(new Reg().HttpReg(app)).getInt("uid"));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_username_key), "13800000004").commit();
		assertNull(server.account("13800000004"));
		// With the stored username changed to a number the stub doesn't know, this call creates
		// that account with tju set to the given number.
		assertEquals(0, new JSONObject(new Reg().HttpReg(app, "13900000000")).getInt("result"));
		assertEquals("13900000000", server.account("13800000004").tju);
	}

	private String activate(LinphoneActivity main, String phone, String card) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gv_view);
		// Store grid item 0 opens LoginActivity2.
		grid.performItemClick(null, 0, 0);
		Activity screen = startNext();
		assertEquals(LoginActivity2.class, screen.getClass());
		type(screen, R.id.edit_phone, phone);
		type(screen, R.id.edit_pwd, "secret5");
		type(screen, R.id.edit_number, card);
		type(screen, R.id.edit_pass, "card-pwd");
		ShadowToast.reset();
		screen.findViewById(R.id.login_new).performClick();
		return toast();
	}

	@Test
	public void rechargeCardActivatesKnownAccountOnce() throws Exception {
		savedAccount("13800000005", "secret5");
		server.addCard("8800001", "card-pwd", 50);
		start(SetupActivity.class);
		LinphoneActivity main = (LinphoneActivity) startNext();
		main.findViewById(R.id.tab_store).performClick();
		// The store fragment's commit is asynchronous, so its grid appears only after the looper
		// runs.
		waitFor(() -> main.findViewById(R.id.gv_view) != null);

		assertEquals("充值成功", activate(main, "13800000005", "8800001"));
		// A successful activation restarts the main screen.
		assertEquals(LinphoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(50, server.account("13800000005").balance);
		// The same card a second time is refused, and an unknown card fails outright.
		assertEquals("充值卡无效或已被使用！", activate(main, "13800000005", "8800001"));
		assertEquals("充值失败", activate(main, "13800000005", "8800002"));
	}
}
