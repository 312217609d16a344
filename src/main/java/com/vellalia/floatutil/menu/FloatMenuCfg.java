/*
 * Holds the float menu's width and height in pixels, used for its layout.
 */
package com.vellalia.floatutil.menu;

public class FloatMenuCfg {
	public final int width;
	public final int height;

	public FloatMenuCfg(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
