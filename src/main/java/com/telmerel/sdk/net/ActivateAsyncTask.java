/*
 * Sends a device activation request and applies the server's answer to global config. The
 * constructor gathers device, package, game, channel, network and screen values into one map.
 * doInBackground posts that map off the UI thread through NetManager. onPostExecute then decodes
 * the reply and, on success, stores the pay ways and the display flag in AppConfig.
 */
package com.telmerel.sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAsyncTask extends AsyncTask<Void, Void, String> {
	/**
	 * Request body, filled once in the constructor; "pnumber" is always sent as an empty string.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private Context context = null;

	public ActivateAsyncTask(Context context) {
		super();
		this.context = context;
		map.put("protocol", 10000);
		map.put("deviceid", TelephoneUtils.getDeviceId(context));
		map.put("packageid", TelephoneUtils.getPackageid(context));
		map.put("gameid", TelephoneUtils.getGameId(context));
		map.put("channelid", TelephoneUtils.getChannelId(context));
		map.put("imei", TelephoneUtils.getIMEI(context));
		map.put("imsi", TelephoneUtils.getIMSI(context));
		map.put("mac", TelephoneUtils.getMacAddress(context));
		map.put("ptype", TelephoneUtils.getMachineName());
		map.put("nettype", TelephoneUtils.getNetWorkType(context));
		map.put("pnumber", "");
		map.put("pwidth", TelephoneUtils.getScreenWidth(context));
		map.put("pheight", TelephoneUtils.getScreenHeight(context));
		map.put("ip", TelephoneUtils.getPhoneIp());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		// The raw reply passes through Utils.decode with the context before parsing; nothing is
		// applied unless that yields non-empty text.
		String json = Utils.decode(context, result);
		if (json != null && !TextUtils.isEmpty(json)) {
			try {
				JSONObject jObject = new JSONObject(json);
				int code = jObject.optInt("result");
				String payways = jObject.optString("payways");
				System.out.println("payways="+payways);
				int isShow = jObject.optInt("isShow");// 0 不显示 1 显示
				// Both settings change only when result is 1; optInt returns 0 for a missing
				// isShow, so display then becomes false.
				if (1 == code) {
					AppConfig.setPayways(payways);
					if (isShow == 0) {
						AppConfig.display = false;
					} else {
						AppConfig.display = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.toast(context, "json数据异常");
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = NetManager.HttpPost(map);
		System.out.println("result=" + result);
		return result;
	}
}
