/*
 * Shows a change-password form that fills in the account from the stored user unless that user is
 * a trial one, and shows or hides a clear button as the account text changes. On submit it
 * validates the three fields, then starts an AsyncTask. The task builds a protocol 10004 request
 * map, shows the loading dialog, posts the map off the main thread, then decodes the reply and
 * toasts the outcome. The task reads the account and passwords from fields that the click handler
 * sets just before starting it.
 */
package com.telmerel.sdk.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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

public class ChangePwdFragment extends BaseFragment {
	/**
	 * Filled from the edit texts by the submit handler and read by NetAsyncTask's constructor.
	 */
	private String oldPwd;
	private String account;
	private String newPwd;
	private EditText et_account;
	private EditText et_oldPwd;
	private EditText et_newPwd;
	private ImageView iv_del;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				ResourceUtil.getLayoutId(mContext, "fragment_change_pwd"), container, false);
		// Resource ids are looked up by name through mContext, which onAttach has already set by
		// the time onCreateView runs.
		et_account = (EditText) view.findViewById(ResourceUtil.getId(mContext, "et_account"));
		et_oldPwd = (EditText) view.findViewById(ResourceUtil.getId(mContext, "et_oldPwd"));
		et_newPwd = (EditText) view.findViewById(ResourceUtil.getId(mContext, "et_newPwd"));
		iv_del = (ImageView) view.findViewById(ResourceUtil.getId(mContext, "iv_del"));
		iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_account.setText("");
				iv_del.setVisibility(View.GONE);
			}
		});
		et_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The text is trimmed, so a field holding only spaces still hides the clear
				// button.
				account = et_account.getText().toString().trim();
				if(!TextUtils.isEmpty(account)){
					iv_del.setVisibility(View.VISIBLE);
				}else{
					iv_del.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Runs after the watcher is added, so a prefilled account also shows the clear button.
		initData();
		Button submit = (Button) view.findViewById(ResourceUtil.getId(mContext, "btn_submit"));
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				account = et_account.getText().toString().trim();
				oldPwd = et_oldPwd.getText().toString().trim();
				newPwd = et_newPwd.getText().toString().trim();
				// The checks run in order and only the first failure is toasted; the request
				// starts only when all four pass.
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(oldPwd)
						|| TextUtils.isEmpty(newPwd)) {
					Toast.makeText(mContext, "账号密码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (!Utils.CheckAccount(account)) {
					Toast.makeText(mContext, "账号格式不对", Toast.LENGTH_SHORT).show();
				} else if (!Utils.CheckPwd(oldPwd)) {
					Toast.makeText(mContext, "旧密码格式不对,请输入6-16位的字母或数字",
							Toast.LENGTH_SHORT).show();
				} else if (!Utils.CheckPwd(newPwd)) {
					Toast.makeText(mContext, "新密码格式不对,请输入6-16位的字母或数字",
							Toast.LENGTH_SHORT).show();
				} else {
					new NetAsyncTask(mContext).execute();
				}

			}

		});
		return view;
	}

	/**
	 * 获取账户名
	 */
	private void initData() {
		User user = AppConfig.getUser();
		if (user != null) {
			if (!user.isTry()) {
				et_account.setText(user.getLoginname());
			}
		}
	}

	/**
	 * 修改密码的异步任务
	 */
	class NetAsyncTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> map = new HashMap<String, Object>();

		/**
		 * Copies the field values when the task is constructed, so later edits don't change a
		 * request already running.
		 */
		public NetAsyncTask(Context context) {
			map.put("protocol", 10004);
			map.put("deviceid", TelephoneUtils.getDeviceId(context));
			map.put("loginname", account);
			map.put("password", oldPwd);
			map.put("newpassword", newPwd);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaddingDialogCreate("数据正在提交中...");
		}

		@Override
		protected void onPostExecute(String result) {
			// The reply is decoded before the dialog is dismissed; a null or empty result gives no
			// toast at all.
			String json = Utils.decode(mContext,result);
			loaddingDialogCancle();
			if (json != null && !TextUtils.isEmpty(json)) {
				try {
					JSONObject obj = new JSONObject(json);
					int result_code = obj.optInt("result");
					String datas = obj.optString("datas");
					String msg = obj.optString("msg");
					// A result of 1 means success and 0 shows the server message; a missing result
					// is read by optInt as 0 and takes that branch, and any other code shows
					// nothing.
					if (1 == result_code) {
						Toast.makeText(mContext, "修改密码成功", Toast.LENGTH_SHORT)
								.show();
						
					} else if (result_code == 0) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "json数据错误", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on the background thread; the raw reply is handed to onPostExecute.
			String result = NetManager.HttpPost(map);
			return result;
		}
	}

}
