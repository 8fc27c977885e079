/*
 * Shows a registration dialog that creates a server account from either a generated account and
 * password or credentials the user types in. Builder collects the button texts and listeners, and
 * create() inflates the layout and wires the two buttons and the back image. Either button fills
 * the builder's account and pwd fields and then starts RegAsyncTask. That task copies the fields
 * into a request map, posts it off the main thread and, on a success reply, notifies the
 * LoginListener, fires the negative listener and stores the credentials locally. A loading dialog
 * stays visible for the whole request.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegDialog extends Dialog {
	public RegDialog(Context context) {
		super(context, android.R.style.Theme);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		setOwnerActivity((Activity) context);
	}

	public RegDialog(Context context, int theme) {
		super(context, theme);

	}
	/**
	 * Shared by all instances and only ever appended to by getRanNum, so it must be emptied before
	 * each call, or the digits of earlier calls pile up.
	 */
	static String result = "";

	/**
	 * Builds an account "19" + two-digit year + month + day + seven random
	 * digits; the random digits are kept in result and used as the password.
	 */
	static String getRanNum() {
		Calendar c = Calendar.getInstance();
		String str = c.get(Calendar.YEAR) + "";
		int month = c.get(Calendar.MONTH) + 1;

		int day = c.get(Calendar.DAY_OF_MONTH);

		SecureRandom rd = new SecureRandom();

		// Each pass appends one digit from 0 to 9, so after the loop result holds exactly seven
		// characters if it started empty.
		for (int i = 0; i < 7; i++) {
			result += rd.nextInt(10) + "";
		}

		// substring(2) keeps the last two year digits and %02d pads month and day, so month 3 and
		// day 5 give 0305, and the account is 2+2+2+2+7 = 15 characters.
		String je = String.format("19%s%02d%02d%s", str.substring(2), month, day,
				result);
		return je;
	}
	static String getPsw() {
		return result;
	}

	public static class Builder {
		public  User user;

		private LoadingDialog progressDialog;

		private DialogInterface.OnClickListener negativeButtonClickListener;

		String TAG = "RegDialog.java";

		Context context;

		private String positiveButtonText;
		private String negativeButtonText;

		private OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;

		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
										 OnClickListener listener) {

			this.positiveButtonText = (String) context
					.getText(positiveButtonText);

			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
										 OnClickListener listener, LoginListener loginListener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			// Only the String overloads set loginListener, which onPostExecute calls on a
			// successful reply.
			this.loginListener = loginListener;
			return this;
		}

		/**
		 * Set the Negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the Negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener, LoginListener loginListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		/**
		 * et_account and et_pwd are filled by create(); account and pwd hold whichever credentials
		 * the last click produced and are read by the RegAsyncTask constructor.
		 */
		EditText et_account;
		EditText et_pwd;
		String account;

		String pwd;

		public RegDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// create a RegDialog with theme
			final RegDialog dialog = new RegDialog(context, ResourceUtil
					.getStyleId(context, "Dialog"));
			// Not cancelable, so the Back key does not close it; the back image's listener
			// dismisses it instead.
			dialog.setCancelable(false);
			View layout = inflater.inflate(
					ResourceUtil.getLayoutId(context, "dialog_reg_layout"),
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context,
						"oneKeyReg"))).setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(ResourceUtil.getId(context,
							"oneKeyReg"))).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Cleared first because getRanNum appends to result; getPsw then
							// returns exactly the seven digits embedded in the new account.
							result = "";

							account = getRanNum();
							pwd = getPsw();
							// account and pwd must be set before the task is built, since its
							// constructor copies them into the request.
							new RegAsyncTask(context, dialog).execute();

						}
					});
				}
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context,
						"reg"))).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(ResourceUtil.getId(context,
							"reg"))).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							account = et_account.getText().toString().trim();
							pwd = et_pwd.getText().toString().trim();

							// Checks run in the order empty, account format, password format; the
							// first failure shows its toast and no request is sent.
							if (!TextUtils.isEmpty(account)
									&& !TextUtils.isEmpty(pwd)) {
								if (Utils.CheckAccount(account)) {
									if (Utils.CheckPwd(pwd)) {
										new RegAsyncTask(context, dialog)
												.execute();

									} else {
										Toast.makeText(context, "密码格式不对",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(context, "账号格式不对",
											Toast.LENGTH_SHORT).show();
								}

							} else
								Toast.makeText(context, "账号密码不能为空",
										Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
			// Looked up after the listeners are attached; this works because the handlers read
			// these fields only when clicked.
			et_account = (EditText) layout.findViewById(ResourceUtil.getId(
					context, "et_account"));
			et_pwd = (EditText) layout.findViewById(ResourceUtil.getId(context,
					"et_pwd"));

			ImageView back = (ImageView) layout.findViewById(ResourceUtil.getId(context,
					"back"));
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

		class RegAsyncTask extends AsyncTask<Void, Void, String> {
			private RegDialog dialog;
			public RegAsyncTask(Context context, RegDialog dialog) {
				this.dialog = dialog;
				// The request is fixed here on the calling thread, so later clicks that change
				// account and pwd do not alter this task's map.
				map.put("protocol", 10002);
				map.put("deviceid", TelephoneUtils.getDeviceId(context));
				map.put("packageid",
						TelephoneUtils.getPackageid(context));
				map.put("gameid", TelephoneUtils.getGameId(context));
				map.put("channelid",
						TelephoneUtils.getChannelId(context));
				map.put("loginname", account);
				map.put("password", pwd);
			}

			/**
			 * Declared after the constructor, but Java runs field initializers before the
			 * constructor body, so the puts above see a ready map.
			 */
			private Map<String, Object> map = new HashMap<String, Object>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loaddingDialogCreate("正在注册账户...");
			}

			@Override
			protected void onPostExecute(String result) {
				// The raw reply goes through Utils.decode; a null or empty decoded string only
				// closes the loading dialog, with no message.
				String deString = Utils.decode(context, result);

				loaddingDialogCancle();
				if (deString != null && !TextUtils.isEmpty(deString)) {
					try {
						JSONObject object = new JSONObject(deString);
						int rs = object.optInt("result");
						String datas = object.optString("datas");
						String msg = object.optString("msg");

						// A result of 1 is success and 0 shows the server's msg; any other value
						// is ignored without feedback.
						if (1 == rs) {

							User user = explian(datas);

							loginListener.onLoginSucess(user);
							// Reuses the negative listener as the completion callback, passing
							// this dialog and BUTTON_NEGATIVE.
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);

							Toast.makeText(context, "注册成功",
									Toast.LENGTH_SHORT).show();

							user.setTry(false);
							AppConfig.setUser(user);

							saveData(account, pwd);
							// Stored as one comma-joined string, so account a1 and pwd p1 become
							// a1,p1.
							SaveInfo.saveInfo(context, account + "," + pwd);
						} else if (rs == 0) {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "json数据异常",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			@Override
			protected String doInBackground(Void... params) {
				// Runs on a worker thread; the returned string is handed to onPostExecute on the
				// main thread.
				String result = NetManager.HttpPost(map);
				return result;
			}
		}

		/**
		 * 保存相关信息
		 */
		private void saveData(String account, String pwd) {
			DataHelper helper = new DataHelper(context);
			// Keeps one row per account: an existing row gets the new password and timestamp,
			// otherwise a row is inserted; the timestamp is epoch milliseconds as a string.
			if (helper.isExist(account)) {
				helper.update(account, pwd, new Date().getTime() + "");
			} else {
				helper.insert(account, pwd, new Date().getTime() + "");
			}
			helper.close();
		}

		/**
		 * 解析json数据
		 */
		private User explian(String str) {
			// On a JSONException the stack trace is printed and a User holding only the fields set
			// so far is returned; a missing or non-numeric id makes parseInt throw
			// NumberFormatException, which this catch does not handle.
			User user = new User();
			try {
				JSONObject object = new JSONObject(str);

				user.setLoginname(object.optString("loginname"));
				user.setSessionid(object.optString("sessionid"));
				user.setSystemname(object.optString("systemname"));
				user.setId(Integer.parseInt(object.optString("id")));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user;
		}

		private LoginListener loginListener;

		/**
		 * 创建加载框
		 */
		private void loaddingDialogCreate(String msg) {
			// Created once and reused, so later requests only change its text before showing it
			// again.
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(context);

			}
			progressDialog.setLoadText(msg);
			progressDialog.show();
		}

		/**
		 * 取消加载款
		 */
		private void loaddingDialogCancle() {
			// Does nothing when no loading dialog was created or it is already hidden.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}

}
