/*
 * Reads one value from a properties stream and closes the stream once it is loaded; a read failure
 * and an absent key both yield null.
 */
package com.renvono.tang.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Common {

	/** The value of key in a properties file such as res/raw/aicall, or null. */
	public static String getValueForPro(InputStream in, String key) {
		Properties properties = new Properties();
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return properties.getProperty(key);
	}
}
