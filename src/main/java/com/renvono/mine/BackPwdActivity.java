/*
 * Password recovery screen. The phone field is prefilled from UserConfig, and the commit button
 * sends the entered number with a signature to the server on an AsyncTask. onPostExecute maps the
 * numeric result either to a dialog showing the recovered password or to a toast explaining the
 * failure.
 */
package com.renvono.mine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvono.R;
import com.renvono.tang.set.DialogManager;
import com.renvono.tang.set.HttpUtils;
import com.renvono.tang.set.MD5;
import com.renvono.tang.set.Misc;
import com.renvono.tang.set.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPwdActivity extends Activity implements View.OnClickListener {
	
	private TextView back, backpwd_commit;
	private EditText retakepwd_et_phone;
	private DialogManager dm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backpwd);
		dm = new DialogManager(this);
		initView();		
	}
	
	private void initView(){
		back = (TextView) findViewById(R.id.back);
		backpwd_commit = (TextView)findViewById(R.id.backpwd_commit);
		retakepwd_et_phone = (EditText)findViewById(R.id.retakepwd_et_phone);
		
		back.setOnClickListener(this);
		backpwd_commit.setOnClickListener(this);
		
		// Prefilled so the logged-in number is submitted unless the user edits it.
		retakepwd_et_phone.setText(UserConfig.getInstance().phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.backpwd_commit:
				// Each tap starts a new task; the number is read on the main thread and passed as
				// the only parameter.
				new HttpTask().execute(retakepwd_et_phone.getText().toString());
				break;
			default:
				break;
		}	
	}
	
    private class HttpTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... param) {
			HttpUtils http = new HttpUtils();
			String[] keys = new String[] { "phone","sign"};
			// The sign is the MD5 of the submitted phone followed by a fixed suffix.
			String[] values = new String[] {
					param[0],
					MD5.toMD5(param[0]+ "YOUR_SIGN_KEY")};
			String API = "http://mob.service.example:8899/find_password";
			String re = http.getJson(API, keys, values,1);
			return re;
		}

		@Override
		protected void onPostExecute(String result) {
			// -104 marks a reply with no usable result. It stays set when the response is null or
			// not JSON, and optInt falls back to it when the result key is absent.
			int doresult = -104;
			String pwd = "";
			if (result!=null) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					doresult = json.optInt("result", -104);
					// result is read before pwd, so a reply with result 0 but no pwd keeps
					// doresult at 0 with pwd empty, and no dialog appears.
					pwd = json.getString("pwd");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}			
			}
			switch (doresult) {
			case 0:
				// The returned pwd passes through Misc.cryptDataByPwd before it is shown.
				if (!pwd.equals("")) {
					pwd = Misc.cryptDataByPwd(pwd);
					dm.createDialogForConfirm("找回密码成功，您的密码是："+pwd+"请牢记!").show();
				}
				break;
			case -2:
				Toast.makeText(getApplicationContext(), "密码获取失败！", Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
				break;
			case -6:
				Toast.makeText(getApplicationContext(), "Sign错误,请联系客服人员!", Toast.LENGTH_SHORT).show();
				break;
			case -10:
				Toast.makeText(getApplicationContext(), "后台程序错误,请联系客服人员!", Toast.LENGTH_SHORT).show();
				break;
			case -104:
				Toast.makeText(getApplicationContext(), "联网失败，数据解析错误！", Toast.LENGTH_SHORT).show();
				break;
			// Any code not listed, such as -1, gets the network message.
			default:
				Toast.makeText(getApplicationContext(), "联网失败，请检查您的网络信号！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
    	
    }

}
