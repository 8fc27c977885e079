/*
 * Shows the order held in the launching intent's extras (account, game, amount) and offers only
 * the pay ways that AppConfig.getPayways lists. A tapped row does one of two things. It either
 * hands all extras on to YBPayActivity, or packs the order into a protocol 10013 request that
 * WebViewActivity opens. Both come back through onActivityResult, where a "success" result reports
 * onPaySuccess and closes the page. The back key and the "black" view both report onPayCancel. The
 * listener is a static shared by every instance, so setPayLisener must be called before the
 * activity starts.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值方式选择界面
 */
public class PayActivity extends Activity {
	private static PayListener listener;
	/** 每种支付方式的行 id 与支付方式代码 */
	private static final String[][] PAYWAYS = { { "ll_zfb", "alipay" }, { "ll_yl", "upmp" }, { "ll_kq", "kqxyk" },
			{ "ll_yb", "yeepaympay" }, { "ll_cft", "tenpay" }, { "ll_pt", "19youcoin" } };

	public static void setPayLisener(PayListener lisener) {
		PayActivity.listener = lisener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "main_pay"));
		Intent intent = getIntent();
		((TextView) findViewById(ResourceUtil.getId(this, "title"))).setText("充值中心");
		((TextView) findViewById(ResourceUtil.getId(this, "tv_account"))).setText("账号：" + intent.getStringExtra("loginName"));
		((TextView) findViewById(ResourceUtil.getId(this, "tv_gameName"))).setText("游戏：" + intent.getStringExtra("gameName"));
		((TextView) findViewById(ResourceUtil.getId(this, "tv_money"))).setText("金额：" + intent.getIntExtra("money", 0) + "元");
		findViewById(ResourceUtil.getId(this, "black")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// The payways setting is split on commas and each code is matched exactly: with
		// "upmp,kqxyk" only the ll_yl and ll_kq rows stay visible and the others become GONE.
		List<String> payways = Arrays.asList(AppConfig.getPayways().split(","));
		// The row array is final so each click listener captures its own payway code.
		for (final String[] way : PAYWAYS) {
			View row = findViewById(ResourceUtil.getId(this, way[0]));
			row.setVisibility(payways.contains(way[1]) ? View.VISIBLE : View.GONE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pay(way[1]);
				}
			});
		}
	}

	private void pay(String payway) {
		if ("yeepaympay".equals(payway)) {
			Intent intent = new Intent(this, YBPayActivity.class);
			intent.putExtras(getIntent());
			// Uses the same request code as the web path; onActivityResult ignores both codes, so
			// either path reports success the same way.
			startActivityForResult(intent, 0);
			return;
		}
		Intent in = getIntent();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protocol", 10013);
		map.put("deviceid", TelephoneUtils.getDeviceId(this));
		map.put("channelid", TelephoneUtils.getChannelId(this));
		map.put("packageid", TelephoneUtils.getPackageid(this));
		map.put("gameid", TelephoneUtils.getGameId(this));
		map.put("serverid", in.getStringExtra("serverId"));
		// A missing int extra becomes 0, here and for amount and ratio below.
		map.put("userid", in.getIntExtra("userId", 0));
		map.put("loginname", in.getStringExtra("loginName"));
		map.put("systemname", in.getStringExtra("systemName"));
		map.put("cporderid", in.getStringExtra("orderId"));
		map.put("charid", in.getStringExtra("charId"));
		map.put("charName", in.getStringExtra("charName"));
		map.put("amount", in.getIntExtra("money", 0));
		map.put("ratio", in.getIntExtra("ratio", 0));
		map.put("payway", payway);
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("name", "充值中心");
		intent.putExtra("url", "http://pay.example/apis?data=" + Utils.getData(map));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, including no data at all, leaves the page open so the player can try
		// another way.
		if (data != null && "success".equals(data.getStringExtra("data"))) {
			listener.onPaySuccess();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		listener.onPayCancel();
		finish();
	}
}
