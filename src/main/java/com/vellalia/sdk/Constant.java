/*
 * Keeps the application and the parsed asset config in static fields, so Init must run before any
 * getter, or the getters throw NullPointerException. The channel id, version and server url come
 * from the cid, version and server_url keys; optString gives an empty string for a missing key.
 * The version name and code come from the installed package's info. A missing or unparseable
 * config file makes Init throw IllegalStateException, which wraps the cause.
 */
package com.vellalia.sdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

//渠道配置: assets/qd_config.json
public class Constant {
	private static Application mApplication;
	private static JSONObject mConstant;

	public static void Init(Application application) {
		mApplication = application;
		try {
			InputStream in = application.getAssets().open("qd_config.json");
			// The \A delimiter makes next() return the whole stream as one token; an empty file
			// makes next() throw, which is rethrown below.
			mConstant = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("assets/qd_config.json", e);
		}
	}

	public static JSONObject GetConstant() {
		return mConstant;
	}

	public static String getChannel() {
		return mConstant.optString("cid");
	}

	public static String getVersion() {
		return mConstant.optString("version");
	}

	public static String getServerUrl() {
		return mConstant.optString("server_url");
	}

	public static String getVersionName() {
		return getPackageInfo().versionName;
	}

	public static int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	private static PackageInfo getPackageInfo() {
		try {
			return mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
