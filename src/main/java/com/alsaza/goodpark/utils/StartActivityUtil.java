/*
 * Static helpers that start an activity from a context, optionally with a Bundle or a single
 * Serializable extra, and that read the extras of the intent an activity was started with.
 */
package com.alsaza.goodpark.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class StartActivityUtil {

	public static void startActivity(Context activity, Class target) {
		Intent intent = new Intent(activity, target);
		activity.startActivity(intent);
	}

	public static void startActivityWithData(Context activity, Class target,
			Bundle bundle) {
		Intent intent = new Intent(activity, target);

		intent.putExtras(bundle);

		activity.startActivity(intent);
	}

	/**
	 * Returns false without starting anything when any argument is null or obj is not
	 * Serializable. Otherwise it stores obj under key and returns true.
	 */
	public static boolean startActivityWithObject(Context activity,Class target,Object obj,String key){
		if(activity==null||target==null||obj==null||key==null||!(obj instanceof Serializable))
			return false;
		Intent intent = new Intent(activity, target);
		
		Bundle b = new Bundle();
		b.putSerializable(key,(Serializable)obj);
		intent.putExtras(b);
		
		activity.startActivity(intent);
		return true;
		

	}
	/**
	 * Returns null when the activity has no intent; otherwise returns its extras, which may
	 * themselves be null.
	 */
	public static Bundle getData(Activity activity) {

		Intent intent = activity.getIntent();
		if (intent == null) {
			return null;
		}
		return intent.getExtras();
	}
}
