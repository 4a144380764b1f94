/*
 * Account balance screen that shows the phone from UserConfig. On open and on each refresh tap, it
 * runs an AsyncTask that posts the uid, the transformed password and a signature to the server.
 * The reply goes through JsonParser.parserBalance, whose int result is carried as a string to
 * onPostExecute. On 0, the balance, validity and plan fields are read back from UserConfig and
 * displayed.
 */
package com.renvono.mine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvono.R;
import com.renvono.tang.set.HttpUtils;
import com.renvono.tang.set.JsonParser;
import com.renvono.tang.set.MD5;
import com.renvono.tang.set.Misc;
import com.renvono.tang.set.UserConfig;
import com.renvono.tang.set.Util;

/**
 * 账户余额
 */
public class BalanceActivity extends Activity implements View.OnClickListener{
	
	private UserConfig config;
	private TextView user_name, user_balance, back_btn;
	private TextView user_flush;
	private TextView user_date, user_date_s, user_date_d;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_user_info);
		config = UserConfig.getInstance();
		initView();
		initData();
		// The balance is fetched on open; the refresh button repeats the same request.
		new HttpTask().execute("");
	}
	
	private void initData(){
		user_name.setText("注册用户："+config.phone);
	}
	
	private void initView(){
		user_name = (TextView)findViewById(R.id.user_name);
		user_balance = (TextView)findViewById(R.id.user_balance);
		back_btn = (TextView)findViewById(R.id.back_btn);
		user_flush = (TextView)findViewById(R.id.user_flush);
		user_date = (TextView)findViewById(R.id.user_date);
		user_date_s = (TextView)findViewById(R.id.user_date_s);
		user_date_d = (TextView)findViewById(R.id.user_date_d);
		back_btn.setOnClickListener(this);
		user_flush.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
			case R.id.back_btn:
				finish();			
				break;		
			case R.id.user_flush:
				new HttpTask().execute("");
				break;
			default:
				break;
		}
	}
	
	private class HttpTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			HttpUtils http = new HttpUtils();
			UserConfig config = UserConfig.getInstance();
			String[] keys = new String[] {"uid","pwd", "sign"};
			// The sign covers only the uid plus a fixed suffix, while the password goes through
			// Misc.cryptDataByPwd.
			String[] values = new String[] {
					config.uid,
					Misc.cryptDataByPwd(config.pwd),
					MD5.toMD5(config.uid+ "YOUR_SIGN_KEY")};
			String API = "http://mob.service.example:8899/search_balance";
			String re = http.getJson(API, keys, values,1);
			JsonParser parser = new JsonParser();
			// Appending "" turns the int code into the String result type, and onPostExecute
			// parses it back.
			String result = parser.parserBalance(re)+"";
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			int doresult = Integer.parseInt(result);
			switch (doresult) {
				case 0:
					// The views are filled from the UserConfig singleton rather than from the
					// result string, so they show whatever it holds after parsing.
					UserConfig user = UserConfig.getInstance();
					user_balance.setText("可用余额："+user.balance+"元");
					user_date.setText("有效期限："+user.validate);
					// Plan minutes and expiry are shown only when Util.isNull says exp_time is
					// set; otherwise those views keep their layout text.
					if (!Util.isNull(user.exp_time)) {
						user_date_s.setText("套餐时间："+user.month_left_time+"分钟");
						user_date_d.setText("套餐到期："+user.exp_time);
					}									
					break;
				// Any nonzero code leaves all fields unchanged.
				default:
					break;
			}
			super.onPostExecute(result);
		}		
	}
}
