/*
 * Checks the account screens against the stub: balance display and refresh, password recovery and
 * the about text. Each test saves an account and runs the launcher first, so UserConfig holds that
 * account's phone, password and uid.
 */
package com.renvono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.renvono.mine.AboutActivity;
import com.renvono.mine.BalanceActivity;
import com.renvono.mine.BackPwdActivity;
import com.renvono.setup.SetupActivity;
import com.renvono.stub.StubServer;
import com.renvono.tang.set.HttpUtils;
import com.renvono.tang.set.MD5;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTestBase {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void balanceShowsAccountAndRefreshes() throws Exception {
		int uid = savedAccount("13800000040", "secret40");
		start(SetupActivity.class);
		BalanceActivity balance = start(BalanceActivity.class);
		// A fresh account shows a zero balance, a validity one year from today and a 60-minute
		// package, all filled in once the background fetch ends.
		waitFor(() -> text(balance, R.id.user_balance).equals("可用余额：0.00元"));
		assertEquals("注册用户：13800000040", text(balance, R.id.user_name));
		assertEquals("有效期限：" + LocalDate.now().plusYears(1), text(balance, R.id.user_date));
		assertEquals("套餐时间：60分钟", text(balance, R.id.user_date_s));

		server.addCard("8800040", "card-pwd", 30);
		// Recharges directly through HttpUtils, which the system property sends to the stub
		// whatever host the url names; the screen learns of it only when refreshed.
		new HttpUtils().getJson("http://pay.example/recharge/service/easypay.php",
				new String[] { "uid", "cardno", "cardpwd", "sign" },
				new String[] { uid + "", "8800040", "card-pwd", MD5.toMD5(uid + "SIGN_SALT_PLACEHOLDER") }, 1);
		balance.findViewById(R.id.user_flush).performClick();
		waitFor(() -> text(balance, R.id.user_balance).equals("可用余额：30.00元"));
	}

	@Test
	public void findPasswordShowsOwnPassword() throws Exception {
		// The quote and backslash check that the password survives the JSON round trip unchanged.
		savedAccount("13800000041", "pass\"\\41");
		start(SetupActivity.class);
		startNext().findViewById(R.id.tab_backpwd).performClick();
		Activity backpwd = startNext();
		assertEquals(BackPwdActivity.class, backpwd.getClass());
		backpwd.findViewById(R.id.backpwd_commit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("找回密码成功，您的密码是：pass\"\\41请牢记!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) backpwd.findViewById(R.id.retakepwd_et_phone)).setText("13800000049");
		// After the switch to a number with no account, the refusal comes as a toast, so old
		// toasts are cleared first.
		ShadowToast.reset();
		backpwd.findViewById(R.id.backpwd_commit).performClick();
		assertEquals("请输入正确的手机号码！", toast());
	}

	@Test
	public void aboutShowsServerText() throws Exception {
		savedAccount("13800000042", "secret42");
		start(SetupActivity.class);
		AboutActivity about = start(AboutActivity.class);
		waitFor(() -> text(about, R.id.about_content).equals(StubServer.ABOUT));
		assertEquals(about.getString(R.string.string_copy), text(about, R.id.about_copyright));
	}
}
