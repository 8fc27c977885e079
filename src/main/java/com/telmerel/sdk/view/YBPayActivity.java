/*
 * Reads order details from the launching Intent, lets the user pick a card payment channel from a
 * drop-down, and on Pay builds a request URL from those details plus device identifiers. It then
 * opens that URL in WebViewActivity with type "yb". The child's outcome returns through
 * onActivityResult into the result field, which this activity forwards as its own result. The
 * title-bar button and the Back key both return result, which stays "fail" until a child result
 * arrives. The drop-down selection updates payway, which the next Pay click sends.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerel.sdk.Adapter.AbstractSpinerAdapter;
import com.telmerel.sdk.Adapter.BoutiqueAdapter;
import com.telmerel.sdk.bean.Gamebean;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YBPayActivity extends Activity implements AbstractSpinerAdapter.IOnItemSelectListener {
	private TextView tv;
	private ListView lv;
	private ProgressBar lvPoi_foot_progress;
	private TextView lvPoi_foot_more;
	private LinearLayout layout_checkmore;
	private List<Gamebean> list=new ArrayList<Gamebean>();
	private View view,lay_loading,lvPoi_footer;
	BoutiqueAdapter boutiqueAdapter;
	private Button pay;
	private TextView tv_money;
	private String loginName;
	private String charId;
	private String charName;
	private String serverId;
	private int userId;
	private int ratio;
	private int money;
	private String orderId;
	private String systemName;
	private String gameName;
	private SpinerPopWindow mSpinerPopWindow;
	private LinearLayout ll_choice;
	private LinearLayout iv_choice;
	private TextView tv_choice;
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Matches drop-down position 0, so paying without ever opening the drop-down uses the first
	 * channel.
	 */
	private String payway="SZX-NET";
	private String result="fail";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "yb_pay"), null);
		setContentView(view);
		initData();
		initView();
	}

	private void initData() {
		serverId=getIntent().getStringExtra("serverId");
		// Missing int extras such as userId, money and ratio default to 0 and are sent as 0.
		userId=getIntent().getIntExtra("userId", 0);
		loginName=getIntent().getStringExtra("loginName");
		systemName=getIntent().getStringExtra("systemName");
		gameName=getIntent().getStringExtra("gameName");
		orderId=getIntent().getStringExtra("orderId");
		charId=getIntent().getStringExtra("charId");
		charName=getIntent().getStringExtra("charName");
		money=getIntent().getIntExtra("money", 0);
		ratio=getIntent().getIntExtra("ratio", 0);
	
	
	}

	private void initView() {
		view.findViewById(ResourceUtil.getId(this, "black")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YBPayActivity.this,
						PayActivity.class);
				intent.putExtra("data", result);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		((TextView)view.findViewById(ResourceUtil.getId(this, "title"))).setText("易宝支付");
		// The order of this array must match positions 0 to 2 in onItemClick, since position alone
		// picks payway.
		String[] names = getResources().getStringArray(
				ResourceUtil.getArrayId(this, "choice_pay"));

		
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
		tv=(TextView) view.findViewById(ResourceUtil.getId(this, "tv"));
		String text = "\t\t温馨提示:该充值方式由易宝支付提供会扣取百分之（<font color='red'><b>17</b></font>）手续费，还请您留意！如需人工服务,请联系客服.QQ:10000001;email:service@support.example";
			// Html.fromHtml renders the font and bold tags so the fee figure shows in red bold.
			tv.setText(Html.fromHtml(text));

	
		pay=(Button) view.findViewById(ResourceUtil.getId(this, "pay"));
		mSpinerPopWindow = new SpinerPopWindow(this, false);
		mSpinerPopWindow.refreshData(nameList,0);
		mSpinerPopWindow.setItemListener(this);
		ll_choice = (LinearLayout) view.findViewById(ResourceUtil.getId(this,"ll_choice"));
		iv_choice = (LinearLayout) view.findViewById(ResourceUtil.getId(this,"iv_choice"));
		tv_choice = (TextView) view.findViewById(ResourceUtil.getId(this,"tv_choice"));
		iv_choice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSpinWindow();
			}
		});
		
	
		
		
	
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Built fresh on each click, so it always carries the current payway;
				// Utils.getData turns the map into the data query parameter.
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("protocol", 10013);
				map.put("deviceid",  TelephoneUtils.getDeviceId(YBPayActivity.this));
				map.put("channelid", TelephoneUtils.getChannelId(YBPayActivity.this));
				map.put("packageid", TelephoneUtils.getPackageid(YBPayActivity.this));
				map.put("gameid", TelephoneUtils.getGameId(YBPayActivity.this));
				map.put("serverid", serverId);
				map.put("userid", userId);
				map.put("loginname",loginName);
				map.put("systemname", systemName);
				map.put("cporderid", orderId);
				map.put("charid", charId);
				map.put("charName", charName);
				map.put("amount", money);
				map.put("ratio", ratio);
				map.put("payway", payway);
				
				String url="http://pay.example/apis?data="+Utils.getData(map);
				
				Intent intent = new Intent(YBPayActivity.this,WebViewActivity.class);
				intent.putExtra("name", "充值卡支付");
				intent.putExtra("type", "yb");
				intent.putExtra("url", url);
				// The request code is not checked in onActivityResult, so any returned result is
				// treated as the payment outcome.
				startActivityForResult(intent, 0);
			}
		});
	
	}

	@Override
	public void onItemClick(int pos) {
		String text = "\t\t温馨提示:该充值方式由易宝支付提供会扣取百分之（<font color='red'><b>%s</b></font>）手续费，还请您留意！如需人工服务,请联系客服.QQ:10000001;email:service@support.example";
		// Out-of-range positions are ignored entirely; a position above 2 still updates the label
		// and tip but leaves payway unchanged.
		if (pos >= 0 && pos < nameList.size()) {
			String value = nameList.get(pos);
			if (pos==0){
				payway="SZX-NET";
				text=String.format(text, "5");
			}else if (pos==1){
				payway="TELECOM-NET";
				text=String.format(text, "5");
			}else if (pos==2){
				payway="UNICOM-NET";
				text=String.format(text, "5");
			}
	
			tv_choice.setText(value);
			tv.setText(Html.fromHtml(text));
		}
	}
	private void showSpinWindow() {
		// The popup takes the width of ll_choice so the list lines up directly under it.
		mSpinerPopWindow.setWidth(ll_choice.getWidth());
		mSpinerPopWindow.showAsDropDown(ll_choice);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// This Back path finishes explicitly after setting the result, unlike WebViewActivity,
			// which relies on the default handling.
			try {
				Intent intent = new Intent(this,
						PayActivity.class);
				intent.putExtra("data", result);
				setResult(RESULT_OK, intent);
				finish();
			} catch (Exception e) {
				
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null data replaces result and is set as this activity's result at once, whatever
		// the resultCode. For example, when the child returns "success", a later Back here still
		// reports "success".
		if (data!=null){
			result=data.getExtras().getString("data");
			Intent intent = new Intent(this,
					PayActivity.class);
			intent.putExtra("data", result);
			setResult(RESULT_OK, intent);
		}
		
	}
}
