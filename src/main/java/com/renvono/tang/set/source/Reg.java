/*
 * Sends a registration request and returns the server's reply as the string from getJson in mode
 * 1. The parameter names come from string resources, and the values line up with them by index.
 * The values are: phone number, encrypted password, agent id read from the raw resource aicall,
 * the app's versionName, the platform "android", and a sign made by MD5 of the number plus a fixed
 * suffix. Two overloads take the number and password directly, one of them adding a leading "tju"
 * field. The other two read the stored username and password, hash the password with MD5, and
 * delegate.
 */
package com.renvono.tang.set.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.renvono.R;
import com.renvono.tang.db.Common;
import com.renvono.tang.set.HttpUtils;
import com.renvono.tang.set.MD5;
import com.renvono.tang.set.Misc;

public class Reg{
	@SuppressLint("NewApi") 
public String HttpReg(Context context,String num,String pwd){	
		HttpUtils http = new HttpUtils();
		// The order of these keys must match the values array below, entry for entry.
		String [] keys ={
				context.getString(R.string.setting_reg_phone),
				context.getString(R.string.setting_reg_pwd),
				context.getString(R.string.setting_reg_agent_id),
				context.getString(R.string.setting_reg_v),
				context.getString(R.string.setting_reg_pv),
				context.getString(R.string.setting_reg_sign)
		};
		
		PackageManager manager = context.getPackageManager();
		//获取包的信息
	    PackageInfo info = null;
	    String version = null;
	    
		// If the package lookup fails, version stays null and is sent as such.
		try {
			//(获取的包名，flag)
			//flag == 0表示获取包的基本信息
			info = manager.getPackageInfo(context.getPackageName(), 0);
			//获取包的版本号
		    version = info.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
		// The agent id is looked up in aicall through Common.getValueForPro, using the same
		// resource string as its key.
		String [] values = {
				num,
				Misc.cryptDataByPwd(pwd),Common.getValueForPro(
						context.getResources().openRawResource(R.raw.aicall),
						context.getString(R.string.setting_reg_agent_id)),
				version,
				"android",MD5.toMD5(num+"SIGN_KEY_PLACEHOLDER")
	        };
		
		return http.getJson("http://reg.example:8899/reg",keys,values, 1);
	}
public String HttpReg(Context context,String tju,String num,String pwd){	
	HttpUtils http = new HttpUtils();
	// "tju" is first here and first in values, which keeps the two arrays aligned.
	String [] keys ={
			"tju",
			context.getString(R.string.setting_reg_phone),
			context.getString(R.string.setting_reg_pwd),
			context.getString(R.string.setting_reg_agent_id),
			context.getString(R.string.setting_reg_v),
			context.getString(R.string.setting_reg_pv),
			context.getString(R.string.setting_reg_sign)
	};
	
	PackageManager manager = context.getPackageManager();
	//获取包的信息
    PackageInfo info = null;
    String version = null;
    
	try {
		//(获取的包名，flag)
		//flag == 0表示获取包的基本信息
		info = manager.getPackageInfo(context.getPackageName(), 0);
		//获取包的版本号
	    version = info.versionName;
		
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
    
	String [] values = {
			tju,
			num,
			Misc.cryptDataByPwd(pwd),Common.getValueForPro(
					context.getResources().openRawResource(R.raw.aicall),
					context.getString(R.string.setting_reg_agent_id)),
			version,
			"android",MD5.toMD5(num+"SIGN_KEY_PLACEHOLDER")
        };
	
	return http.getJson("http://reg.example:8899/reg",keys,values, 1);
}


public String HttpReg(Context context){
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
		String num = share.getString(context.getString(R.string.pref_username_key), "");
		// The stored password is MD5-hashed here and then encrypted with Misc.cryptDataByPwd by
		// the delegate. Missing preferences give empty strings.
		String pwd = MD5.toMD5(share.getString(
					context.getString(R.string.pref_passwd_key), ""));
		return	HttpReg(context, num,pwd);	
}
public String HttpReg(Context context,String tju){
	SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
	String num = share.getString(context.getString(R.string.pref_username_key), "");
	String pwd = MD5.toMD5(share.getString(
				context.getString(R.string.pref_passwd_key), ""));
	// Same as the overload above but forwards tju to the four-argument form.
	return	HttpReg(context,tju, num,pwd);	
}
}
