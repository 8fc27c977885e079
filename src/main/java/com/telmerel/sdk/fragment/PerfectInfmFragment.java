/*
 * Lets a signed-in user complete their profile by entering an account, password, phone number and
 * SMS code, and sends these to the server in two requests. Clicking the send button checks the
 * phone, disables the button, starts a once-per-second countdown in handlerText and runs
 * GetSmsAsyncTask. Clicking submit checks each field in turn and runs SubmitAsyncTask. Both tasks
 * copy the fragment's account, pwd, phone and smsCode fields in their constructors, so the click
 * handlers must refresh those fields before creating a task. Server replies are decoded, parsed as
 * JSON and reported with toasts.
 */
package com.telmerel.sdk.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善用户信息界面
 */
public class PerfectInfmFragment extends BaseFragment {
	private EditText et_account, et_pwd, et_phone, et_smsCode;
	private Button btn_sendSms;
	private ImageView iv_del;
	/**
	 * Trimmed input values, refreshed by the click handlers and the account watcher, then copied
	 * into request maps by the task constructors.
	 */
	private String account, pwd, phone, smsCode;
	/**
	 * Seconds left before the SMS button is enabled again; handlerText counts it down and sets it
	 * back to 120 when the countdown ends.
	 */
	private int time = 120;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(ResourceUtil.getLayoutId(mContext,
				"fragment_perfect_infm"), container, false);
		et_account = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_account"));
		et_pwd = (EditText) view
				.findViewById(ResourceUtil.getId(mContext, "et_pwd"));
		et_phone = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_phone"));
		et_smsCode = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_smsCode"));
		btn_sendSms = (Button) view.findViewById(ResourceUtil.getId(mContext,
				"btn_sendSms"));
		Button btn_submit = (Button) view.findViewById(ResourceUtil.getId(
				mContext, "btn_submit"));
		iv_del = (ImageView) view
				.findViewById(ResourceUtil.getId(mContext, "iv_del"));

		iv_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				et_account.setText("");
				iv_del.setVisibility(View.GONE);

			}
		});
		// The watcher is added before initData, so prefilling the account also fires onTextChanged
		// and shows the clear icon.
		et_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				account = et_account.getText().toString().trim();
				if (!TextUtils.isEmpty(account)) {
					iv_del.setVisibility(View.VISIBLE);
				} else {
					iv_del.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		initData();
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				account = et_account.getText().toString().trim();
				pwd = et_pwd.getText().toString().trim();
				phone = et_phone.getText().toString().trim();
				smsCode = et_smsCode.getText().toString().trim();
				// Checks run in a fixed order, and the first failure shows its toast and returns;
				// for example, an empty password is reported even when the phone number is also
				// malformed.
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
					Toast.makeText(mContext, "账号密码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (TextUtils.isEmpty(phone)
						|| !TelephoneUtils.rulesPhone(phone)) {
					Toast.makeText(mContext, "手机号码格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!Utils.CheckAccount(account)) {
					Toast.makeText(mContext, "账号格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!Utils.CheckPwd(pwd)) {
					Toast.makeText(mContext, "密码格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (TextUtils.isEmpty(smsCode)) {
					Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// The task constructor copies the four fields assigned above, so they must be set
				// before this line.
				new SubmitAsyncTask(mContext).execute();
			}
		});
		btn_sendSms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!TelephoneUtils.rulesPhone(phone)) {
					Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				btn_sendSms.setTextColor(getResources().getColor(
						ResourceUtil.getColorId(mContext, "sendSms_p")));
				// Only handlerText re-enables the button, so it stays disabled for the whole
				// countdown whatever the request result.
				btn_sendSms.setEnabled(false);
				// The first tick comes after one second and shows 120, and later ticks show 119
				// down to 1. The tick after the one showing 1 finds time at 0 and resets, so the
				// button is locked for about 121 seconds.
				handlerText.sendEmptyMessageDelayed(1, 1000);
				new GetSmsAsyncTask(mContext).execute();
			}
		});

		return view;
	}

	// 初始化账户信息
	private void initData() {
		User user = AppConfig.getUser();
		// Only a non-trial user's login name is prefilled; with no user the field stays empty.
		if (user != null && !user.isTry()) {
			et_account.setText(user.getLoginname());
		}
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the fragment. Each message schedules the next one while time is positive.
	 */
	private Handler handlerText = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (time > 0) {
				btn_sendSms.setText(time + "秒后重发");
				time--;
				handlerText.sendEmptyMessageDelayed(1, 1000);
			} else {
				try {
					btn_sendSms.setText("发送验证码");
					btn_sendSms.setTextColor(mContext.getResources().getColor(
							ResourceUtil.getColorId(mContext, "sendSms_n")));
					btn_sendSms.setEnabled(true);
					// Resetting to 120 lets the next send start a full countdown.
					time = 120;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}

		};
	};

	class GetSmsAsyncTask extends AsyncTask<Void, Void, String> {
		// 10005 获取验证码
		private Map<String, Object> map = new HashMap<String, Object>();

		/**
		 * Only phone is read here; the send click assigns it just before constructing the task.
		 */
		public GetSmsAsyncTask(Context context) {
			map.put("protocol", 10005);
			map.put("deviceid", TelephoneUtils.getDeviceId(context));
			map.put("pnumber", phone);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Only results 1 and 0 produce a toast. optInt yields 0 when the result key is
			// missing, which takes the msg branch. A null or empty decoded string shows nothing.
			String json = Utils.decode(mContext, result);
			if (json != null && !TextUtils.isEmpty(json)) {
				try {
					JSONObject obj = new JSONObject(json);
					int res = obj.optInt("result");
					String msg = obj.optString("msg");
					if (1 == res) {
						Toast.makeText(mContext, "获取验证码成功",
								Toast.LENGTH_SHORT).show();
					} else if (0 == res) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "json数据异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a background thread, and the returned string reaches onPostExecute on the UI
			// thread.
			String result = NetManager.HttpPost(map);
			return result;
		}
	}

	class SubmitAsyncTask extends AsyncTask<Void, Void, String> {
		// 10006 完善信息
		private Map<String, Object> map = new HashMap<String, Object>();

		public SubmitAsyncTask(Context context) {
			map.put("protocol", 10006);
			map.put("deviceid", TelephoneUtils.getDeviceId(context));
			map.put("loginname", account);
			map.put("password", pwd);
			map.put("pnumber", phone);
			map.put("random", smsCode);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opens before the request starts and is closed in onPostExecute.
			loaddingDialogCreate("数据正在提交中...");
		}

		@Override
		protected void onPostExecute(String result) {
			String json = Utils.decode(mContext, result);
			// The dialog is closed before the reply is checked, so it goes away even when the
			// reply is empty or not valid JSON.
			loaddingDialogCancle();
			if (json != null && !TextUtils.isEmpty(json)) {
				try {
					JSONObject obj = new JSONObject(json);
					int res = obj.optInt("result");
					String msg = obj.optString("msg");
					if (1 == res) {
						Toast.makeText(mContext, "绑定手机号码成功",
								Toast.LENGTH_SHORT).show();
					} else if (0 == res) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "json数据异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = NetManager.HttpPost(map);
			return result;
		}
	}
}
