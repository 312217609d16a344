/*
 * Checks QdSdk, the Baidu channel, and its base QdSdkBase under Robolectric, with NativeInf's
 * native method shadowed so that it records the uid. Before each test, both singletons are cleared
 * and the BDGameSDK login and pay answers are reset to 0 and -31. Each test then gets a new
 * activity that has been through init and onCreate. Tests that need the order server start
 * OrderServer on a url from the loaded config and stop it in finally. Asynchronous answers are
 * awaited through waitFor.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.baidu.gamesdk.BDGameSDK;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.server.OrderServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QdSdkTest.ShadowNativeInf.class)
public class QdSdkTest {
	// the game's native side
	@Implements(NativeInf.class)
	public static class ShadowNativeInf {
		/**
		 * This is static and never reset in the before step, so a test must read it only after its
		 * own switch.
		 */
		static String switchedUid;

		@Implementation
		protected static void qdSwitchUser(String uid) {
			switchedUid = uid;
		}
	}

	private Activity activity;
	private QdSdk sdk;
	/**
	 * Every callback appends here, so a test can compare both what was heard and the order it came
	 * in.
	 */
	private final List<String> heard = new ArrayList<>();
	private final LcaoPayCallback payCallback = new LcaoPayCallback() {
		public void paySuccess(String orderId, String productId) {
			heard.add("paid " + orderId + " " + productId);
		}

		public void payFaild(String msg) {
			heard.add(msg);
		}

		public void payCancel() {
			heard.add("cancel");
		}
	};

	@Before
	public void startGame() throws Exception {
		// Clearing QdSdk's private instance by reflection and QdSdkBase's directly makes
		// getInstance build fresh objects, so no login, uid or order carries over from an earlier
		// test.
		Field instance = QdSdk.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		QdSdkBase.instance = null;
		BDGameSDK.setLoginResult(0);
		// -31 is the unpaid answer, so a pay fails unless the test sets 0 first.
		BDGameSDK.setPayResult(-31);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = QdSdk.getInstance();
		sdk.init(RuntimeEnvironment.getApplication());
		sdk.onCreate(activity);
	}

	@Test
	public void startReadsConfigAndPayCodes() {
		assertEquals("1001", QdSdkBase.mJSONObject.optString("appId"));
		HashMap<String, Object> payCodes = new HashMap<>();
		payCodes.put("金币100", "1001");
		payCodes.put("金币600", "1002");
		assertEquals(payCodes, sdk.baidu_payid);
	}

	@Test
	public void loginGivesBaiduUid() {
		sdk.qdLogin(heard::add);
		assertEquals(Collections.singletonList(BDGameSDK.getLoginUid()), heard);
		assertEquals(BDGameSDK.getLoginUid(), sdk.getUid());
	}

	@Test
	public void loginCancelOrFailureGivesEmptyUid() {
		// Both non-zero login answers, -20 and -21, must give the callback an empty uid, never
		// null.
		BDGameSDK.setLoginResult(-20);
		sdk.qdLogin(heard::add);
		BDGameSDK.setLoginResult(-21);
		sdk.qdLogin(heard::add);
		assertEquals(Arrays.asList("", ""), heard);
	}

	@Test
	public void expiredSessionLogsInAgain() {
		sdk.qdLogin(heard::add);
		// expireSession fires the session-invalid listener the SDK registered; the SDK is expected
		// to log in again and report the same uid a second time.
		BDGameSDK.expireSession();
		assertEquals(2, heard.size());
		assertEquals(heard.get(0), heard.get(1));
	}

	@Test
	public void switchedAccountReachesGame() {
		sdk.qdLogin(heard::add);
		// switchAccount changes BDGameSDK's uid and fires the change-account listener; both the
		// SDK's uid and the native hook must see the new one.
		BDGameSDK.switchAccount("20002");
		assertEquals("20002", sdk.getUid());
		assertEquals("20002", ShadowNativeInf.switchedUid);
	}

	@Test
	public void payAnswersUnpaidCancelOrPaid() {
		sdk.pay("o1", "p1", "金币100", 100, "", "", payCallback);
		BDGameSDK.setPayResult(-30);
		sdk.pay("o2", "p1", "金币100", 100, "", "", payCallback);
		BDGameSDK.setPayResult(0);
		sdk.pay("o3", "p1", "金币100", 100, "", "", payCallback);
		// -31 maps to the "pay failed" message, -30 to cancel and 0 to paySuccess with the order
		// and product ids.
		assertEquals(Arrays.asList("支付失败!", "cancel", "paid o3 p1"), heard);
	}

	@Test
	public void deliveryReachesServerOnce() throws Exception {
		OrderServer server = OrderServer.start(QdSdkBase.mJSONObject.getString("s_url"));
		try {
			sdk.pay("o1", "1001", "金币100", 100, "", "", payCallback);
			// An unknown order id must send nothing: only o1 may reach the server, carrying the
			// config's appId and the channel name baidu.
			sdk.onDeliverComplete("unknown");
			sdk.onDeliverComplete("o1");
			waitFor(() -> server.deliveries.containsKey("o1"));
			assertEquals(Collections.singleton("o1"), server.deliveries.keySet());
			assertEquals("1001", server.deliveries.get("o1").get("appId"));
			assertEquals("baidu", server.deliveries.get("o1").get("qd"));
			// After delivery, o1 must no longer be a key in the activity's settings preferences.
			assertFalse(activity.getSharedPreferences("settings", Activity.MODE_PRIVATE).contains("o1"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void buDanListsPaidUndeliveredOrders() throws Exception {
		OrderServer server = OrderServer.start(QdSdkBase.mJSONObject.getString("b_url"));
		try {
			// With no orders, the answer is null rather than an empty list.
			assertNull(buDan());
			BDGameSDK.setPayResult(0);
			sdk.pay("paid", "1001", "金币100", 100, "", "", payCallback);
			BDGameSDK.setPayResult(-31);
			sdk.pay("unpaid", "1002", "金币600", 600, "", "", payCallback);
			// Only the order paid with answer 0 is listed, carrying its pay code and product name;
			// the unpaid one is left out.
			ArrayList<JSONObject> list = buDan();
			assertEquals(1, list.size());
			assertEquals("paid", list.get(0).getString("orderId"));
			assertEquals("1001", list.get(0).getString("payCode"));
			assertEquals("金币100", list.get(0).getString("productName"));
			sdk.onDeliverComplete("paid");
			waitFor(() -> server.deliveries.containsKey("paid"));
			assertNull(buDan());
		} finally {
			server.stop();
		}
		// With the server stopped, the query still answers null.
		assertNull(buDan());
	}

	/**
	 * The callback may run later, so its first answer is collected in a list and awaited.
	 */
	private ArrayList<JSONObject> buDan() throws InterruptedException {
		List<ArrayList<JSONObject>> answers = new ArrayList<>();
		sdk.getBuDanList(answers::add);
		waitFor(() -> !answers.isEmpty());
		return answers.get(0);
	}

	// AsyncHttpClient answers on the main looper
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 2000 rounds of 10 ms, about 20 s, and then the final assert fails; each
		// round idles the main looper so queued answers get delivered.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void exitFinishesAfterBaiduExit() {
		// BDGameSDK.gameExit calls its listener at once, so the channel exits with no dialog: the
		// callback runs and the activity finishes.
		sdk.onExit(() -> heard.add("exit"));
		assertEquals(Collections.singletonList("exit"), heard);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void baseExitAsksFirst() {
		// The base asks first in an AlertDialog: the negative button just closes it, and the
		// positive one runs the callback and finishes the activity.
		QdSdkBase.getInstance().onExit(() -> heard.add("exit"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(heard.isEmpty());
		QdSdkBase.getInstance().onExit(() -> heard.add("exit"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Collections.singletonList("exit"), heard);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void channelInfo() {
		assertEquals("baidu", sdk.getQd());
		assertEquals("1.0.0", sdk.getVersion());
		assertEquals("1.0.0", sdk.getVersionName());
		assertEquals(1, sdk.getVersionCode());
		assertEquals("http://localhost:18650/", sdk.getServerUrl());
		// Before any login, QdSdk and QdSdkBase report the same non-empty uid.
		String installId = sdk.getUid();
		assertFalse(installId.isEmpty());
		assertEquals(installId, QdSdkBase.getInstance().getUid());
	}

	@Test
	public void userAge() {
		// QdSdk answers 20 and QdSdkBase answers 0.
		sdk.getUerAge(age -> heard.add("" + age));
		QdSdkBase.getInstance().getUerAge(age -> heard.add("" + age));
		assertEquals(Arrays.asList("20", "0"), heard);
	}

	@Test
	public void joinQQGroupStartsIntentOrFails() {
		assertTrue(sdk.joinQQGroup("KEY42"));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("KEY42"));
		// With activity checking on and nothing able to handle the intent, starting it throws, and
		// joinQQGroup must then return false.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(sdk.joinQQGroup("KEY42"));
	}

	@Test
	public void lifecycleReachesBaidu() {
		sdk.onPause();
		sdk.onResume();
		List<String> baidu = new ArrayList<>();
		// BDGameSDK logs each lifecycle call under its own tag, so reading that tag's log shows
		// which calls reached it, and in what order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BDGameSDK")) {
			baidu.add(item.msg);
		}
		assertEquals(Arrays.asList("onPause", "onResume"), baidu);
	}

	@Test
	public void noChannelPay() {
		// Neither the base's pay nor QdSdk's five-argument overload has a channel to pay through,
		// so each reports that no suitable payment method exists.
		QdSdkBase.getInstance().pay("o1", "p1", "金币100", 100, "", "", payCallback);
		sdk.pay("o2", "p1", "金币100", 100, payCallback);
		assertEquals(Arrays.asList("没有合适的支付方式！", "没有合适的支付方式！"), heard);
	}
}
