package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK's JPushInterface: only the page statistics calls the app makes.
 * No push service exists here; the calls do nothing.
 */
public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
