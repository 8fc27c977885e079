/*
 * Shared helpers for the request path and local settings. getData and decode are the two ends of
 * the encrypted exchange used by NetManager and PayInfoAsyncTask. The floating-icon switch lives
 * in a private SharedPreferences file. The class also holds input format checks and signature MD5
 * helpers.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Toast;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
	private static final String SETTING = "sdk_setting";
	private static final String FLOAT_OPEN = "float_open";

	/** 请求参数：JSON 文本加密后再做 URL 编码 */
	public static String getData(Map<String, Object> map) {
		try {
			// Base64 output contains +, / and =, which a form body would alter, so it is
			// URL-encoded; a null from encrypt makes encode throw, and the empty string is
			// returned.
			return URLEncoder.encode(CyptoUtils.encrypt(new JSONObject(map).toString()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 解密应答；没有应答时提示网络异常并返回 null */
	public static String decode(Context context, String result) {
		if (result == null || result.length() == 0) {
			// The toast needs a thread with a Looper, such as onPostExecute on the main thread.
			toast(context, "网络异常，请稍后再试");
			return null;
		}
		// A decryption failure returns null without a toast.
		return CyptoUtils.decrypt(result);
	}

	/** 账号：6-16位的字母或数字 */
	public static boolean CheckAccount(String account) {
		// ASCII letters and digits only, 6 to 16 characters: "abc123" passes, while "abc12" or
		// anything with an underscore fails.
		return account != null && account.matches("[A-Za-z0-9]{6,16}");
	}

	/** 密码：6-16位的字母或数字 */
	public static boolean CheckPwd(String pwd) {
		return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 悬浮图标是否开启，默认开启 */
	public static boolean isOpen(Context context) {
		// True when the flag has never been set.
		return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(FLOAT_OPEN, true);
	}

	public static void setOpen(Context context, boolean open) {
		// commit writes synchronously, so a later isOpen sees the new value.
		context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().putBoolean(FLOAT_OPEN, open).commit();
	}

	/** 应用签名证书的 MD5（十六进制） */
	@SuppressWarnings("deprecation")
	public static String getMD5(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			// Only the first signer is used.
			return getMD5(signatures[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 签名证书的 MD5（十六进制） */
	public static String getMD5(Signature signature) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff avoids sign extension, so byte -1 becomes "ff"; each byte
				// gives two lowercase hex digits, 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
