/*
 * Builds a login dialog whose account and password fields are prefilled from saved info, checks
 * the input, and posts either a password login or a trial login on a background AsyncTask. Each
 * reply string is decoded with Utils.decode and parsed into a User. That User goes to the
 * LoginListener and is stored in AppConfig. A password login also saves the credentials in
 * DataHelper and SaveInfo, so later dialogs prefill them and list the account in the drop-down
 * popup. setNegativeButton must be called before create(), because create() only wires the login
 * button from the text and listeners it stored.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Adapter.AbstractSpinerAdapter;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.AccountActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog {

	/**
	 * The context is cast to Activity to become the owner activity, so passing a non-Activity
	 * Context throws ClassCastException.
	 */
	public LoginDialog(Context context) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
	}

	public LoginDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The Builder's fields are shared by create(), the click handlers and both tasks. account and
	 * pwd are captured when the login button is clicked, then read by LoginAsyncTask's constructor
	 * and again after the reply arrives.
	 */
	public static class Builder {

		Context context;
		LoginListener loginListener;
		String account;
		String pwd;
		EditText et_account;
		EditText et_pwd;
		public User user;
		private List<Map<String, String>> list;
		private List<String> nameList = new ArrayList<String>();
		private SpinerPopWindow mSpinerPopWindow;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private String negativeButtonText;
		private LoadingDialog progressDialog;
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * negativeButtonText labels the login button. listener is invoked with BUTTON_NEGATIVE
		 * after a successful login. loginListener receives success, failure and cancel events.
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener,
				LoginListener loginListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		/**
		 * The dialog is made non-cancelable, so the back key cannot close it. It closes only
		 * through the close icon, the success listener, or the registration flow.
		 */
		public LoginDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LoginDialog dialog = new LoginDialog(context,
					ResourceUtil.getStyleId(context, "Dialog"));
			dialog.setCancelable(false);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context,
					"dialog_login_layout"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// The login button gets a click handler only when both a text and a click listener
			// were supplied; otherwise tapping it does nothing.
			if (negativeButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context,
				"btn_login"))).setText(negativeButtonText);
				if(negativeButtonClickListener != null){
					((Button) layout.findViewById(ResourceUtil.getId(context,
							"btn_login")))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The fields are read when the button is clicked. et_account
									// and et_pwd are assigned further down in create(), but always
									// before any click can happen.
									account = et_account.getText().toString().trim();
									pwd = et_pwd.getText().toString().trim();
									if (TextUtils.isEmpty(account)
											|| TextUtils.isEmpty(pwd)) {
										Toast.makeText(context, "账号密码不能为空",
												Toast.LENGTH_SHORT).show();
										return;
									}
			
									// The checks run in order: empty fields, account format, then
									// password format. The first failure shows a toast and
									// returns, so no request is sent.
									if (!Utils.CheckAccount(account)) {
										Toast.makeText(context, "账号格式不对",
												Toast.LENGTH_SHORT).show();
										return;
									}
									if (!Utils.CheckPwd(pwd)) {
										Toast.makeText(context, "密码格式不对",
												Toast.LENGTH_SHORT).show();
										return;
									}
									new LoginAsyncTask(context, dialog).execute();
								}
			
							});
				}
			}
			et_account = ((EditText) layout.findViewById(ResourceUtil.getId(
					context, "et_account")));
			et_pwd = (EditText) layout.findViewById(ResourceUtil.getId(
					context, "et_pwd"));
			ImageView iv_cancel = (ImageView) layout.findViewById(ResourceUtil
					.getId(context, "iv_cancel"));
			// The close icon reports onLoginCancelled before dismissing the dialog.
			iv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginListener.onLoginCancelled();
					dialog.dismiss();
				}

			});

			layout
					.findViewById(ResourceUtil.getId(context, "tx_reg"))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							reg(context, dialog, loginListener);
						}
					});
			layout
					.findViewById(ResourceUtil.getId(context, "tx_try"))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new TryPlayerAsyncTask(context, dialog).execute();
						}
					});
			layout.findViewById(ResourceUtil.getId(context,
					"tx_forget_pwd")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AccountActivity.class);
					intent.putExtra("tab", AccountActivity.FRAGMENT_THREE);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			// The popup starts with the empty nameList; showSpinWindow refills it from the
			// database each time the popup opens.
			mSpinerPopWindow = new SpinerPopWindow(context, true);
			mSpinerPopWindow.refreshData(nameList, 0);
			mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
				public void onItemClick(int pos) {
					setHero(pos);
				}
			});

			LinearLayout iv_choice = (LinearLayout) layout
					.findViewById(ResourceUtil
							.getId(context, "iv_choice"));
			iv_choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSpinWindow();
				}
			});
			// The saved info has the form account,password, as written after a successful login.
			// For example, "abc123,pw99" splits into "abc123" for the account field and "pw99" for
			// the password field.
			String info = SaveInfo.getInfo(context);
			if (info != null && !TextUtils.isEmpty(info)) {
				String[] split = info.split(",");
				et_account.setText(split[0]);
				et_pwd.setText(split[1]);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * The popup is shown first and then refilled with the stored accounts, so accounts saved
		 * since the last opening appear. If getAll returns null, nameList is left empty and the
		 * popup is not refreshed.
		 */
		final void showSpinWindow() {
			mSpinerPopWindow.setWidth(et_account.getWidth());
			mSpinerPopWindow.showAsDropDown(et_account);
			DataHelper dataHelper = new DataHelper(context);
			list = dataHelper.getAll();
			dataHelper.close();
			nameList.clear();
			if (list != null) {
				for (Map<String, String> map : list) {
					nameList.add(map.get("account"));
				}
				mSpinerPopWindow.refreshData(nameList, 0);
			}
		}

		/**
		 * pos is bounds-checked against nameList. A valid pick fills the account field and loads
		 * that account's stored password from DataHelper.
		 */
		final void setHero(int pos) {
			if (pos >= 0 && pos < nameList.size()) {
				String value = nameList.get(pos);
				et_account.setText(value);
				DataHelper dataHelper = new DataHelper(context);
				String pwd = dataHelper.getPwd(value);
				dataHelper.close();
				et_pwd.setText(pwd);
			}
		}

		/**
		 * Opens the registration dialog and passes the listener on to it. Both of its buttons
		 * dismiss the login dialog d as well as the registration dialog itself.
		 */
		final void reg(Context context, final LoginDialog d,
				LoginListener listener) {
			RegDialog.Builder builder = new RegDialog.Builder(context);
			builder.setPositiveButton("一键注册",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							d.dismiss();
							dialog.dismiss();
						}
					}, listener);
			builder.setNegativeButton("注册",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							d.dismiss();
							dialog.dismiss();
						}
					}, listener);
			builder.create().show();
		}

		/**
		 * Trial login: the request map is built in the constructor on the calling thread, with
		 * protocol 10009, device, package, game and channel ids, and an empty serverid.
		 */
		class TryPlayerAsyncTask extends AsyncTask<Void, Void, String> {
			private Map<String, Object> map = new HashMap<String, Object>();
			private LoginDialog dialog;
			public TryPlayerAsyncTask(Context context, LoginDialog dialog) {
				this.dialog = dialog;
				map.put("protocol", 10009);
				map.put("deviceid", TelephoneUtils.getDeviceId(context));
				map.put("packageid", TelephoneUtils.getPackageid(context));
				map.put("gameid", TelephoneUtils.getGameId(context));
				map.put("channelid", TelephoneUtils.getChannelId(context));
				map.put("serverid", "");
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loaddingDialogCreate("正在获取数据...");
			}

			/**
			 * The loading dialog is hidden before the reply is parsed. A null or empty decoded
			 * reply returns silently. A result of 1 means success, 0 shows the server msg, and any
			 * other code is ignored.
			 */
			@Override
			protected void onPostExecute(String result) {
				// 解密数据
				String json = Utils.decode(context, result);
				loaddingDialogCancle();
				if (json == null || TextUtils.isEmpty(json)) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(json);
					int code = jsonObject.optInt("result");
					String datas = jsonObject.optString("datas");
					String msg = jsonObject.optString("msg");
					if (1 == code) {
						User user = explian(datas);
						loginListener.onLoginSucess(user);
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						Toast.makeText(context, "试玩登录成功", Toast.LENGTH_SHORT)
						.show();
						user.setTry(true);
						AppConfig.setUser(user);
					} else if (0 == code) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// 发送网络请求
				String result = NetManager.HttpPost(map);
				return result;
			}
		}

		/**
		 * Fills a User from the datas JSON. On a JSONException the User is still returned, holding
		 * only the fields set before the failure.
		 */
		private User explian(String json) {
			User user = new User();
			try {
				JSONObject jsonObject = new JSONObject(json);
				user.setLoginname(jsonObject.optString("loginname"));
				user.setSessionid(jsonObject.optString("sessionid"));
				user.setSystemname(jsonObject.optString("systemname"));
				user.setId(Integer.parseInt(jsonObject.optString("id")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user;
		}

		/**
		 * Password login: account and pwd are copied into the request map at construction, with
		 * protocol 10003 and the device id.
		 */
		class LoginAsyncTask extends AsyncTask<Void, Void, String> {
			private Map<String, Object> map = new HashMap<String, Object>();
			private LoginDialog dialog;
			Context context;
			public LoginAsyncTask(Context context, LoginDialog dialog) {
				this.dialog = dialog;
				this.context = context;
				map.put("protocol", 10003);
				map.put("deviceid", TelephoneUtils.getDeviceId(context));
				map.put("loginname", account);
				map.put("password", pwd);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loaddingDialogCreate("正在登录中...");
			}

			@Override
			protected void onPostExecute(String result) {
				// 解密数据
				String json = Utils.decode(context, result);
				loaddingDialogCancle();
				if (json == null || TextUtils.isEmpty(json)) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(json);
					int code = jsonObject.optInt("result");
					String datas = jsonObject.optString("datas");
					String msg = jsonObject.optString("msg");
					// On success the user is marked as not a trial user and stored. The
					// credentials are then upserted in DataHelper and written to SaveInfo, which
					// feeds the popup and the prefill. A result of 0 calls onLoginFailed and shows
					// the server msg.
					if (1 == code) {
						User user = explian(datas);
						loginListener.onLoginSucess(user);
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT)
						.show();
						user.setTry(false);
						AppConfig.setUser(user);
						saveData(account, pwd);
						SaveInfo.saveInfo(context, account + "," + pwd);
					} else if (0 == code) {
						loginListener.onLoginFailed();
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// 发送网络请求
				String result = NetManager.HttpPost(map);
				return result;
			}
		}

		/**
		 * A single LoadingDialog is created on first use and reused by both tasks; only its text
		 * changes between uses.
		 */
		private void loaddingDialogCreate(String msg) {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(context);
			}
			progressDialog.setLoadText(msg);
			progressDialog.show();
		}

		private void loaddingDialogCancle() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		/**
		 * Upserts by account: an existing row is updated and a new account is inserted. Either way
		 * the current time in milliseconds is stored as a string.
		 */
		private void saveData(String account, String pwd) {
			DataHelper dataHelper = new DataHelper(context);
			if (dataHelper.isExist(account)) {
				dataHelper.update(account, pwd,
						new Date().getTime() + "" );
			} else {
				dataHelper.insert(account, pwd,
						new Date().getTime() + "");
			}
			dataHelper.close();
		}
	}

}
