/*
 * Drives the SDK the way a game would, end to end under Robolectric, printing each answer. The SDK
 * singleton is initialised with the application, and a local OrderServer is started on the SDK's
 * server url. The activity is then brought up, which hands it to the SDK. After that come login, a
 * pay for order-1, the delivery report for that order and a recovery query. The run ends with the
 * channel info, a pause and the exit. Login and pay follow activity setup because GameActivity's
 * onCreate is where the SDK receives the activity.
 */
package com.vellalia.example;

import android.app.Activity;
import android.os.Bundle;

import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.sdk.QdSdk;
import com.vellalia.server.OrderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Plays the game's part: mvn test -Dtest=GameExample
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/**
	 * Forwards create, resume and pause to the SDK singleton, each after the framework's own
	 * callback has run.
	 */
	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			QdSdk.getInstance().onCreate(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			QdSdk.getInstance().onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
			QdSdk.getInstance().onPause();
		}
	}

	@Test
	public void play() throws Exception {
		QdSdk sdk = QdSdk.getInstance();
		sdk.init(RuntimeEnvironment.getApplication());
		OrderServer server = OrderServer.start(sdk.getServerUrl());
		// setup() takes the activity through create, start and resume, so the SDK's onCreate and
		// onResume both run here.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		sdk.qdLogin(uid -> System.out.println("login uid: " + uid));
		sdk.pay("order-1", "1001", "金币100", 100, "", "", new LcaoPayCallback() {
			public void paySuccess(String orderId, String productId) {
				System.out.println("paid: " + orderId + " " + productId);
			}

			public void payFaild(String msg) {
				System.out.println("pay failed: " + msg);
			}

			public void payCancel() {
				System.out.println("pay cancelled");
			}
		});
		sdk.onDeliverComplete("order-1");
		// The delivery reaches the server asynchronously, so this polls every 10 ms until the
		// server has recorded order-1; the loop has no time limit.
		while (!server.deliveries.containsKey("order-1")) {
			Thread.sleep(10);
		}
		System.out.println("delivery confirmed: " + server.deliveries.get("order-1"));
		sdk.getBuDanList(list -> System.out.println("orders to recover: " + list));
		server.stop();
		System.out.println("channel: " + sdk.getQd() + ", version " + sdk.getVersion() + ", app " + sdk.getVersionName()
				+ " (" + sdk.getVersionCode() + "), server " + sdk.getServerUrl() + ", uid " + sdk.getUid());
		// The activity is paused before exit, the same order a real game would go through.
		game.pause();
		sdk.onExit(() -> System.out.println("exit"));
		System.out.println("game finishing: " + game.get().isFinishing());
	}
}
