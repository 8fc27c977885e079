/*
 * Posts a caller-built map to the server off the UI thread and reads the reply. The map is sent
 * exactly as given, so the caller must put the protocol and every field in it.
 */
package com.telmerel.sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telmerel.sdk.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRoleInfo extends AsyncTask<Void, Void, String> {
	private Map<String, Object> map;
	private Context context;

	public ReportRoleInfo(Context context, Map<String, Object> map) {
		super();
		this.context = context;
		this.map = map;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		String json = Utils.decode(context, result);
		if (json != null && !TextUtils.isEmpty(json)) {
			try {
				JSONObject jObject = new JSONObject(json);
				// The result and msg values are read but not kept; a malformed reply is only
				// printed.
				jObject.optInt("result");
				jObject.optString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = NetManager.HttpPost(map);
		return result;
	}

}
