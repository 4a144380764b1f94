/*
 * Shows a phone-and-password sign-in screen and, on submit, checks the input, shows a progress
 * dialog and starts two background tasks side by side. HttpTask sends the raw phone and password
 * through Reg.HttpReg and reads a result code. On success it stores the uid in UserConfig and the
 * default shared preferences, logs in through SetupActivity and opens LinphoneActivity.
 * NetWorkTask posts the phone, a salted MD5 of the password and an optional referrer to a mall
 * auto-registration endpoint, and only logs what comes back. HttpTask2 redeems a card and reuses
 * the same success path. A second button opens LoginActivity2.
 */
package com.renvono;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvono.setup.SetupActivity;
import com.renvono.tang.db.Common;
import com.renvono.tang.set.HttpUtils;
import com.renvono.tang.set.MD5;
import com.renvono.tang.set.UserConfig;
import com.renvono.tang.set.source.NetWorkUtils;
import com.renvono.tang.set.source.Reg;
import com.renvono.utils.Log2;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener{


	private EditText login;
	private EditText pwd;
	
	/**
	 * Set in onClick and dismissed in the onPostExecute of HttpTask and HttpTask2, so those tasks
	 * depend on onClick having assigned it first.
	 */
	protected Dialog dialog;
	/**
	 * Created once in onCreate. Each success path writes the uid and the first-launch flag through
	 * it, then commits.
	 */
	private SharedPreferences.Editor editor;
	
	private UserConfig config;
	private Context context;
	
	private static String ACTION_NAME = "getpic";

	private TextView login_new;
	private TextView login_old;
	private EditText edit_user;
	private EditText cardNumber;
	private EditText cardPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		config = UserConfig.getInstance();

		editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

		login = (EditText) findViewById(R.id.edit_phone);
		pwd = (EditText) findViewById(R.id.edit_pwd);
		cardNumber = (EditText) findViewById(R.id.edit_number);
		cardPwd = (EditText) findViewById(R.id.edit_pass);
		edit_user = (EditText) findViewById(R.id.edit_user);

		// The background tasks read this field when they need a Context for Reg and UserConfig.
		context = this;
		
		login_new = (TextView) findViewById(R.id.login_new);
		login_new.setOnClickListener(this);
		
		login_old = (TextView) findViewById(R.id.login_old);
		login_old.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.login_new) {
			
			// 邀请码
			String puser = "";
			
			// 判读手机号码
			if (login.getText() == null || login.length() == 0) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
				return;
			}

			// A password shorter than six characters, such as "12345" (length 5), stops here with
			// a toast before any network work starts.
			if (pwd.length() < 6) {
				Toast.makeText(this, "密码太弱了，请输入6位长度以上的密码！", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (login.getText() == null
					|| login.length() == 0
					|| (pwd.getText() == null || pwd.length() == 0)) {
				Toast.makeText(this,
						getString(R.string.first_launch_no_login_password),
						Toast.LENGTH_LONG).show();
				return;
			}

			// Checking the network first means no dialog is shown and no task is started while
			// offline.
			if (!NetWorkUtils.isNetWorkAvailable(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "网络连接失败!", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Kept in the field so that HttpTask.onPostExecute can close it whatever code comes
			// back.
			dialog = ProgressDialog.show(LoginActivity.this, "", "正在登录,请稍候...");
			dialog.show();

			// Hides the soft keyboard before the dialog covers the form.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			String phone = login.getText().toString().trim();
			String recommend_user = edit_user.getText().toString().trim();

			// The referrer is sent only when the field is not blank. Otherwise puser stays empty
			// and reaches the "tju" key as an empty value.
			if (!TextUtils.isEmpty(recommend_user)) {
				puser = recommend_user;
			}
			
			
			// 间接跳转方式
			HttpTask httpTask = new HttpTask();
			// Takes no arguments, because doInBackground reads the phone and password straight
			// from the EditText views.
			httpTask.execute();

			// The mall gets the MD5 of the trimmed password with a fixed suffix appended.
			// HttpTask, by contrast, sends the untrimmed plain text.
			String md5Pwd = MD5.toMD5(pwd.getText().toString().trim()+"SIGN_SALT_PLACEHOLDER");
			// 自动注册到商城三级分销
			NetWorkTask task = new NetWorkTask();
			// The argument order phone, hash, referrer must match the params[0], params[1] and
			// params[2] slots in NetWorkTask's values array.
			task.execute(phone, md5Pwd, puser);
			
		}
		
		
		// 客户原有账号激活
		if (v.getId() == R.id.login_old) {
			// Opens the second activation screen without finishing this one, so Back returns here.
			Intent intent = new Intent(LoginActivity.this,LoginActivity2.class);
			startActivity(intent);
		}
	}

	class HttpTask extends AsyncTask<String, Void, String> {
		private static final String TAG = "HttpTask";

		@Override
		protected String doInBackground(String... params) {
			Reg reg = new Reg();
			String result = reg.HttpReg(context, login.getText().toString(),
					pwd.getText().toString());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log2.i(TAG, result);

			// -104 is the fallback code. A null response or a JSON parse failure keeps it, and the
			// user then sees the parse-failure message.
			int re = -104;
			JSONObject json = null;

			if (result != null) {
				try {
					json = new JSONObject(result);
					// The key comes from a string resource. The default of "-104" means a response
					// without that key also maps to the parse-failure case.
					String re_string = json.optString(
							getString(R.string.setting_reg_result), "-104");

					re = Integer.parseInt(re_string);
				} catch (JSONException e1) {
					Log2.i(TAG, "json解析异常");
					e1.printStackTrace();
				}
			}

			// Dismissed before the switch, so every outcome closes the dialog.
			dialog.dismiss();

			String t = "";
			switch (re) {
			case 0:
				// optInt returns 0 when the key is absent. The uid travels as a string in config
				// and is turned back into an int below, for example 1234 becomes "1234" and then
				// 1234 again.
				int uid = json.optInt(getString(R.string.setting_reg_uid));
				config.setPhone(login.getText().toString());
				config.pwd = pwd.getText().toString();
				config.uid = uid + "";

				editor.putInt(getString(R.string.setting_reg_uid),
						Integer.valueOf(config.uid));
				editor.putBoolean(
						getString(R.string.first_launch_suceeded_once_key), true);
				// The preferences are committed before genericLogIn and the activity switch, so
				// the uid and the first-launch flag persist even if the later steps fail.
				editor.commit();
				config.getUserType(config.phone, context);

				SetupActivity.instance().genericLogIn(login.getText().toString(),
						pwd.getText().toString(), "",
						Integer.valueOf(config.uid));

				// Reads the agent id by key from the properties stored in the raw aicall resource,
				// and passes it to LinphoneActivity together with the phone.
				String agentid = Common
						.getValueForPro(
								getResources().openRawResource(R.raw.aicall),
								getString(R.string.setting_reg_agent_id));

				Intent it = new Intent();
				it.setClass(LoginActivity.this, LinphoneActivity.class);
				// 使用Bundle 携带数据
				Bundle bundle = new Bundle();
				bundle.putString("agentid", agentid);
				bundle.putString("phone", login.getText().toString());
				it.putExtras(bundle);

				// 启动Intent
				startActivity(it);
				// Finishing here removes the login screen from the back stack.
				LoginActivity.this.finish();
				break;

			case -13:
				t = "抱歉，服务器错误!";
				break;
			case -6:
				t = "抱歉，该程序签名无效!";
				break;
			case -3:
				t = "手机号码错误,请重新输入!";
				break;
			case -2:
				t = "密码错误!";
				break;
			case -1:
				t = "登陆失败,请注意密码!";
				break;
			case -10:
				t = "抱歉，服务器异常!";
				break;
			case -104:
				t = "联网失败，数据解析错误!";
				break;
			default:
				t = "未知错误!";
				Log2.i(TAG, re + "");
				break;
			}

			// On success t stays "", so no toast is shown.
			if (t != null && !t.equals("")) {
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public class HttpTask2 extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			// 根据卡密激活
			HttpUtils hu = new HttpUtils();

			String url = "http://pay.example/recharge/service/easypay.php";

			// pa and va are parallel arrays, and each value must sit at the same index as its key.
			String pa[] = { "uid", "src", "paytype", "goodstype", "cardno",
					"cardpwd", "pv", "V", "sign" };

			String va[] = new String[9];
			// Uses whatever uid UserConfig currently holds. HttpTask sets it only after a
			// successful sign-in.
			va[0] = config.uid;
			va[1] = "20";
			va[2] = "98";
			va[3] = "2";
			
			// 密码
			va[4] = cardNumber.getText().toString().trim();
			va[5] = cardPwd.getText().toString().trim();
			
			va[6] = "android";
			va[7] = UserConfig.getInstance().v;
			va[8] = UserConfig.getInstance().uid + "SIGN_SALT_PLACEHOLDER";
			
			// 设置签名
			va[8] = MD5.toMD5(va[8]);
			
			// 提交表单
			String result = hu.getJson(url, pa, va, 1);
			
			return result;
		
		}

		@Override
		protected void onPostExecute(String result) {

			// -100 is the fallback. A null response or invalid JSON shows the network-failure
			// toast.
			int resultCode = -100;

			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					resultCode = json.optInt("result", -100);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			dialog.dismiss();

			String t = "";

			Log.v("TAG", result + "");

			switch (resultCode) {
			// Repeats HttpTask's success steps, but does not update config.phone or config.pwd. It
			// uses the current text of the login and pwd fields instead.
			case 0:
				// 充值成功，进行充值后的事情
				t = "充值成功";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();

				editor.putInt(getString(R.string.setting_reg_uid),
						Integer.valueOf(config.uid));
				editor.putBoolean(
						getString(R.string.first_launch_suceeded_once_key), true);
				editor.commit();
				config.getUserType(config.phone, context);

				SetupActivity.instance().genericLogIn(login.getText().toString(),
						pwd.getText().toString(), "",
						Integer.valueOf(config.uid));

				String agentid = Common
						.getValueForPro(
								getResources().openRawResource(R.raw.aicall),
								getString(R.string.setting_reg_agent_id));

				Intent it = new Intent();
				it.setClass(LoginActivity.this, LinphoneActivity.class);
				// 使用Bundle 携带数据
				Bundle bundle = new Bundle();
				bundle.putString("agentid", agentid);
				bundle.putString("phone", login.getText().toString());
				it.putExtras(bundle);
				// 启动Intent
				startActivity(it);
				LoginActivity.this.finish();

				break;
			// Codes 1 and -2 both show the same invalid-or-used card message.
			case 1:
				t = "充值卡无效或已被使用！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				t = "充值失败";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case -2:
				t = "充值卡无效或已被使用！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case -3:
				t = "充值账号错误！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case -4:
				t = "充值卡已过期！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case -5:
				t = "充值金额错误！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case -6:
				t = "充值卡号格式错误！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case -7:
				t = "充值密码格式错误！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case -9:
				t = "充值卡号或者密码错误！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case -100:
				t = "无法连接网络！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			case -104:
				t = "联网失败，数据解析错误！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;

			default:
				t = "提交请求失败，请稍后再试！";
				Toast.makeText(getApplicationContext(), t, Toast.LENGTH_LONG)
						.show();
				break;
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}

	class NetWorkTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String url = "http://mall.example/index.php";


			   HttpUtils httpUtils = new HttpUtils();
			   // 请求商城自动注册接口：手机号、md5后的密码、推荐人
			   String keys[]={"c","m","u","p","email","tju","agent"};
			    
			   // Each entry lines up with keys: c and m select the autoreg API, u is the phone, p
			   // is the password hash, email is sent empty, tju is the referrer and agent is
			   // fixed.
			   String values[]={"api",
				   				  "autoreg",
				   				  params[0],
				   				  //需要传递的值先md5再请求
				   				  params[1],
				   				  "",
				   				  params[2],
				   				  "app"
				   				  };
			   return httpUtils.getJson(url, keys, values, 0);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			  if (result != null) {
			  try {
				
					//解析json格式
					JSONObject json = new JSONObject(result);
				    //获取值
					int error_code = json.getInt("error");
					
				     // Only code 0 is logged. Every other code is dropped without notice, and this
				     // task never touches the dialog.
				     switch (error_code) {
				     case 0:
				      Log.d("MALLREG", "三级分销商城注册成功");
				      
				      break;
				     default:
				      //没有取到想要的数据
				      break;
				     }  
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  }
			  // Logs the raw response even when it is null, after any parsing has finished.
			  Log.i("test", "推荐人"+result);
		}
		
	}
	
	
}
