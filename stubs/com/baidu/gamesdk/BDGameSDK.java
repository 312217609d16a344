// Stand-in for the Baidu game SDK, a sign-in and billing service that can't be had here: no account,
// no money. init answers 0 when the app id and key are set; login answers 0 with this player's uid;
// pay answers unpaid (-31). Only a test's own call (setLoginResult, setPayResult, expireSession,
// switchAccount) sets another answer or fires the listeners; a pay set to 0 posts the order serial
// to the notify url, as the pay platform does.
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class BDGameSDK {
	private static int loginResult = 0;
	private static int payResult = -31;
	private static String loginUid = String.valueOf(100000000 + new Random().nextInt(900000000));
	private static boolean loggedIn;
	private static IResponse<Void> sessionInvalidListener;
	private static IResponse<Void> changeAccountListener;

	public static void initApplication(Application application) {
	}

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		boolean ok = setting.appId != 0 && !TextUtils.isEmpty(setting.appKey);
		response.onResponse(ok ? 0 : -10, ok ? "init success" : "app id or key missing", null);
	}

	public static void getAnnouncementInfo(Activity activity) {
	}

	public static void login(Activity activity, IResponse<Void> response) {
		loggedIn = loginResult == 0;
		response.onResponse(loginResult, loggedIn ? "login success" : "login failed", null);
	}

	public static String getLoginUid() {
		return loggedIn ? loginUid : null;
	}

	public static String getLoginAccessToken() {
		return loggedIn ? "token-" + loginUid : null;
	}

	public static void showFloatView(Activity activity) {
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void pay(Activity activity, PayOrderInfo info, String notifyUrl, IResponse<PayOrderInfo> response) {
		if (payResult == 0) {
			notifyPaid(notifyUrl, info.getCooperatorOrderSerial());
		}
		response.onResponse(payResult, payResult == 0 ? "pay success" : "pay failed or cancelled", info);
	}

	private static void notifyPaid(String notifyUrl, String orderId) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("orderId=" + URLEncoder.encode(orderId, "UTF-8")).getBytes("UTF-8"));
			out.close();
			Log.i("BDGameSDK", "pay notify " + conn.getResponseCode());
			conn.disconnect();
		} catch (Exception e) {
			Log.e("BDGameSDK", "pay notify failed: " + e);
		}
	}

	public static void gameExit(Activity activity, OnGameExitListener listener) {
		listener.onGameExit();
	}

	public static void onPause(Activity activity) {
		Log.i("BDGameSDK", "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i("BDGameSDK", "onResume");
	}

	// a test's own calls
	public static void setLoginResult(int resultCode) {
		loginResult = resultCode;
	}

	public static void setPayResult(int resultCode) {
		payResult = resultCode;
	}

	public static void expireSession() {
		sessionInvalidListener.onResponse(0, "session invalid", null);
	}

	public static void switchAccount(String uid) {
		loginUid = uid;
		changeAccountListener.onResponse(0, "account changed", null);
	}
}
