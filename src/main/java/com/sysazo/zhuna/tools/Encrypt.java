/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.sysazo.zhuna.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密业务
 */
public class Encrypt {
	@SuppressWarnings("unused")
	public static String encrypt(String p) throws NoSuchAlgorithmException {

		/**
		 * 使用MD5算法加密
		 */
		MessageDigest m = MessageDigest.getInstance("MD5");
		m.update(p.getBytes());
		byte[] info = m.digest();
		StringBuffer encryptedInfo = new StringBuffer("");
		int temp = 0;
		/**
		 * 将散列值的每个字节转换成两位16进制数
		 */
		for (int offset = 0; offset < info.length; offset++) {
			temp = info[offset];
			// Signed bytes are shifted into 0–255 and padded to two digits, e.g. -1 becomes "ff"
			// and 10 becomes "0a".
			if (temp < 0)
				temp += 256;
			if (temp < 16)
				encryptedInfo.append("0");
			encryptedInfo.append(Integer.toHexString(temp));
		}
		return encryptedInfo.toString();
	}
}
