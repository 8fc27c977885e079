/*
 * encrypt and decrypt are inverses: UTF-8 text to AES output to Base64 without line breaks, and
 * back again. Each call creates its own Cipher, so no cipher state is shared between threads.
 */
package com.telmerel.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具：固定密钥的 AES 加密，密文为 Base64 文本
 */
public class CyptoUtils {
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "19sdk@telmerel#k".getBytes();

	public static String encrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// Returns null on any failure, including null input.
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解密失败时返回 null */
	public static String decrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// Malformed Base64, bad padding or a different key all end in the null return.
			return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
