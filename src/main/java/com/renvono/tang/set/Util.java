/*
 * Treats null, blank and the literal text "null" alike, case-sensitively: "NULL" counts as a
 * value.
 */
package com.renvono.tang.set;

public class Util {

	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0 || s.equals("null");
	}
}
