package com.ta.utdid2.android.utils;

/**
 * Stand-in for the UTDID library's StringUtils: isEmpty, true for null or "".
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
