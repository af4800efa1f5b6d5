/*
 * Sends the user to the home screen by starting the launcher with a MAIN/HOME intent, which leaves
 * the app running in the background.
 */
package com.alsaza.goodpark.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 模拟按下HOME键,把程序退到后台
 */
public class KeyHomeUtil {
	public static void getKeyHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
