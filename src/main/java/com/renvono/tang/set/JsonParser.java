/*
 * Turns server JSON answers into values the app uses; null or unparsable input never throws but
 * maps to null or NO_DATA.
 */
package com.renvono.tang.set;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/** the code for no answer or an answer that is no JSON */
	public static final int NO_DATA = -104;

	/** {err_code, data} of the about answer, or null when there is none. */
	public Map<Object, Object> parserAboutUs(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			Map<Object, Object> map = new HashMap<Object, Object>();
			// err_code is required, so an answer without it yields null; a missing data field
			// becomes an empty string.
			map.put("err_code", o.getInt("err_code"));
			map.put("data", o.optString("data"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The balance answer's result code; on 0 its fields are filled into UserConfig. */
	public int parserBalance(String json) {
		if (json == null) {
			return NO_DATA;
		}
		try {
			JSONObject o = new JSONObject(json);
			// Any non-zero result is returned as is and leaves UserConfig untouched.
			int result = o.getInt("result");
			if (result == 0) {
				UserConfig config = UserConfig.getInstance();
				// balance and validate are required. If either is missing the answer counts as
				// NO_DATA, but a balance set before the failure stays.
				config.balance = o.getString("balance");
				config.validate = o.getString("validate");
				config.exp_time = o.optString("exp_time");
				config.month_left_time = o.optString("month_left_time");
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return NO_DATA;
		}
	}
}
