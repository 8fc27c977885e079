/*
 * Turns game-side calls into server requests. getPayInfo and both repUserInfo overloads flatten
 * their arguments into a string-keyed map tagged with a protocol number, and a background task
 * posts that map. For payments, PayInfoAsyncTask runs NetManager.HttpPost off the main thread. It
 * then decrypts the reply on the main thread through Utils.decode and reports success or failure
 * to the given callback; cancel is never reported from here. Role reports use the same map shape
 * and go to ReportRoleInfo.
 */
package com.onenine.game.lib.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.onenine.game.lib.callback.OneNineGameCallback;
import com.telmerel.sdk.net.ActivateAsyncTask;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.net.ReportRoleInfo;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class Util {

	/** 进程启动时激活设备，取得支付方式和精品开关 */
	public static void init(Context context) {
		// Starts ActivateAsyncTask and returns at once; nothing here waits for it.
		new ActivateAsyncTask(context).execute();
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 向服务器登记订单（10012），应答的 JSON 文本交给 callback */
	public static void getPayInfo(Context context, String uid, String orderId, int amount, String productId,
			String productDesc, String productName, String yuanbao, String vip, int level, String partyName,
			String roleId, String roleName, String serverId, String serverName, String content, String balance,
			OneNineGameCallback callback) {
		// Device, game and channel ids come from the device and from the manifest meta-data, so an
		// absent GAME_ID or CHANNEL_ID is sent as an empty string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protocol", 10012);
		map.put("deviceid", TelephoneUtils.getDeviceId(context));
		map.put("gameid", TelephoneUtils.getGameId(context));
		map.put("channelid", TelephoneUtils.getChannelId(context));
		map.put("uid", uid);
		map.put("orderid", orderId);
		// amount and level go in as Integer and the rest as String, so JSONObject writes those two
		// as JSON numbers.
		map.put("amount", amount);
		map.put("productid", productId);
		map.put("productdesc", productDesc);
		map.put("productname", productName);
		map.put("yuanbao", yuanbao);
		map.put("vip", vip);
		map.put("level", level);
		map.put("partyname", partyName);
		map.put("roleid", roleId);
		map.put("rolename", roleName);
		map.put("serverid", serverId);
		map.put("servername", serverName);
		map.put("content", content);
		map.put("balance", balance);
		new PayInfoAsyncTask(context, map, callback).execute();
	}

	public static void repUserInfo(Context context, String uid, String serviceId, String serviceName,
			String roleId, String roleName, String level, String union, long roleTime, long levelTime) {
		// This overload sends no action key; the other overload builds the same map and adds one.
		new ReportRoleInfo(context, roleMap(uid, serviceId, serviceName, roleId, roleName, level, union,
				roleTime, levelTime)).execute();
	}

	public static void repUserInfo(Context context, String uid, String serviceId, String serviceName,
			String roleId, String roleName, String level, String union, long roleTime, long levelTime, int action) {
		Map<String, Object> map = roleMap(uid, serviceId, serviceName, roleId, roleName, level, union, roleTime,
				levelTime);
		// Added after roleMap so the protocol 10011 fields stay shared between both overloads;
		// each call builds a fresh map, so nothing carries over between reports.
		map.put("action", action);
		new ReportRoleInfo(context, map).execute();
	}

	/** 角色上报（10011） */
	private static Map<String, Object> roleMap(String uid, String serviceId, String serviceName, String roleId,
			String roleName, String level, String union, long roleTime, long levelTime) {
		// Here level is a String, unlike the int sent with protocol 10012. serverid and servername
		// take the serviceId and serviceName parameters, and the two times are passed through
		// unchanged (MainActivity sends seconds).
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protocol", 10011);
		map.put("uid", uid);
		map.put("serverid", serviceId);
		map.put("servername", serviceName);
		map.put("roleid", roleId);
		map.put("rolename", roleName);
		map.put("level", level);
		map.put("union", union);
		map.put("roletime", roleTime);
		map.put("leveltime", levelTime);
		return map;
	}

	/**
	 * Holds the context and callback until the reply arrives. onPostExecute runs on the main
	 * thread, which lets the callback and the toast in Utils.decode touch the UI.
	 */
	static class PayInfoAsyncTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private Map<String, Object> map;
		private OneNineGameCallback callback;

		PayInfoAsyncTask(Context context, Map<String, Object> map, OneNineGameCallback callback) {
			this.context = context;
			this.map = map;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Null when the post failed or the status was not 200.
			return NetManager.HttpPost(map);
		}

		@Override
		protected void onPostExecute(String result) {
			// Null both for a missing or empty reply (with a toast) and for a reply that fails to
			// decrypt (without one); either case reaches onOneNineGameFailure.
			String json = Utils.decode(context, result);
			if (json == null) {
				callback.onOneNineGameFailure();
			} else {
				callback.onOneNineGameSucess(json);
			}
		}
	}
}
