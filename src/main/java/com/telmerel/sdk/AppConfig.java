/*
 * Keeps process-wide static settings and state that the other classes read and write directly,
 * such as the login-dialog flag, the page size, the list-loading states, the payment methods
 * string and the current user.
 */
package com.telmerel.sdk;

import com.telmerel.sdk.bean.User;

public class AppConfig {

	public static boolean display = false;
	/**
	 * Manager.init sets this to true and Manager.login clears it after showing the auto-login
	 * dialog once.
	 */
	public static boolean isFirst = true; // 判断是否是自动登录窗口
	public static int PAGE_SIZE = 10;// 默认分页大小

	public static String payways = "alipay,upmp,kqxyk,yeepaympay,tenpay,19youcoin,bindcoin";

	public static final boolean isDebug = false;// 调试模式开关

	public static final int LISTVIEW_DATA_MORE = 1;
	public static final int LISTVIEW_DATA_LOADING = 2;
	public static final int LISTVIEW_DATA_FULL = 3;
	public static final int LISTVIEW_DATA_EMPTY = 4;

	public static final int logLeve1 = 2;
	public static final int logLeve2 = 3;
	public static final int logLeve3 = 4;
	public static final int logLeve4 = 5;
	public static final int logLeve5 = 6;
	public static final int logLeve6 = 7;

	public static void setPayways(String ways) {
		payways = ways;
	}

	public static String getPayways() {
		return payways;
	}

	/**
	 * The logged-in user; null means logged out, and Manager.init resets it to null.
	 */
	public static User user;

	public static void setUser(User res) {
		user = res;
	}

	public static User getUser() {
		return user;
	}

}
