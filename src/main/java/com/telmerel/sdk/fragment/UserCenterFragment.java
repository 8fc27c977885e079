/*
 * Shows the current account's login name and system name, read once from AppConfig when the view
 * is built. With no user it shows the not-logged-in text and an empty system name. The view is not
 * refreshed if the user changes later.
 */
package com.telmerel.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.utils.ResourceUtil;

/**
 * 用户中心：当前登录的账号
 */
public class UserCenterFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtil.getLayoutId(mContext, "fragment_user_center"), container, false);
		User user = AppConfig.getUser();
		((TextView) view.findViewById(ResourceUtil.getId(mContext, "loginname")))
				.setText(user == null ? "未登录" : user.getLoginname());
		((TextView) view.findViewById(ResourceUtil.getId(mContext, "systemname")))
				.setText(user == null ? "" : user.getSystemname());
		return view;
	}
}
