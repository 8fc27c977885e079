/*
 * Builds a non-cancelable dialog that names the saved account and logs it in 2000 ms after
 * create() returns. The login goes through a LoginDialog.Builder loaded with the saved account and
 * password. The btn_change view cancels that pending login, dismisses the dialog and opens the
 * normal login through Manager.login. The timer starts in create(), not on show. Call
 * setNegativeButton before create(), because create() hands the listener's current value to the
 * login builder.
 */
package com.telmerel.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telmerel.sdk.Manager;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;

/**
 * 自动登录窗口：显示保存的账号，约两秒后用它登录；切换账号则打开普通登录窗口
 */
public class AutoLoginDialog extends Dialog {

	public AutoLoginDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		public LoginListener loginListener;
		/**
		 * A main-looper handler, so the delayed login runs on the UI thread whichever thread
		 * called create().
		 */
		private Handler handler = new Handler(Looper.getMainLooper());

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setNegativeButton(LoginListener loginListener) {
			this.loginListener = loginListener;
			return this;
		}

		public AutoLoginDialog create() {
			final AutoLoginDialog dialog = new AutoLoginDialog(context, ResourceUtil.getStyleId(context, "Dialog"));
			dialog.setCancelable(false);
			View layout = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "login_waitloading"), null);
			// The saved info is "account,password": "abc123,secret01" gives info[0] abc123 and
			// info[1] secret01.
			String[] info = SaveInfo.getInfo(context).split(",");
			((TextView) layout.findViewById(ResourceUtil.getId(context, "tv_loading_message")))
					.setText("账号 " + info[0] + " 正在登录...");
			// 与登录窗口相同的登录处理（10003）
			final LoginDialog.Builder login = new LoginDialog.Builder(context);
			login.setNegativeButton(null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					dialog.dismiss();
				}
			}, loginListener);
			login.account = info[0];
			login.pwd = info[1];
			final Runnable autoLogin = new Runnable() {
				@Override
				public void run() {
					login.new LoginAsyncTask(context, null).execute();
				}
			};
			layout.findViewById(ResourceUtil.getId(context, "btn_change")).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removing the runnable first keeps the saved account from logging in
							// after the player chose to switch.
							handler.removeCallbacks(autoLogin);
							dialog.dismiss();
							Manager.login(context, loginListener);
						}
					});
			dialog.setContentView(layout);
			handler.postDelayed(autoLogin, 2000);
			return dialog;
		}
	}
}
