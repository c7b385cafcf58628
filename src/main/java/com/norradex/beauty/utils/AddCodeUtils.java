/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.norradex.beauty.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * AppSign校验位: 按键排好序的 key=value&... 串的 MD5 (十六进制小写)
 */
public class AddCodeUtils {

	public static String addCode(String app_sign) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(app_sign.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff lifts the signed byte into 0..255, so %02x always writes two digits: -1
				// gives ff and 5 gives 05.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
