/*
 * Looks a drawable up by resource name in the app's own package; getIdentifier answers 0 when no
 * drawable has that name.
 */
package com.vellalia.floatutil.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BackGroudSeletor {
	//按名字取应用的drawable, 没有时为null
	public static Drawable getdrawble(String name, Context context) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id);
	}
}
