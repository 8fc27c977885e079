/*
 * Shows a paged list of notices fetched from a server, and opens a tapped notice's url in
 * WebViewActivity. initView wires the views and requests page 1. Scrolling to the footer requests
 * the next page when the list view's tag says more data exists. DoGetSearchGames posts the request
 * map through NetManager, decodes the reply, parses it into NoticeBean items and appends them to
 * the list the adapter reads. The tag holds the paging state (more, loading, full), and the footer
 * text and progress bar follow it.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.telmerel.sdk.Adapter.BoutiqueAdapter;
import com.telmerel.sdk.Adapter.NoticeAdapter;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.NoticeBean;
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

public class NoticeActivity extends Activity {
	private ProgressBar lvPoi_foot_progress;
	private TextView lvPoi_foot_more;
	private ListView lv;
	private View lvPoi_footer;
	private View view;
	private View lay_loading;
	private LinearLayout layout_checkmore;//加载更多
	/**
	 * Shared by the adapter, the click handler and the loader, and its size decides which page is
	 * requested next.
	 */
	private List<NoticeBean> list = new ArrayList<NoticeBean>();//数据获取
    NoticeAdapter noticeAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId(this, "main_gift"), null);
		setContentView(view);
		initView();
	}
	
	
	private void initView() {
		view.findViewById(ResourceUtil.getId(this, "black"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		TextView title = (TextView) view.findViewById(ResourceUtil.getId(
				NoticeActivity.this, "title"));
		title.setText("公告");
		
		lv = (ListView) view.findViewById(ResourceUtil.getId(this,"listView"));

		lv.setAdapter(new BoutiqueAdapter(NoticeActivity.this, null));
		lay_loading = view.findViewById(ResourceUtil.getId(this, "lay_loading"));

		lv = (ListView) view.findViewById(ResourceUtil.getId(this, "listView"));
		lvPoi_footer = getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(this, "listview_footer"), null);
		layout_checkmore = (LinearLayout) lvPoi_footer.findViewById(ResourceUtil.getId(this, "layout_checkmore"));
		lvPoi_foot_more = (TextView) lvPoi_footer.findViewById(ResourceUtil.getId(this, "listview_foot_more"));
		lvPoi_foot_progress = (ProgressBar) lvPoi_footer.findViewById(ResourceUtil.getId(this, "listview_foot_progress"));
		lv.addFooterView(lvPoi_footer);
		noticeAdapter = new NoticeAdapter(NoticeActivity.this, list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// the footer row has no bean behind it
				if (position >= list.size()) {
					return;
				}
				// Positions map straight onto list indexes because the list view has no header
				// rows.
				NoticeBean bean = list.get(position);
				
				Intent intent = new Intent(NoticeActivity.this, WebViewActivity.class);
				intent.putExtra("name", bean.getName());
				intent.putExtra("url", bean.getUrl());
				startActivity(intent);
			}
		});
		lv.setAdapter(noticeAdapter);
		lv.setEnabled(true);
		// Scroll events are passed on to the inner listener, which does the paging.
		lv.setOnScrollListener(new PauseOnScrollListener(BitmapHelp.getBitmapUtils(NoticeActivity.this), false, true,new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The tag is read only once the list holds items, and by then onPostExecute or
                // pageFailed has set it.
                if (list.size() != 0) {
                    boolean scrollEnd = false;
                    try {
                        // The footer is the last visible row only when the list is scrolled to its
                        // bottom, and any exception here leaves scrollEnd false so no page is
                        // requested.
                        if (view.getPositionForView(lvPoi_footer) == view.getLastVisiblePosition())
                            scrollEnd = true;
                    } catch (Exception e) {
                    }
                    int lvDataState = Integer.valueOf(lv.getTag().toString());

                    if (scrollEnd && lvDataState == AppConfig.LISTVIEW_DATA_MORE) {
                        // The state moves to loading before the request starts, so further scroll
                        // events cannot start a second request for the same page.
                        lv.setTag(AppConfig.LISTVIEW_DATA_LOADING);
                        // Integer division gives the next page: with a page size of 10 and 20
                        // items loaded, 20 / 10 + 1 = 3.
                        int pageIndex = list.size() / AppConfig.PAGE_SIZE + 1;
                        loadData(pageIndex);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        }));
		
		// The first page is requested as soon as the views are ready.
		loadData(1);
	}
	
	/**
	 * pageIndex is the page number, starting at 1.
	 */
	private void loadData(int pageIndex) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("protocol", 10016);
			map.put("deviceid", TelephoneUtils.getDeviceId(this));
			map.put("gameid", TelephoneUtils.getGameId(this));
			// The same map object reaches the task, which later reads pageIndex back from it.
			map.put("pageIndex", pageIndex);
			map.put("pageSize", AppConfig.PAGE_SIZE);
           
	        // Each call runs a new task, since an AsyncTask can be executed only once.
	        new DoGetSearchGames().execute(map);
		} catch (Exception e) {
		}
	}
	
	private void updateData() {
		// With no items, the list's visibility and the adapter are left as they are.
		if (list != null && list.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			noticeAdapter.notifyDataSetChanged();
		}

	}

	/** A page that failed keeps the notices shown and lets the next scroll to the footer ask again. */
	private void pageFailed() {
		lv.setTag(AppConfig.LISTVIEW_DATA_MORE);
		lvPoi_foot_more.setText(ResourceUtil.getStringId(this, "load_more"));
		lvPoi_foot_progress.setVisibility(View.GONE);
		if (list.size() == 0) {
			lv.setVisibility(View.GONE);
		}
	}
	
	class DoGetSearchGames extends AsyncTask<Object, Void, String> {
		private Map<String, Object> map;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first load shows the full-screen loading view, and later pages show progress
			// inside the footer instead.
			if (list.size() == 0) {
				lay_loading.setVisibility(View.VISIBLE);
			} else {
				lvPoi_foot_more.setText(ResourceUtil.getStringId(NoticeActivity.this, "load_ing"));
				lvPoi_foot_progress.setVisibility(View.VISIBLE);
				layout_checkmore.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			String content = null;
			try {
				map = (Map<String, Object>) params[0];
				// Any exception here leaves content null, and onPostExecute treats it like an
				// empty reply.
				content = NetManager.HttpPost(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			
			String decode = Utils.decode(NoticeActivity.this, result);
			lay_loading.setVisibility(View.GONE);
			// When the decoded response is null or empty, the loading view is hidden and the page
			// counts as failed.
			if (decode == null || TextUtils.isEmpty(decode)) {
				pageFailed();
				return;
			}
			try {
				JSONObject obj = new JSONObject(decode);
				// A result field that is missing reads as 0, which takes the no-notices branch
				// below.
				int status = obj.optInt("result");
				String jsonValue = obj.optString("datas");
				// A nonzero result is treated as success, and zero hides the list and shows the
				// no-notices toast.
				if (status != 0) {
					List<NoticeBean> noticeBeans = new ArrayList<NoticeBean>();
					NoticeBean bean;
					// A datas value that is not a JSON array throws JSONException, which the catch
					// below turns into a failed page.
					JSONArray jsonA = new JSONArray(jsonValue);
					for (int i = 0; i < jsonA.length(); i++) {
						JSONObject object = (JSONObject) jsonA.get(i);
						bean = new NoticeBean();
						bean.setName(object.optString("name"));
						bean.setUrl(object.optString("url"));
                        bean.setDetail(object.optString("content"));
						noticeBeans.add(bean);
					}
					// A page shorter than PAGE_SIZE is the last one: with a page size of 10, a
					// reply of 7 items sets the full state and hides the footer. A page of exactly
					// 10 keeps the more state, and if the next page then returns 0 items, the list
					// is marked full.
					if (noticeBeans == null
                            || noticeBeans.size() != AppConfig.PAGE_SIZE) {
                        lv.setTag(AppConfig.LISTVIEW_DATA_FULL);
                        // 没有更多数据 隐藏分页
                        lv.setVisibility(View.VISIBLE);
                        lvPoi_foot_more.setText(ResourceUtil.getStringId(NoticeActivity.this, "load_full"));
                        layout_checkmore.setVisibility(View.GONE);
                    } else {
                        lv.setTag(AppConfig.LISTVIEW_DATA_MORE);
                        lvPoi_foot_more.setText(ResourceUtil.getStringId(NoticeActivity.this, "load_more"));

                        layout_checkmore.setVisibility(View.VISIBLE);
                        // 记数数据正常 显示分页
                        lv.setVisibility(View.VISIBLE);
                    }
                    // 无论是否成功都停止footer的加载状态
                    lvPoi_foot_progress.setVisibility(View.GONE);
					
					if (noticeBeans != null && noticeBeans.size() > 0) {
						// Page 1 replaces the list instead of appending to it, so a fresh first
						// load does not duplicate earlier items.
						int pageIndex = Integer.parseInt(map.get("pageIndex").toString());
						if (pageIndex == 1) {
							list.clear();
						}
						list.addAll(noticeBeans);
						updateData();
					}					
					lv.setVisibility(View.VISIBLE);
					// If the list is still empty after merging, the list view is hidden and the
					// user is told there are no notices.
					if(list!=null && list.size()==0){
						lv.setVisibility(View.GONE);
						Toast.makeText(NoticeActivity.this, "暂时无公告信息", Toast.LENGTH_LONG).show();
					}
				} else {
					lv.setVisibility(View.GONE);
					Toast.makeText(NoticeActivity.this, "暂时无公告信息", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Bad JSON counts as a failed page, so the next scroll to the footer tries the
				// same page again.
				pageFailed();
				Toast.makeText(NoticeActivity.this, "json数据异常", Toast.LENGTH_LONG).show();
			}

		}
	}
	
}
