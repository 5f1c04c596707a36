package com.ixvatra.xiaoyouauthpaysdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the "data" field sent to and read from the SDK server, as Base64
 * text. The key is the UTF-8 bytes of the given text. Either call answers "" when it fails.
 */
public class CryptAES {

	public static String AES_Encrypt(String sKey, String sText) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(cipher.doFinal(sText.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String AES_Decrypt(String sKey, String sText) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sKey.getBytes("UTF-8"), "AES"));
			return new String(cipher.doFinal(Base64.decode(sText, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
