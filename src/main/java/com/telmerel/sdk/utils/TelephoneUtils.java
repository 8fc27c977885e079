/*
 * Device, network and app facts that are sent with requests. Every text getter returns an empty
 * string rather than null: null values pass through text(), and exceptions such as a missing
 * permission are caught. Game, channel and package ids come from the app's manifest meta-data.
 */
package com.telmerel.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备与应用信息；设备拒绝时返回空文本
 */
public class TelephoneUtils {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 设备号：IMEI，取不到时用 ANDROID_ID */
	public static String getDeviceId(Context context) {
		String id = getIMEI(context);
		// getIMEI never returns null, so checking the length is enough; if ANDROID_ID is also
		// null, the result is an empty id.
		if (id.length() == 0) {
			id = text(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		return id;
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			// Without the phone-state permission, the SecurityException ends here as an empty
			// string.
			return text(telephony(context).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return text(telephony(context).getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return text(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMachineName() {
		return text(Build.MODEL);
	}

	@SuppressWarnings("deprecation")
	public static String getNetWorkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network gives an empty string; otherwise the result is a type name such as
			// WIFI or MOBILE.
			return info == null ? "" : text(info.getTypeName());
		} catch (Exception e) {
			return "";
		}
	}

	public static int getScreenWidth(Context context) {
		// Pixels in the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 本机 IPv4 地址 */
	public static String getPhoneIp() {
		try {
			// Returns the first non-loopback 4-byte (IPv4) address in interface enumeration order,
			// skipping IPv6 addresses; empty if there is none or on error.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 当前版本号 versionCode */
	public static int getCurrentVersion(Context context) {
		try {
			// Returns 0 if the package cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getGameId(Context context) {
		return getMetaData(context, "GAME_ID");
	}

	public static String getChannelId(Context context) {
		return getMetaData(context, "CHANNEL_ID");
	}

	public static String getPackageid(Context context) {
		return getMetaData(context, "PACKAGE_ID");
	}

	private static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// Android stores numeric meta-data as Integer, and String.valueOf turns it into text,
			// so a value of 1001 becomes "1001". A missing bundle or key gives an empty string.
			return metaData == null || metaData.get(key) == null ? "" : String.valueOf(metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 手机号：1开头的11位数字 */
	public static boolean rulesPhone(String phone) {
		// matches requires the whole string to fit, so only exactly 11 digits starting with 1
		// pass: "12345678901" passes, while a 10-digit value or one starting with 0 fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 服务是否正在运行 */
	@SuppressWarnings("deprecation")
	public static boolean queryService(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares full class names, so callers must pass the fully qualified name.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
