/*
 * Declares the native hook that receives the new uid after an account switch.
 */
package com.vellalia.sdk;

//游戏的native层(宿主)实现这些方法
public class NativeInf {
	public static native void qdSwitchUser(String uid);
}
