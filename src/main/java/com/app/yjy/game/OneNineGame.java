/*
 * Static facade that routes a game's login, account switch, payment, exit, role reporting and
 * activity lifecycle calls to the Manager SDK, and converts SDK listeners into this library's
 * OneNineGame callbacks. A successful login stores the SDK user in the shared static field, which
 * pay and every reporting method read later, so a login must succeed before any of them is called.
 * Payment first checks its arguments locally, then asks Util.getPayInfo for a server result, and
 * only opens the SDK payment when that result's "result" field equals 1. Lifecycle hooks either
 * forward to Manager or only log.
 */
package com.app.yjy.game;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onenine.game.lib.callback.OneNineGameLogoutListener;
import com.onenine.game.lib.util.Util;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.ExitGame;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.LogoutListener;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1%1game api
 */
public class OneNineGame {
	public static final String TAG = "OneNineGame";
	public static final int SELECTSERVER = 1;
	public static final int CREATEROLE = 2;
	public static final int ENTERGAME = 3;
	public static final int LEVELCHANGE = 4;
	public static final int EXITGAME = 5;
	/**
	 * User from the last successful login or account switch; it stays null until one succeeds, and
	 * is replaced on each later success.
	 */
	static User user;

	/**
	 * @deprecated 此方法已弃用请使用 OneNineGame.onCreate(this, OneNineGameLogoutListener)
	 * @param context
	 */
	static public void init(Context context) {
		Log.i(TAG, "init");
		// Only Util is set up here; Manager is initialised separately by onCreate.
		Util.init(context);
	}



