/*
 * Lists gifts with an icon, a name and a detail line, each with a claim button. A click checks
 * that a user is stored in AppConfig, builds a request map from the device, the game, the gift id
 * and the user id, and runs ReceiveGiftAsyncTask. The task posts the map through NetManager off
 * the main thread, decodes the reply with Utils.decode and parses it as JSON. On success it shows
 * the returned code in a dialog titled with the gift name, which can copy the code to the
 * clipboard. On failure it shows the server message as a toast.
 */
package com.telmerel.sdk.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.GiftBean;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.BitmapHelp;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包
 * 
 */
public class GiftAdapter extends BaseAdapter {

	private List<GiftBean> ls;
	private Context context;
	/**
	 * Holds the last row bound by getView and is overwritten on every bind, which is why the click
	 * handler uses the final copies id and giftName rather than this field.
	 */
	private GiftBean bean;

	public GiftAdapter(Context context, List<GiftBean> ls) {
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		return ls == null ? 0 : ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up once; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "gift_list_item"), null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(ResourceUtil
					.getId(context, "imv_icon"));
			holder.tv_name = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_name"));
			holder.tv_desc = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_desc"));
			holder.btn = (Button) convertView.findViewById(ResourceUtil.getId(
					context, "receive"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// id and giftName are copied into finals here so that each row's listener keeps its own
		// gift even after the shared field moves on to another row.
		bean = ls.get(position);
		final int id = bean.getId();// 礼包id
		final String giftName = bean.getName();
		BitmapHelp.display(context, holder.icon, bean.getIm_url(), ResourceUtil
				.getDrawableId(context, "icon_no"), false);
		holder.tv_name.setText(bean.getName());
		holder.tv_desc.setText(bean.getDetail());
		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				// A null user means nobody is logged in; the request needs the user id, so the
				// click stops at a toast.
				if (AppConfig.getUser() == null) {
					Utils.toast(context, "请您先登录再点击领取");
				} else {
					
					// Request parameters for the claim call; cardid is this row's gift id and
					// userid comes from the stored user.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("protocol", 10017);
					map.put("deviceid", TelephoneUtils.getDeviceId(context));
					map.put("gameid", TelephoneUtils.getGameId(context));
					map.put("cardid", id);
					map.put("userid", AppConfig.getUser().getId());
					// A new task is created per click because an AsyncTask instance can be
					// executed only once.
					new ReceiveGiftAsyncTask(giftName).execute(map);
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView tv_name;
		public TextView tv_desc;
		public Button btn;
	}

	// 领取礼包异步请求
	class ReceiveGiftAsyncTask extends AsyncTask<Object, Void, String> {

		private Map<String, Object> map;
		// 被点击礼包的名称，用作弹窗标题
		private String giftName;

		ReceiveGiftAsyncTask(String giftName) {
			this.giftName = giftName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// The raw reply goes through Utils.decode first; when the decoded text is null or
			// empty, nothing is shown at all.
			String json = Utils.decode(context, result);

			if (json != null && !TextUtils.isEmpty(json)) {

				JSONObject jObj = null;
				try {
					jObj = new JSONObject(json);
					// optInt gives 0 and optString gives "" for a missing key, so a reply with no
					// result field falls through to the message toast.
					int res = jObj.optInt("result");
					String msg = jObj.optString("msg");
					if (1 == res) {
						// On success the returned code is shown as the dialog message, and the
						// copy button puts this same string on the clipboard.
						final String code = jObj.optString("code");
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								context);
						dialog.setMessage(code);
						dialog.setTitle(giftName);
						dialog.setPositiveButton("复制",
								new DialogInterface.OnClickListener() {
									@SuppressLint("NewApi")
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Tries the older text ClipboardManager cast first; if
										// that throws, it falls back to the content
										// ClipboardManager and sets the same code there.
										try {
											android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
													.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(code);
										} catch (Exception e) {
											android.content.ClipboardManager cmb = (android.content.ClipboardManager) context
													.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(code);
											e.printStackTrace();
										}
										dialog.dismiss();
										Utils.toast(context, "复制成功");
									}
								});
						dialog.show();
					} else {
						Utils.toast(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			// The request map arrives as the first argument to execute.
			map = (Map<String, Object>) params[0];
			// Runs on the background thread; the returned string is handed to onPostExecute on the
			// UI thread.
			String result = NetManager.HttpPost(map);
			System.out.println("result=" + result);
			return result;
		}

	}
}
