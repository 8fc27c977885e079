/*
 * Static entry points that the host game calls for setup, lifecycle, login, payment, exit and
 * service reporting. init clears the login state in AppConfig, starts activation and the update
 * check, and starts FxService with the logout listener handed to MyFloatView. onPause and onResume
 * hide and show FxService's floating layout when it exists. login picks a dialog from the saved
 * info and AppConfig.isFirst, and pay checks the order id before it opens PayActivity.
 */
package com.telmerel.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.telmerel.sdk.listener.ExitGame;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.LogoutListener;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.net.ActivateAsyncTask;
import com.telmerel.sdk.net.ReportServiceAsyncTask;
import com.telmerel.sdk.net.UpdateManager;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.PayActivity;
import com.telmerel.sdk.widget.AutoLoginDialog;
import com.telmerel.sdk.widget.LoginDialog;

public class Manager {

	/**
	 * 计费SDK 气泡初始化
	 */

	public static void init(Context context, LogoutListener lis) {

		// Resetting isFirst lets the first login after init offer the auto-login dialog again.
		AppConfig.isFirst = true;
		AppConfig.setUser(null);
		new ActivateAsyncTask(context).execute();// 激活
		UpdateManager.getUpdateManager().checkVersion(context);// 检查更新
		// The logout listener is stored in a static field on MyFloatView before the service
		// starts.
		MyFloatView.listener = lis;
		context.startService(new Intent(context, FxService.class));
	}

	public static void onPause() {
		// The floating layout is a static field that is null until FxService has created it, so
		// both lifecycle calls check it first.
		if (FxService.mFloatLayout != null) {
			FxService.mFloatLayout.setVisibility(View.INVISIBLE);
		}
	}

	public static void onResume() {
		if (FxService.mFloatLayout != null) {
			FxService.mFloatLayout.setVisibility(View.VISIBLE);
			// On resume the layout is made visible again and its timer is restarted.
			FxService.mFloatLayout.startTimer();
		}
	}

	public static void onStart(Context context) {
	}

	public static void onStop(Context context) {
	}

	/**
	 * 
	 * 退出游戏
	 */
	public static void exitGame(final Context context, final ExitGame exitGame) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("19SDK提示");
		builder.setMessage("确认要退出游戏?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitGame.exitGame();
				// The host's exit callback runs first, and then the floating service is stopped.
				context.stopService(new Intent(context, FxService.class));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 用户登录
	 * 
	 * @param lis
	 */
	public static void login(Context context, final LoginListener lis) {

		String result = SaveInfo.getInfo(context);
		// Saved login info decides the path: with info, the first call shows the auto-login
		// dialog; with info on later calls, or with no info at all, the normal login dialog is
		// shown.
		if (result != null && !TextUtils.isEmpty(result)) {

			if (AppConfig.isFirst) {

				AutoLoginDialog.Builder builder = new AutoLoginDialog.Builder(
						context);
				builder.loginListener = lis;
				builder.setNegativeButton(lis);
				builder.create().show();
				// Cleared after the first display, so later calls in this session use the normal
				// dialog until init runs again.
				AppConfig.isFirst = false;
			} else {
				LoginDialog.Builder builder = new LoginDialog.Builder(context);
				builder.setNegativeButton("进入游戏",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, lis);
				builder.create().show();

			}

		} else {
			LoginDialog.Builder builder = new LoginDialog.Builder(context);
			builder.setNegativeButton("进入游戏",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, lis);
			builder.create().show();
		}

	}

	/**
	 * 调用充值
	 */

	public static void pay(Context context, String GameServerID,
			int GameUserID, String GameLoginName, String GameSystemName,
			String GameName, String GameOrderID, String GameRoleID,
			String GameRoleName, int PayMoney, int Exchange, PayListener lis) {
		
		// A trial account only gets a toast here; the order check and the payment start below
		// still run.
		if(AppConfig.getUser()!=null && AppConfig.getUser().isTry()){
		
			Utils.toast(context, "此账户为试玩登录账户");
		}
		// An order id that contains any of | $ % & is rejected, e.g. "A1|B" shows the format toast
		// and nothing is launched; GameOrderID must not be null.
		if (GameOrderID.contains("|") || GameOrderID.contains("$") || GameOrderID.contains("%") || GameOrderID.contains("&")) {
			Utils.toast(context, "订单格式不正确");
		} else {
			// The pay listener is stored statically on PayActivity before the activity starts.
			PayActivity.setPayLisener(lis);
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("serverId", GameServerID);
			intent.putExtra("userId", GameUserID);
			intent.putExtra("loginName", GameLoginName);
			intent.putExtra("systemName", GameSystemName);
			intent.putExtra("gameName", GameName);
			intent.putExtra("orderId", GameOrderID);
			intent.putExtra("charId", GameRoleID);
			intent.putExtra("charName", GameRoleName);
			intent.putExtra("money", PayMoney);
			intent.putExtra("ratio", Exchange);
			// NEW_TASK lets the activity start from a context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		}

	}

	public static void reportService(Context context, String service,
			String systemName) {
		// Fires off the report task without waiting for its result.
		new ReportServiceAsyncTask(context, service, systemName).execute();
	}

}
