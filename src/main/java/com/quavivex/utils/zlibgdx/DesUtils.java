package com.quavivex.utils.zlibgdx;

import com.quavivex.exception.ZybRuntimeException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The save data's encoding: DES (ECB, PKCS5 padding) with the game's key, then Base64. The same
 * input always gives the same output, so encoded field names can serve as preference keys.
 */
public class DesUtils {
	private static final byte[] KEY = "qvGaSave".getBytes(StandardCharsets.US_ASCII);

	public static String encrypt(String text) {
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(bytes);
		} catch (Exception e) {
			throw new ZybRuntimeException("encrypt failed: " + e);
		}
	}

	public static String decrypt(String text) {
		try {
			byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new ZybRuntimeException("decrypt failed: " + e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
		return cipher;
	}
}
