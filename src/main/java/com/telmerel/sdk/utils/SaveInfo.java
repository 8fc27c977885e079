/*
 * Persists one encrypted account string in two places and reads it back. saveInfo encrypts with
 * CyptoUtils, stores the result under "data" in the "info" preferences and also writes it to a
 * fixed file on external storage. getInfo prefers the preferences copy and falls back to the file
 * when that copy is missing or empty, then decrypts whichever it found. File errors are printed
 * and swallowed, so callers only ever see a null value, never an exception.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 首先存储到sp中，同时存储到文件，用于防止软件卸载后sp中的信息消失
 */
public class SaveInfo {
	/**加密存储信息*/
	public static void saveInfo(Context context, String account) {
		//加密
		String encrypt = CyptoUtils.encrypt(account);
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("data", encrypt);
		edit.commit();
		// The file receives the already-encrypted text; the write is skipped when external storage
		// is not mounted.
		saveInfo2File(encrypt);
	}
	/**读取信息，sp中没有时从文件读取*/
	public static String getInfo(Context context) {
		String accString = null;
		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		String data = sp.getString("data", null);
		// An empty stored string is treated like a missing one, so the file copy is tried.
		if (data == null || TextUtils.isEmpty(data)) {
			data = readInfofromFile();
			// readInfofromFile returns null when storage is unmounted, the file is absent or
			// reading fails, and getInfo then returns null.
			if (data != null) {
				accString = CyptoUtils.decrypt(data);
			}
		} else {
			accString = CyptoUtils.decrypt(data);
		}
		return accString;
	}
	
	public static void saveInfo2File(String info) {

		try {
			String fileName = "19.xxx";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				// The full path is the external storage root followed by
				// "/com/telmerel/sdk/19.xxx"; readInfofromFile builds the same path.
				String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ "com/telmerel/sdk";
				File updateFile = new File(savePath);
				if (!updateFile.exists()) {
					// If the directories cannot be made, the stream constructor below throws and
					// the catch block handles it.
					updateFile.mkdirs();
				}
				String path = updateFile + "/" + fileName;
				// Opening without append truncates the file, so only the latest value is kept.
				FileOutputStream fos = new FileOutputStream(path);
				try {
					// Encodes with the platform default charset; readInfofromFile decodes with the
					// same default, so the round trip holds on one device.
					fos.write(info.getBytes());
				} finally {
					fos.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String readInfofromFile() {
		try {
			String fileName = "19.xxx";
			String savePath = null;
			String path = null;
			String content = null;
			File file = null;
			FileInputStream fileInputStream = null;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
						+ "com/telmerel/sdk";
				path = savePath + "/" + fileName;
				file = new File(path);
				// Throws when the file does not exist, which the catch below turns into null.
				fileInputStream = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				try {
					while ((len = fileInputStream.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
				} finally {
					fileInputStream.close();
				}
				baos.close();
				// The whole file is read into memory before decoding.
				content = new String(baos.toByteArray());
				return content;

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
}