	/**
	 * 显示开机画面（始终为横屏画面）
	 *
	 * @param context
	 * @param across  未使用
	 */
	static public void splash(Context context, boolean across) {
		Log.i(TAG, "splash");
		// The across argument is ignored and true is always passed, so the landscape logo is
		// always used.
		final SplashDialog dialog = new SplashDialog(context, true,
				ResourceUtil.getStyleId(context, "Dialog"));
		dialog.show();
		// A background thread keeps the dialog up for 2000 ms before dismissing it, so splash
		// returns at once without waiting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					dialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 登录
	 *
	 * @param context
	 * @param callback
	 */
	static public void login(final Context context,
			final com.onenine.game.lib.callback.OneNineGameCallback callback) {
		Log.i(TAG, "login");
		Manager.login(context, new LoginListener() {
			@Override
			public void onLoginSucess(User loguser) {
				// The user is stored before the callback runs, so the callback already sees the
				// new user, and its id is turned into a string, e.g. 42 becomes "42".
				OneNineGame.user = loguser;
				callback.onOneNineGameSucess(""+ user.getId() );
			}
			@Override
			public void onLoginFailed() {
				callback.onOneNineGameFailure();
			}
			@Override
			public void onLoginCancelled() {
				callback.onOneNineGameCancel();
			}
		});
	}

	/**
	 * 切换账号
	 *
	 * @param context
	 * @param callback
	 */
	static public void changeAccount(final Context context,final com.onenine.game.lib.callback.OneNineGameCallback callback) {
		Log.i(TAG, "changeAccount");
			// Account switching runs the same SDK login flow as login and replaces the stored user
			// on success.
			Manager.login(context, new LoginListener() {
				@Override
				public void onLoginSucess(User loguser) {
					OneNineGame.user = loguser;
					callback.onOneNineGameSucess(""+ user.getId() );
				}
				@Override
				public void onLoginFailed() {
					callback.onOneNineGameFailure();
				}
				@Override
				public void onLoginCancelled() {
					callback.onOneNineGameCancel();
				}
			});
	}

	/**
	 * 充值
	 *
	 * @param context
	 * @param uid          用户Id
	 * @param orderId      订单号
	 * @param amount       金额 单位（分）
	 * @param productId    产品Id
	 * @param productDesc  产品描叙
	 * @param productName  产品名字
	 * @param yuanbao      元宝信息
	 * @param vip          vip信息
	 * @param level        角色等级
	 * @param partyName    军团（公会）名字
	 * @param roleId       角色Id
	 * @param roleName     角色名字
	 * @param serverId     服務器ID
	 * @param serverName   服務器名称
	 * @param content      透传参数
	 * @param balance      角色余额
	 * @param gameName     游戏名称
	 */
	static public void pay(final Context context, final String uid,
			final String orderId, final int amount, final String productId,
			final String productDesc, final String productName, String yuanbao,
			String vip, int level, String partyName, final String roleId,
			final String roleName, final String serverId, String serverName, String content, String balance,
			final String gameName, final com.onenine.game.lib.callback.OneNineGameCallback callback) {
		Log.i(TAG, "pay");
		// A missing or empty productId shows a toast and returns without calling the callback at
		// all.
		if (productId == null || productId.equals("")) {
			Util.toast(context, "productId\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
			return;
		}
		// '|' and '$' are rejected in these four fields, again with a toast and no callback.
		if (orderId.contains("|") || orderId.contains("$")
				|| productDesc.contains("|") || productDesc.contains("$")
				|| productName.contains("|") || productName.contains("$")
				|| content.contains("|") || content.contains("$")) {
			Util.toast(context, "orderId\u3001productDesc\u3001productName\u3001content\u53c2\u6570\u4e0d\u6b63\u786e");
			return;
		}
		Util.getPayInfo(context, uid, orderId, amount, productId, productDesc,
				productName, yuanbao, vip, level, partyName, roleId, roleName,
				serverId, serverName, content, balance, new com.onenine.game.lib.callback.OneNineGameCallback() {
					@Override
					public void onOneNineGameSucess(String result) {
						try {
							JSONObject jobj = new JSONObject(result);
							// optInt returns 0 when "result" is absent, so a missing field counts
							// as failure just like any value other than 1.
							int ret = jobj.optInt("result");
							if (1 == ret) {
								// Reads the stored user, so a login must have succeeded first;
								// amount is in cents and integer division turns it into whole
								// units, e.g. 650 becomes 6.
								Manager.pay(context, serverId, user.getId(), user.getLoginname(),user.getSystemname(), gameName, orderId, roleId, roleName, amount/100 ,10, new PayListener(){
									@Override
									public void onPaySuccess() {
										//支付成功
										callback.onOneNineGameSucess("\u652f\u4ed8\u56de\u8c03");
									}
									@Override
									public void onPayCancel() {
										//支付取消
										callback.onOneNineGameFailure();
									}
								});		
							} else {
								callback.onOneNineGameFailure();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed server response is reported to the caller as a failure.
							callback.onOneNineGameFailure();
						}
					}
					@Override
					public void onOneNineGameFailure() {
						callback.onOneNineGameFailure();
					}
					@Override
					public void onOneNineGameCancel() {

					}
				});

	}

	/**
	 * 退出游戏
	 *
	 * @param context
	 * @param callback
	 */
	static public void exitGame(Context context, final com.onenine.game.lib.callback.OneNineGameExitCallback callback) {
		Log.i(TAG, "exitGame");
		// The SDK decides when exit is confirmed; the game's callback only runs from the SDK's
		// exitGame notification.
		Manager.exitGame(context, new ExitGame() {
			
			@Override
			public void exitGame() {
				callback.exitGame();			
			}
		});
	}

	/**
	 * @deprecated 该接口已被弃用,请使用下面的不同接口.
	 * @param serviceId   服務器ID
	 * @param serviceName 服務器名称
	 * @param roleId      角色ID
	 * @param roleName    角色名称
	 * @param level       角色等级
	 * @param union       军团名称
	 * @param roleTime    注册游戏时间戳
	 * @param levelTime   升级時間戳
	 */
	static public void reportUserInfo(Context context, String uid,
			String serviceId, String serviceName, String roleId,
			String roleName, String level, String union, long roleTime,
			long levelTime) {
		Log.i(TAG, "reportUserInfo_submit");
		Util.repUserInfo(context, uid, serviceId, serviceName, roleId, roleName,
				level, union, roleTime, levelTime);
		// Like submitData, this needs the stored user from a prior login.
		Manager.reportService(context, serviceId, user.getSystemname());
	}

	static public void selectServer(Context context, String uid, String serviceId, String serviceName, String gameName,
									int action) {
		Log.i(TAG, "selectServer_submit");
		// Server selection has no role yet, so "NULL" strings stand in for every role field and
		// both timestamps are 0, while action is still passed through.
		submitData(context, uid, serviceId, serviceName, "NULL", "NULL", "NULL", "NULL",
				"NULL", "NULL", "NULL",
				"NULL", action ,0, 0);
	}

	static public void createRole(Context context, String uid, String serviceId, String serviceName, String roleId,
								  String roleName, String level, String union, String gameName, String category, String vip,
								  String currency, int action, long roleTime, long levelTime) {
		Log.i(TAG, "createRole_submit");
		submitData(context, uid, serviceId, serviceName, roleId, roleName, level, union, gameName, category, vip,
				currency, action ,roleTime, levelTime);
	}

	static public void enterGame(Context context, String uid, String serviceId, String serviceName, String roleId,
								 String roleName, String level, String union, String gameName, String category, String vip,
								 String currency, int action, long roleTime, long levelTime) {
		Log.i(TAG, "enterGame_submit");
		submitData(context, uid, serviceId, serviceName, roleId, roleName, level, union, gameName, category, vip,
				currency, action ,roleTime, levelTime);
	}

	static public void levelChange(Context context, String uid, String serviceId, String serviceName, String roleId,
								   String roleName, String level, String union, String gameName, String category, String vip,
								   String currency, int action, long roleTime, long levelTime) {
		Log.i(TAG, "levelChange_submit");
		submitData(context, uid, serviceId, serviceName, roleId, roleName, level, union, gameName, category, vip,
				currency, action ,roleTime, levelTime);
	}

	static public void exitGame(Context context, String uid, String serviceId, String serviceName, String roleId,
								String roleName, String level, String union, String gameName, String category, String vip,
								String currency, int action, long roleTime, long levelTime) {
		Log.i(TAG, "exitGame_submit");
		submitData(context, uid, serviceId, serviceName, roleId, roleName, level, union, gameName, category, vip,
				currency, action , roleTime, levelTime);
	}


	private static void submitData(Context context, String uid, String serviceId, String serviceName, String roleId,
								   String roleName, String level, String union, String gameName, String category, String vip,
								   String currency, int action, long roleTime, long levelTime) {
		Util.repUserInfo(context, uid, serviceId, serviceName, roleId, roleName,
				level, union, roleTime, levelTime, action);
		// Each report goes first to Util, then to the SDK, together with the stored user's system
		// name.
		Manager.reportService(context, serviceId, user.getSystemname());
	}
	
	/**
	 * 其他一些接口以下方法拷贝至对应的方法中
	 */
	static public void onPause(Context activity) {
		Log.i(TAG, "onPause");
		// onPause and onResume are the only lifecycle hooks forwarded to the SDK; the others only
		// log.
		Manager.onPause();
	}
	
	static public void onResume(Context activity){
		Log.i(TAG, "onResume");
		Manager.onResume();
	}
	
	static public void onStart(Context activity){
		Log.i(TAG, "onStart");
	}
	
	static public void onStop(Context activity) {
		Log.i(TAG, "onStop");
	}
	
	static public void onNewIntent(Intent newIntent, Context activity){
		Log.i(TAG, "onNewIntent");
	}

	static public void onRestart(Context activity){
		Log.i(TAG, "onRestart");
	}

	/**
	 * @deprecated 该方法已弃用.
	 * @param activity
	 */
	static public void onCreate(Context activity) {
		Log.i(TAG, "onCreate_old");
		// The logout notification is received and dropped, so the game is never told about a
		// logout.
		Manager.init(activity, new com.telmerel.sdk.listener.LogoutListener() {
			@Override
			public void onLogoutSucess() {
			}
		}); 
	}

	/**
	 *  init方法
	 * @param activity
	 */
	static public void onCreate(Context activity, final OneNineGameLogoutListener logoutListener) {
		Log.i(TAG, "onCreate");
		// Manager must be initialised here before login or pay are used; SDK logouts are forwarded
		// to the game's listener.
		Manager.init(activity, new LogoutListener() {
			@Override
			public void onLogoutSucess() {
				logoutListener.onLogoutSuccess();
			}
		});
	}
	
	static public void onBackPressed(Context activity) {
		Log.i(TAG, "onBackPressed");
	}

	static public void onDestroy(Context activity) {
		Log.i(TAG, "onDestroy");
	}

	static public void onActivityResult(Context activity, int requestCode,
			int resultCode, Intent intent) {
		Log.i(TAG, "onActivityResult");
	}
	

}
