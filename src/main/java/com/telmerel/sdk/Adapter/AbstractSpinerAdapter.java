/*
 * List adapter over a private copy of strings, where each row is a TextView inflated from a layout
 * found by name. refreshData replaces the copy and notifies the attached view; positions double as
 * item ids.
 */
package com.telmerel.sdk.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerel.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表的适配器
 */
public abstract class AbstractSpinerAdapter extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private Context context;
	private List<String> list = new ArrayList<String>();

	public AbstractSpinerAdapter(Context context) {
		this.context = context;
	}

	public void refreshData(List<String> list, int selIndex) {
		// The list is copied, so later changes by the caller are not shown until refreshData is
		// called again.
		this.list = new ArrayList<String>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled view is offered; reused views just get new text. A
			// missing layout or id name resolves to 0 through ResourceUtil.
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "spiner_item_layout"), null);
		}
		((TextView) convertView.findViewById(ResourceUtil.getId(context, "textView"))).setText(list.get(position));
		return convertView;
	}
}
