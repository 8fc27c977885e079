/*
 * Base activity for a tabbed screen: a row of title TextViews above a ViewPager. Once the subclass
 * has finished onCreate, onPostCreate asks it to fill the tab list. It then builds one equal-width
 * title per tab and backs the pager with fragments instantiated from each tab's class. Tapping a
 * title moves the pager, and page changes recolor the titles.
 */
package com.telmerel.sdk.fragment.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerel.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题栏的分页界面：子类用 supplyTabs 提供各页，返回值为先显示的页的 id
 */
public abstract class AccountFragmentActivity extends FragmentActivity {
	private List<TabInfo> tabs = new ArrayList<TabInfo>();
	private LinearLayout indicator;
	private ViewPager pager;

	public static class TabInfo {
		int id;
		String name;
		/**
		 * Created by class name through Fragment.instantiate, so the class needs a public
		 * no-argument constructor.
		 */
		Class<?> fragment;

		public TabInfo(int id, String name, Class<?> fragment) {
			this.id = id;
			this.name = name;
			this.fragment = fragment;
		}
	}

	protected abstract int supplyTabs(List<TabInfo> tabList);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "titled_fragment_tab_activity"));
	}

	/** 子类的 onCreate 之后再建各页，子类从 intent 读到的页 id 才有效 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		int current = supplyTabs(tabs);
		indicator = (LinearLayout) findViewById(ResourceUtil.getId(this, "pagerindicator"));
		pager = (ViewPager) findViewById(ResourceUtil.getId(this, "pager"));
		// Finds the index whose id matches current but stops at the last tab, so an unknown id
		// selects the last one: ids 3, 5, 7 give index 1 for current 5 and index 2 for current 9.
		int first = 0;
		while (first < tabs.size() - 1 && tabs.get(first).id != current) {
			first++;
		}
		for (int i = 0; i < tabs.size(); i++) {
			final int index = i;
			TextView title = new TextView(this);
			title.setText(tabs.get(i).name);
			title.setPadding(20, 20, 20, 20);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 makes all titles share the row equally.
			indicator.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter keeps the fragments it creates, so this runs once per
				// position while those fragments are retained.
				return Fragment.instantiate(AccountFragmentActivity.this, tabs.get(position).fragment.getName());
			}

			@Override
			public int getCount() {
				return tabs.size();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		pager.setCurrentItem(first);
		// Called directly so the initial highlight does not depend on a page-change event for the
		// first page.
		select(first);
	}

	/** 当前页的标题高亮 */
	private void select(int position) {
		// Assumes every child of the indicator is a title added in onPostCreate, in tab order.
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((TextView) indicator.getChildAt(i)).setTextColor(i == position ? Color.rgb(0xff, 0x66, 0x00) : Color.DKGRAY);
		}
	}
}
