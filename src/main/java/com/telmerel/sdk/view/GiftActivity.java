/*
 * Lists gift packs a page at a time, following the same flow as the featured games screen.
 * initView sets up the list and footer, adds a scroll listener and requests page 1. A
 * DoGetSearchGames AsyncTask posts each request and turns the "datas" array of the reply into
 * GiftBean objects. These go into the list shared with GiftAdapter. The ListView tag records
 * whether more pages can load, a load is running, or everything has arrived; the scroll listener
 * and the task read and set it in turn.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.telmerel.sdk.Adapter.BoutiqueAdapter;
import com.telmerel.sdk.Adapter.GiftAdapter;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.GiftBean;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.BitmapHelp;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends Activity{
	/** 礼包Activity*/
	
	private View view;
	private LinearLayout layout_checkmore;
	private ListView lv;
	/**
	 * Footer view whose arrival at the last visible position starts the next page request; it
	 * carries the status text and progress bar.
	 */
	private View lv_footerView;
	private TextView lvPoi_foot_more;
	private ProgressBar lvPoi_foot_progress;
	
	private View lay_loading;
	GiftAdapter giftAdapter;
	/**
	 * List behind giftAdapter; a page-1 reply clears it, and later pages are appended.
	 */
	private List<GiftBean> list=new ArrayList<GiftBean>();
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		view= LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "main_gift"), null);
		setContentView(view);
		initView();
	}
	
	private void initView() {
		view.findViewById(ResourceUtil.getId(this, "black")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) view.findViewById(ResourceUtil.getId(this, "title"))).setText("礼包");
		
		lv= (ListView) view.findViewById(ResourceUtil.getId(this, "listView"));
		lv.setAdapter(new BoutiqueAdapter(this,null));
		
		lay_loading = view.findViewById(ResourceUtil.getId(this, "lay_loading"));
		lv= (ListView) view.findViewById(ResourceUtil.getId(this, "listView"));
		lv_footerView= getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "listview_footer"), null);
		layout_checkmore=(LinearLayout)lv_footerView.findViewById(ResourceUtil.getId(this, "layout_checkmore"));
		lvPoi_foot_more = (TextView) lv_footerView.findViewById(ResourceUtil.getId(this, "listview_foot_more"));
		lvPoi_foot_progress = (ProgressBar) lv_footerView.findViewById(ResourceUtil.getId(this, "listview_foot_progress"));
		
		//加上底部的loadingView到listview上
		lv.addFooterView(lv_footerView);
		
		giftAdapter=new GiftAdapter(this,list);
		lv.setAdapter(giftAdapter);
		
		lv.setEnabled(true);
		
		// xUtils PauseOnScrollListener controls bitmap loading during scrolls by its two flags and
		// hands each event on to the paging listener.
		lv.setOnScrollListener(new PauseOnScrollListener(BitmapHelp.getBitmapUtils(this), false,true ,new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging stays off until at least one gift has loaded.
				if(list.size()==0){
					return ;
				}
				boolean isEnd = false;
				try{
					// The footer counts as reached only when its position matches the last visible
					// one; if the lookup throws, isEnd stays false.
					isEnd = view.getPositionForView(lv_footerView)==view.getLastVisiblePosition();
				}catch(Exception e){
				}
				int lvDataState=Integer.valueOf(lv.getTag().toString()).intValue();
				
				// 状态: 1=可加载更多, 2=加载中, 3=已全部加载
				if(isEnd && (lvDataState==AppConfig.LISTVIEW_DATA_MORE)){
					// Marking the list LOADING first stops repeated scroll stops from requesting
					// the same page twice.
					lv.setTag(AppConfig.LISTVIEW_DATA_LOADING);
					//计算下一页页码
					int currentPage=(list.size()/AppConfig.PAGE_SIZE)+1;
					
					// The page number comes from the item count. Taking PAGE_SIZE as 10 for
					// example, 30 gifts give page 30/10+1 = 4.
					loadData(currentPage);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
	}));
		loadData(1);
	}
	
	/**
	 * Sends protocol 10015 with game id, page index and page size (no channel id, unlike the games
	 * screen); exceptions while building the request are ignored.
	 */
	private void loadData(int pageIndex) {
		try {
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("protocol", 10015);
			map.put("gameid", TelephoneUtils.getGameId(this));
			map.put("pageIndex", pageIndex);
			map.put("pageSize", AppConfig.PAGE_SIZE);
			new DoGetSearchGames().execute(map);
		} catch (Exception e) {

		}
	}
	/**
	 * Notifies the adapter only when there is something to show.
	 */
	private void updateData(){
		if(list!=null&&list.size()>0){
			lv.setVisibility(View.VISIBLE);
			giftAdapter.notifyDataSetChanged();
		}

	}

	/** A page that failed keeps the gifts shown and lets the next scroll to the footer ask again. */
	private void pageFailed() {
		lv.setTag(AppConfig.LISTVIEW_DATA_MORE);
		lvPoi_foot_more.setText(ResourceUtil.getStringId(this, "load_more"));
		lvPoi_foot_progress.setVisibility(View.GONE);
		if (list.size() == 0) {
			lv.setVisibility(View.GONE);
		}
	}
	/**
	 * One instance per request; map is kept so the reply handler can read back the page index it
	 * asked for.
	 */
	class DoGetSearchGames extends AsyncTask<Object, Void, String> {
		private Map<String, Object> map;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first load uses the full-screen loading view; later loads show progress in the
			// footer instead.
			if(list.size()==0){
				lay_loading.setVisibility(View.VISIBLE);
			}else{
				lvPoi_foot_more.setText(ResourceUtil.getStringId(GiftActivity.this, "load_ing"));
				lvPoi_foot_progress.setVisibility(View.VISIBLE);
				layout_checkmore.setVisibility(View.VISIBLE);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			try {
				map = (Map<String, Object>) params[0];
				// Network work runs on a background thread; an exception is printed and the task
				// returns null.
				result = NetManager.HttpPost(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String str) {
			String s = Utils.decode(GiftActivity.this, str);
			lay_loading.setVisibility(View.GONE);
			// A null or empty decoded reply goes through pageFailed, which keeps any gifts already
			// shown.
			if (s == null|| TextUtils.isEmpty(s)) {
				pageFailed();
			} else {
				try {
					JSONObject obj = new JSONObject(s);
					int result = obj.optInt("result");
					String datas = obj.optString("datas");
					// A zero "result" skips parsing and reports that there are no gifts.
					if (result != 0) {
						List<GiftBean> giftBeans = new ArrayList<GiftBean>();
						JSONArray array = new JSONArray(datas);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							GiftBean bean = new GiftBean();
							bean.setName(object.optString("name"));
							bean.setIm_url(object.optString("icon_url"));
							bean.setDetail(object.optString("content"));
							// Each gift keeps name, icon URL, content text and numeric id from its
							// JSON object.
							bean.setId(object.optInt("id"));
							
							giftBeans.add(bean);
						}
						//判断界面是否具有更多显示
						if(giftBeans!=null&&giftBeans.size()==AppConfig.PAGE_SIZE){
							// Exactly PAGE_SIZE items means another page may exist, so the state
							// returns to MORE. Fewer means FULL, and the footer's load-more area
							// is hidden.
							lv.setTag(AppConfig.LISTVIEW_DATA_MORE);
							lvPoi_foot_more.setText(ResourceUtil.getStringId(GiftActivity.this, "load_more"));
							layout_checkmore.setVisibility(View.VISIBLE);
							lv.setVisibility(View.VISIBLE);
						}else{
							lv.setTag(AppConfig.LISTVIEW_DATA_FULL);
							lv.setVisibility(View.VISIBLE);
							lvPoi_foot_more.setText(ResourceUtil.getStringId(GiftActivity.this, "load_full"));
							layout_checkmore.setVisibility(View.GONE);
							
						}
						lvPoi_foot_progress.setVisibility(View.GONE);
						
						if (giftBeans != null&&giftBeans.size()>0) {
							// Replies for page 1 replace the existing gifts rather than adding to
							// them.
							if(Integer.parseInt(map.get("pageIndex").toString())==1){
								list.clear();
							}
							list.addAll(giftBeans);
							updateData();
						}
						lv.setVisibility(View.VISIBLE);
						// An empty list after a successful reply hides the list and shows the
						// no-gift toast.
						if(list!=null&&list.size()==0){
							lv.setVisibility(View.GONE);
							Toast.makeText(GiftActivity.this,"暂时无礼包信息",Toast.LENGTH_LONG).show();
						}
					} else {
						lv.setVisibility(View.GONE);
						Toast.makeText(GiftActivity.this, "暂时无礼包信息", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Unparseable JSON resets paging through pageFailed and shows a data error
					// toast.
					e.printStackTrace();
					pageFailed();
					Toast.makeText(GiftActivity.this, "json数据异常", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
