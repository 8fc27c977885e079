/*
 * Reports the chosen server and a system name, together with device, package, game and channel
 * ids. It shows the server's message when the server reports failure. The request is built in the
 * constructor, posted in doInBackground, and answered on the UI thread in onPostExecute.
 */
package com.telmerel.sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportServiceAsyncTask extends AsyncTask<Void, Void, String> {
	private Map<String, Object> map = new HashMap<String, Object>();
	private Context context = null;

	/**
	 * server and systemName go into the map unchanged, under the keys serverid and systemname.
	 */
	public ReportServiceAsyncTask(Context context, String server,
			String systemName) {
		super();
		this.context = context;
		map.put("protocol", 10010);
		map.put("deviceid", TelephoneUtils.getDeviceId(context));
		map.put("packageid", TelephoneUtils.getPackageid(context));
		map.put("gameid", TelephoneUtils.getGameId(context));
		map.put("channelid", TelephoneUtils.getChannelId(context));
		map.put("serverid", server);
		map.put("systemname", systemName);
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
				int code = jObject.optInt("result");
				String msg = jObject.optString("msg");
				// Only result 0 shows msg, and optInt also returns 0 when the field is missing;
				// other codes pass silently.
				if (code == 0) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = NetManager.HttpPost(map);
		return result;
	}

}
