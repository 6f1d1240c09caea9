/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding, using a 16-character key, and returns
 * the result as Base64 text.
 */
package com.ixbero.xiuyixiu.tools;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {

	public static String Encrypt(String sSrc, String sKey) throws Exception {
		String Base=null;
		// A null key, or a key whose length is not 16 characters, only prints a message and
		// returns null; nothing is thrown.
		if (sKey == null) {
			System.out.print("Key为空null");
		} else if (sKey.length() != 16) {
			System.out.print("Key长度不是16位");
		}else{
			byte[] raw = sKey.getBytes("utf-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// "算法/模式/补码方式"
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
			
			// Base64.DEFAULT inserts line breaks, so callers may need to trim or strip them.
			Base=android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
		}

		return Base;

	}

}
