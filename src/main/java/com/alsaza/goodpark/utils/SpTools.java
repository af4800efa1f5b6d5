/*
 * Reads and writes string and boolean values in a single private SharedPreferences file named
 * loginInfo. The file is looked up from the context on every call.
 */
package com.alsaza.goodpark.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写配置文件 loginInfo
 */
public class SpTools {
	private static final String NAME = "loginInfo";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		// commit writes synchronously before returning, so a read straight afterwards sees the
		// value. It blocks the calling thread while writing.
		getSp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}
}
