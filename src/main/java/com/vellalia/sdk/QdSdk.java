/*
 * Adapts the shared QdSdkBase lifecycle to the Baidu game SDK. init(Application) loads
 * configuration and sets up the SDK at application level. onCreate then parses the
 * product-to-paycode table and initialises the SDK for the activity on the UI thread. A successful
 * init registers session-invalid and account-switch listeners, which either re-run login with the
 * callback kept by qdLogin or push the new uid to NativeInf. pay records the order through
 * markOrder before opening Baidu payment, and onExit hands exit confirmation to the SDK.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.callback.QdLoginCallback;
import com.vellalia.callback.UserAgeCallback;

import java.util.HashMap;

public class QdSdk extends QdSdkBase {
	QdLoginCallback mQdLoginCallback;
	private String mUid;
	private BDGameSDKSetting mBdGameSDKSetting;
	private static QdSdk instance;
	private static LcaoPayCallback payCallback;
	HashMap<String, Object> baidu_payid;
	private int mPrice;
	private String mOrderId;
	private String mProductName;
	private String mPayCode;
	private static String pay_code;
	private static LcaoExitCallback callback; 

	/**
	 * Creates the shared QdSdk on the first call and returns that same object on later calls.
	 */
	public static QdSdk getInstance() {
		if (instance == null) {
			synchronized (QdSdk.class) {
				instance = new QdSdk();
			}
		}
		return instance;
	}
	
	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		
		baidu_payid = new HashMap<String, Object>();
		// Baidu_Paycode holds alternating code,name items, and each pair is stored as name to
		// code: "c1,Gold,c2,Gems" gives {Gold=c1, Gems=c2}. An odd item count makes
		// codesAndNames[i + 1] run past the end of the array.
		String baiduPayCode = mJSONObject.optString("Baidu_Paycode");
		Log.e("qd", "baiduPayCode=" + baiduPayCode);
		if (!"".equals(baiduPayCode)) {
			String[] codesAndNames = baiduPayCode.split(",");
			for (int i = 0; i < codesAndNames.length; i += 2) {
				baidu_payid.put(codesAndNames[i + 1], codesAndNames[i]);
			}
			Log.e("qd", "baidu_payid=" + baidu_payid);
		}
		
		// initSDK uses mActivity, which super.onCreate has just set, so this call must come after
		// it.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				initSDK();
			}
		});
	}
	
	@Override
	public void init(Application application) {
		super.init(application);
		BDGameSDK.initApplication(application);
	}
	
	private void initSDK() {
		mBdGameSDKSetting = new BDGameSDKSetting();
		// Reads appid and appkey from the configuration that init(Application) loaded; optInt
		// gives 0 and optString an empty string when a key is absent.
		mBdGameSDKSetting.setAppID(mJSONObject.optInt("baidu_appid"));
		mBdGameSDKSetting.setAppKey(mJSONObject.optString("baidu_appkey"));
		mBdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		mBdGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
		BDGameSDK.init(mActivity, mBdGameSDKSetting, new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Log.e("qd", "initSDK resultCode.............." + resultCode);
				Log.e("qd", "initSDK resultDesc.............." + resultDesc);
				switch (resultCode) {
				// Listeners are registered only on result 0; any other result leaves the SDK
				// without session or account-switch handling.
				case 0:
					getAnnouncementInfo();
					loginListener();
					changeAccoutListener();
					break;
				default:
					break;
				}
			}

		});
	}

	//获取平台公告信息
	private void getAnnouncementInfo() {
		BDGameSDK.getAnnouncementInfo(mActivity);
	}

	@Override
	public void qdLogin(QdLoginCallback callback) {
		mQdLoginCallback = callback;
		login();
	}
	
	private void login() {
		BDGameSDK.login(mActivity, new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Log.e("qd", "login resultCode............." + resultCode);
				Log.e("qd", "login resultDesc............." + resultDesc);
				switch (resultCode) {
				// Result -20 and every code other than 0 call onLoginSucc with an empty uid, so
				// callers can tell success only by a non-empty string.
				case -20:
					mQdLoginCallback.onLoginSucc("");
					break;
				case 0:
					
					// The uid is stored before the callback runs, so getUid and baiduPay can
					// already see it.
					mUid = BDGameSDK.getLoginUid();
					Log.e("qd", "login uid............." + mUid);
					BDGameSDK.getLoginAccessToken();
					mQdLoginCallback.onLoginSucc(mUid);
					BDGameSDK.showFloatView(mActivity);
					break;
				default:
					mQdLoginCallback.onLoginSucc("");
					break;
				}
			}

		});
	}
	
	private void loginListener() {
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
			
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Log.e("qd", "loginListener resultCode............" + resultCode);
				Log.e("qd", "loginListener resultDesc............" + resultDesc);
				switch (resultCode) {
				case 0:
					// The re-login reuses mQdLoginCallback, so qdLogin must have run before a
					// session-invalid event arrives.
					login();
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void changeAccoutListener() {
		BDGameSDK.setSuspendWindowChangeAccountListener(mActivity, new IResponse<Void>() {
			
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				Log.e("qd", "changeAccoutListener resultCode............" + resultCode);
				Log.e("qd", "changeAccoutListener resultDesc............" + resultDesc);
				switch (resultCode) {
				case -21:
					break;
				case 0:
					// After a switch, the fresh uid replaces mUid and is pushed to the native
					// layer; -21 and the other codes change nothing.
					mUid = BDGameSDK.getLoginUid();
					NativeInf.qdSwitchUser(mUid);
					break;
				default:
					break;
				}
			}
		});
	}
	
	public String getUid() {
		// Falls back to the id from QdSdkBase while no Baidu uid has been stored.
		if (!TextUtils.isEmpty(mUid))
			return mUid;
		return super.getUid();
	}
	
	@Override
	public void pay(String orderId, String productId, String productName, int price, String extra1, String extra2, LcaoPayCallback callback) {
		payCallback = callback;
		mOrderId = orderId;
		mPayCode = productId;
		mProductName = productName;
		mPrice = price;
		// String.valueOf turns a product name missing from the table into the text "null" instead
		// of throwing.
		pay_code = String.valueOf(baidu_payid.get(productName));
		// The order is saved to the offline store before payment starts, so it is in the store
		// that onDeliverComplete and getBuDanList read.
		markOrder(orderId, productId, productName);
		baiduPay();
	}
	
	private void baiduPay() {
		PayOrderInfo info = new PayOrderInfo();
		info.setCooperatorOrderSerial(mOrderId);
		info.setProductName(mProductName);
		// price is passed as cents, so 600 is charged as 6.00; the ratio is fixed at 1.
		info.setTotalPriceCent(mPrice);
		info.setRatio(1);
		// The product id travels as the extension info; cpUid is null if no login has stored a uid
		// yet.
		info.setExtInfo(mPayCode);
		info.setCpUid(mUid);
		BDGameSDK.pay(mActivity, info, mJSONObject.optString("debug_callback_url"), new IResponse<PayOrderInfo>() {

			@Override
			public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
				Log.e("qd", "baiduPay resultCode............" + resultCode);
				Log.e("qd", "baiduPay resultDesc............" + resultDesc);
				switch (resultCode) {
				case 0:
					// Reports the cached order id and product id, which the next pay call
					// overwrites.
					payCallback.paySuccess(mOrderId, mPayCode);
					break;
				case -31:
					payCallback.payFaild("支付失败!");
					break;
				case -30:
					payCallback.payCancel();
					break;
				default:
					payCallback.payFaild(resultDesc);
					break;
				}
			}
			
		});
	}

	@Override
	public void onGamePause() {
		super.onGamePause();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Forwards the pause to the Baidu SDK after the base logging.
		BDGameSDK.onPause(mActivity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume to the Baidu SDK after the base logging.
		BDGameSDK.onResume(mActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestory() {
		super.onDestory();
	}
	
	@Override
	public void onExit(final LcaoExitCallback exitCallback) {
		// Exit confirmation is left to the SDK; the callback runs and the activity finishes only
		// when it reports onGameExit.
		BDGameSDK.gameExit(mActivity, new OnGameExitListener() {
			
			@Override
			public void onGameExit() {
				exitCallback.Exit();
				mActivity.finish();
			}
		});
	}


	public void getUerAge(UserAgeCallback callback) {
		// Always reports an age of 20, in place of the base value of 0.
		callback.getUerAge(20);
	}

}
