/*
 * Holds the float ball's size in pixels, its icon and where it sits on screen; each Gravity
 * constant carries the Android gravity flags applied to both the ball and its menu.
 */
package com.vellalia.floatutil.ball;

import android.graphics.drawable.Drawable;

public class FloatBallCfg {
	public enum Gravity {
		RIGHT_CENTER(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);

		public final int value;

		Gravity(int value) {
			this.value = value;
		}
	}

	public final int size;
	public final Drawable icon;
	public final Gravity gravity;

	public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
		this.size = size;
		this.icon = icon;
		this.gravity = gravity;
	}
}
