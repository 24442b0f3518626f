/*
 * Process-wide singleton for AES text encryption. setKey must run before encrypt or decrypt; until
 * then key is null, and cipher.init throws. Each output carries its own IV, so decrypt needs only
 * the key and the text.
 */
package com.cyritro.smart.wwms.common.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text cipher shared with the web pages: AES/CBC/PKCS5Padding with the first 16 bytes of the
 * SHA-256 of the key text as key; the output is Base64 (no wrap) of a random 16-byte IV followed by
 * the cipher text, so it can sit inside a JavaScript '...' literal.
 */
public class StringCipher {
	private static StringCipher instance;

	private SecretKeySpec key;

	public static synchronized StringCipher getInstance() {
		if (instance == null) {
			instance = new StringCipher();
		}
		return instance;
	}

	public void setKey(String keyText) {
		try {
			// The key text is hashed as UTF-8; a null keyText throws inside the try and surfaces
			// as IllegalStateException.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
			// Only the first 16 of the 32 hash bytes are used, which gives an AES-128 key.
			key = new SecretKeySpec(hash, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) throws Exception {
		byte[] iv = new byte[16];
		// A new random IV on each call makes two encryptions of the same text differ.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(text.getBytes("UTF-8"));
		// Layout is IV then cipher text: a 5-byte text pads to 16 bytes, so out is 32 bytes and
		// the Base64 string is 44 characters.
		byte[] out = new byte[16 + body.length];
		System.arraycopy(iv, 0, out, 0, 16);
		System.arraycopy(body, 0, out, 16, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The first 16 decoded bytes are taken as the IV; input shorter than 16 bytes throws here.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
		// Everything after the IV is decrypted; a wrong key or damaged text usually fails the
		// padding check and throws.
		return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
	}
}
