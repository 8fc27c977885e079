/*
 * Binds notice entries to rows that show a name and a detail line, and has no click handling. Row
 * views are reused through a ViewHolder kept in the view's tag, and the layout and ids are looked
 * up by name through ResourceUtil.
 */
package com.telmerel.sdk.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerel.sdk.bean.NoticeBean;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.List;

/**
 * 公告
 * 
 */
public class NoticeAdapter extends BaseAdapter {

	/**
	 * Notices to show; when null, the list reports zero rows.
	 */
	private List<NoticeBean> ls;
	private Context context;

	public NoticeAdapter(Context context, List<NoticeBean> ls) {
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
		// Only a new row is inflated and searched for its text views; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "notice_list_item"), null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_name"));
			holder.tv_desc = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_desc"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoticeBean bean = ls.get(position);
		holder.tv_name.setText(bean.getName());
		holder.tv_desc.setText(bean.getDetail());
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_name;
		public TextView tv_desc;
	}

}
