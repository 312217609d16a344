/*
 * Provides the channel-neutral defaults that adapters such as QdSdk extend, plus an offline order
 * store that survives restarts. init(Application) loads the configuration JSON into the static
 * mJSONObject, and onCreate keeps the activity and opens the "settings" SharedPreferences. Both
 * must run before markOrder, onDeliverComplete or getBuDanList, which read that state. markOrder
 * writes each order as a JSON string keyed by its id, onDeliverComplete reports a delivered id to
 * s_url and drops it, and getBuDanList sends every stored id to b_url and returns the records the
 * server lists back. The default login, lifecycle and payment hooks only log, or fail the payment.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.vellalia.callback.LcaoBuDanCallback;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.callback.QdLoginCallback;
import com.vellalia.callback.UserAgeCallback;
import com.vellalia.floatutil.ball.FloatBallCfg;
import com.vellalia.floatutil.ball.FloatBallManager;
import com.vellalia.floatutil.menu.FloatMenuCfg;
import com.vellalia.floatutil.menu.MenuItem;
import com.vellalia.floatutil.utils.BackGroudSeletor;
import com.vellalia.floatutil.utils.DensityUtil;
import com.vellalia.utils.IDUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QdSdkBase{
	/**
	 * Static, so subclass instances and callers of getInstance share one activity and one
	 * configuration.
	 */
	public static Activity mActivity;
	public static QdSdkBase instance;
	public static JSONObject mJSONObject;
	private static LcaoPayCallback payCallback;
	private static String s_url;
	private static String b_url;
	private FloatBallManager mFloatballManager;
	boolean isShow;
	/**
	 * getBuDanList treats every key in this preferences file as an order id.
	 */
	private SharedPreferences orders;
	private SharedPreferences.Editor  editor;
	private static LcaoExitCallback callback;

	/**
	 * Creates the shared base object on the first call and returns that same object on later
	 * calls.
	 */
	public static QdSdkBase getInstance() {
		if (instance == null) {
			synchronized (QdSdkBase.class) {
				instance = new QdSdkBase();
			}
		}
		return instance;
	}

	public QdSdkBase() {
	}

	public void init(Application application) {
		Log.i("Qd", "app init");
		Constant.Init(application);
		// Every later configuration read goes through this object, so onCreate and the network
		// methods depend on init having run.
		mJSONObject = Constant.GetConstant();
		
	}

	public void onCreate(Activity activity) {
		Log.i("Qd", "activity onCreate");
		mActivity = activity;
		//加载离线订单
		if(orders==null){
		  orders = mActivity.getSharedPreferences("settings", Activity.MODE_PRIVATE);
		   editor = orders.edit();
		}
	}

	public void qdLogin(QdLoginCallback callback) {
		Log.i("Qd", "activity login");
	}
	
	public void getUerAge(UserAgeCallback callback) {
		// Default age of 0 for channels that supply no age data.
		callback.getUerAge(0);
	}

	public void enterGame(String gameName, String level) {
		Log.i("Qd", "activity enterGame");
	}

	public void onStart() {
		Log.i("Qd", "activity onStart");
	}

	public void onRestart() {
		Log.i("Qd", "activity onRestart");
	}

	public void onPause() {
		Log.i("Qd", "activity onPause");
	}

	public void onResume() {
		Log.i("Qd", "activity onResume");
	}

	public void onStop() {
		Log.i("Qd", "activity onStop");
	}

	public void onDestory() {
		Log.i("Qd", "activity onDestory");
	}

	public void onGamePause() {
		Log.i("Qd", "activity onGamePause");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Qd", "activity onActivityResult");
	}

	public void onNewIntent(Intent newIntent) {
		Log.i("Qd", "activity onNewIntent");
	}

	public void pay(String orderId, String productId, String productName, int price, String extra1, String extra2, LcaoPayCallback callback) {
		Log.e("Qd", "pay: orderId:" + orderId + ",productName:" + productName + ",price:" + price);
		// Both pay overloads fail at once with a no-payment-method message unless a subclass
		// overrides them.
		callback.payFaild("没有合适的支付方式！");
	}
	
	public void pay(String orderId, String productId, String productName, int price, LcaoPayCallback callback) {
		Log.e("Qd", "pay: orderId:" + orderId + ",productName:" + productName + ",price:" + price);
		callback.payFaild("没有合适的支付方式！");
	}
	
	/**
	 * Stores orderId, payCode and productName under the order id; a repeated id overwrites the
	 * earlier record, and commit writes synchronously.
	 */
	protected void markOrder(String orderid, String productId, String productName) {
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", orderid);
			json.put("payCode", productId);
			json.put("productName", productName);
			editor.putString(orderid,json.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//方法内传送发货成功订单id到对应cp服务器
	public void onDeliverComplete(final String orderId){
		Log.e("qd", "ondeliver orderId:" + orderId);
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// s_url is read once and cached in a static; a missing key throws
					// JSONException, which is caught below, so nothing is sent.
					if (s_url == null) {
						s_url = mJSONObject.getString("s_url");
					}
					Log.e("qd", "ondeliver orders1111=" + orders.getAll());
					String orderStr = orders.getString(orderId, "");
					Log.e("qd", "ondeliver orderStr=" + orderStr);
					// Ids never passed to markOrder, or already delivered, have an empty record
					// and are skipped without a request.
					if (!"".equals(orderStr)) {
				AsyncHttpClient client =new  AsyncHttpClient();  
				TextHttpResponseHandler handle =new  TextHttpResponseHandler() {
				        @Override  
				        public  void onFailure( final  int statusCode,  final Header[] headers,  final String responseString,  final Throwable throwable) {  
				            Log.e("qd", "ondeliver onFailure=" + throwable.getMessage());
				        }  
				        @Override  
				        public  void onSuccess( final  int statusCode,  final Header[] headers,  final String responseString) { 
				        	Log.e("qd", "ondeliver onSuccess=" + responseString);
				        } 
				    };
				    // The request times out after 10 seconds.
				    client.setTimeout(10000);
				    RequestParams params = new RequestParams();  
				    Log.e("qd", "ondeliver appId=" + mJSONObject.getString("appId"));
				    Log.e("qd", "ondeliver cid=" + mJSONObject.getString("cid"));
				    Log.e("qd", "ondeliver s_url=" + s_url);
				    // The body carries the configured appId, the cid value under the name qd, and
				    // the order id.
				    params.put("appId", mJSONObject.getString("appId"));
					params.put("qd", mJSONObject.getString("cid"));
					params.put("orderId", orderId);
					client.post(s_url, params, handle);
					// The record is removed as soon as the post is queued rather than in
					// onSuccess, so the id leaves getBuDanList whatever the server answers.
					editor.remove(orderId);
					editor.commit();
					Log.e("qd", "ondeliver orders2222=" + orders.getAll());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//返回需要补单的订单列表
	public void getBuDanList(final LcaoBuDanCallback callback){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (b_url == null) {
						b_url = mJSONObject.getString("b_url");
					}
					// An empty b_url turns the lookup off, and the callback gets null at once.
					if ("".equals(b_url)) {
						callback.onBuDan(null);
						return;
					}
					Map<String, ?> allContent = orders.getAll();
					Log.e("qd", "allContent=" + allContent);
					String ids = "";
					// Joins every stored key with commas in the map's iteration order, so keys A1
					// and B2 give "A1,B2" or "B2,A1".
					for (Map.Entry<String, ?> entry : allContent.entrySet()) {
						String key = entry.getKey();
						if (!"".equals(ids)) {
							ids = ids + ",";
						}
						ids = ids + key;
					}
					Log.e("qd", "ids=" + ids);
					// With no stored orders, no request is sent and the callback gets null.
					if ("".equals(ids)) {
						callback.onBuDan(null);
						return;
					}
					AsyncHttpClient client =new  AsyncHttpClient();  
					TextHttpResponseHandler handle =new  TextHttpResponseHandler( ) {
					        @Override  
					        public  void onFailure( final  int statusCode,  final Header[] headers,  final String responseString,  final Throwable throwable) {  
					            System.out.println("send failed");
					            Log.e("qd", "error=" + throwable.toString());
					            // A network failure reports null, the same as having no orders.
					            callback.onBuDan(null);
					        }  
					        @Override  
					        public  void onSuccess( final  int statusCode,  final Header[] headers,  final String responseString) { 
					        	System.out.println("send success");
					            Log.e("qd", "resp=" + responseString);
					            ArrayList<JSONObject> list = null;
					            // The body is read as a comma-separated id list with double quotes
					            // stripped, so a body of "A1","B2" looks up A1 and B2. Ids with no
					            // local record are dropped, and an empty body yields null rather
					            // than an empty list.
					            if (!"".equals(responseString)) {
									 list = new  ArrayList<JSONObject>();
									String[] ids = responseString.split(",");
									for (int i = 0; i < ids.length; i++) {
										Log.e("qd", "ids[" + i + "]=" + ids[i].replace("\"", ""));
										String str = orders.getString(ids[i].replace("\"", ""), "");
										Log.e("qd", "str=" + str);

										if (!"".equals(str)) {
											try {
												// A stored record that no longer parses is logged
												// and left out of the list.
												list.add(new JSONObject(str));
											} catch (JSONException e) {
												Log.e("qd", "JSONException=" + e.getMessage());
												Log.e("Qd","error in initing order json obj!");
												e.printStackTrace();
											}
										}
									}
								}
					            Log.e("qd", "list=" + list);
					            callback.onBuDan(list);
					        } 
					    };
					    client.setTimeout(10000);
					    RequestParams params = new RequestParams();  
					    params.put("appId", mJSONObject.getString("appId"));
						params.put("qd", mJSONObject.getString("cid"));
						params.put("ids", ids);
						Log.e("qd", "params=" + params.toString());
						// The callback runs later from the HTTP handler; the records found stay in
						// the store until onDeliverComplete removes them.
						client.post(b_url, params, handle);
				} catch (Exception e1) {
					Log.e("Qd", "error in getting budan....." + e1.getMessage());
					e1.printStackTrace();
					// Any exception before the request, such as a missing b_url, appId or cid key,
					// reports null.
					callback.onBuDan(null);
				}	
			}
		});
	}
	
	public String getQd() {
		return Constant.getChannel();
	}

	public String getVersion() {
		return Constant.getVersion();
	}

	public String getVersionName() {
		return Constant.getVersionName();
	}

	public int getVersionCode() {
		return Constant.getVersionCode();
	}

	public String getServerUrl() {
		return Constant.getServerUrl();
	}

	public String getUid() {
		// Uses the id that IDUtil derives from the activity, which is returned when a channel has
		// stored none.
		return IDUtil.getUserId(mActivity);
	}
	
	//退出代码
	public void onExit(LcaoExitCallback callback) {
		Log.i("Qd", "activity onExit");
		// Kept in a static so the dialog's button handler can reach it.
		QdSdkBase.callback=callback;
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("提示");
				builder.setMessage("确定退出吗");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(QdSdkBase.callback!=null){
							QdSdkBase.callback.Exit();
						}
						// Confirming finishes the activity and then kills the process; cancelling
						// only closes the dialog.
						mActivity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}

	public boolean joinQQGroup(String key) {
		
		Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://" +
                "bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // Returns false when starting the activity throws, for example when no installed app
        // handles the scheme.
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
        	return false;
        }
	}

	private void showFloatWindow(Activity activity){
		// Builds the ball on first use and shows it only if it is not already marked as shown.
		showFloatBall(activity);
		if (mFloatballManager != null && !isShow)
			mFloatballManager.show();
		isShow = true;
	}
	
	private void hideFloatWindow(Activity activity){
		// Hides the ball without discarding the manager; because isShow becomes false, a later
		// showFloatWindow builds a new one.
		if (mFloatballManager != null)
			mFloatballManager.hide();
		isShow = false;
	}
	
	private void showFloatBall(final Activity activity){
	   
		// While the ball is shown, the existing manager is kept instead of being rebuilt.
		if (isShow) 
			return;
		// The ball is 45 dp and the menu 180 by 40 dp, converted to pixels for the activity's
		// density.
		final int ballSize = DensityUtil.dip2px(activity, 45);
		Drawable drawable = BackGroudSeletor.getdrawble("ic_floatball", activity);
		FloatBallCfg ballCfg = new FloatBallCfg(ballSize, drawable, FloatBallCfg.Gravity.RIGHT_CENTER);
		int menuWidth = DensityUtil.dip2px(activity, 180);
		int menuHeight = DensityUtil.dip2px(activity, 40);
		FloatMenuCfg menuCfg = new FloatMenuCfg(menuWidth ,menuHeight);
		mFloatballManager = new FloatBallManager(activity, ballCfg, menuCfg);
	   
	    // Each menu item shows a toast and then closes the menu.
	    MenuItem menuItem1 = new MenuItem(BackGroudSeletor.getdrawble("ic_weixin", activity)) {
	    @Override
	     public void action() {
	    Toast.makeText(activity, "打开微信", Toast.LENGTH_SHORT)
	         .show();
	     mFloatballManager.closeMenu();
	     }
	    };
	   
	    MenuItem menuItem2 = new MenuItem(BackGroudSeletor.getdrawble("ic_weibo", activity)) {
	    @Override
	     public void action() {
	    Toast.makeText(activity, "打开微博", Toast.LENGTH_SHORT)
	         .show();
	     mFloatballManager.closeMenu();
	     }
	    };
	   
	    MenuItem menuItem3 = new MenuItem(BackGroudSeletor.getdrawble("ic_email", activity)) {
	    @Override
	     public void action() {
	    Toast.makeText(activity, "打开邮箱", Toast.LENGTH_SHORT)
	         .show();
	     mFloatballManager.closeMenu();
	     }
	    };
	   
	    // The three items are added in order before buildMenu assembles the menu.
	    mFloatballManager
	     .addMenuItem(menuItem1)
	     .addMenuItem(menuItem2)
	     .addMenuItem(menuItem3)
	     .buildMenu();
		
	}

}
