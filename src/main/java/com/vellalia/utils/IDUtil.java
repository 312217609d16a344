/*
 * Returns a random UUID stored under uid in the qd_id preferences, creating it on the first call.
 * commit writes synchronously, so any later call in the same install reads the same id.
 */
package com.vellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

//每次安装一个固定的用户id
public class IDUtil {
	public static String getUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("qd_id", Context.MODE_PRIVATE);
		String id = prefs.getString("uid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("uid", id).commit();
		}
		return id;
	}
}
