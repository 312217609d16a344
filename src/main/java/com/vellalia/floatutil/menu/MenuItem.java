/*
 * Pairs a menu icon with the action FloatBallManager runs when it's clicked.
 */
package com.vellalia.floatutil.menu;

import android.graphics.drawable.Drawable;

public abstract class MenuItem {
	public final Drawable icon;

	public MenuItem(Drawable icon) {
		this.icon = icon;
	}

	public abstract void action();
}
