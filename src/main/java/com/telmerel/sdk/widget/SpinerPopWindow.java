/*
 * A focusable drop-down list of strings, sized to wrap its content on a white background.
 * refreshData passes the list and the selected index to the adapter. A tap on a row dismisses the
 * popup, then passes the row's position to the listener set with setItemListener, when one is set.
 */
package com.telmerel.sdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telmerel.sdk.Adapter.AbstractSpinerAdapter;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.List;

/**
 * 下拉选择弹窗：点选一行后关闭并回报位置
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private AbstractSpinerAdapter adapter;
	private AbstractSpinerAdapter.IOnItemSelectListener itemListener;

	/**
	 * @param isAccount 是否为账号列表（两种列表的外观与用法相同）
	 */
	public SpinerPopWindow(Context context, boolean isAccount) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "spiner_window_layout"), null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		ListView listView = (ListView) view.findViewById(ResourceUtil.getId(context, "listview"));
		// The adapter class is abstract, so an empty anonymous subclass is what makes it
		// instantiable here.
		adapter = new AbstractSpinerAdapter(context) {
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		itemListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		adapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissing before the callback means the listener already sees the popup closed.
		dismiss();
		if (itemListener != null) {
			itemListener.onItemClick(position);
		}
	}
}
