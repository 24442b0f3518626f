/*
 * Stand-in for com.melnorel.deviceauth.woorimembers.SeedCipher, the device-auth SDK's SEED cipher
 * (KtbUtils.getEncSum). SEED itself is BouncyCastle's SEEDEngine, here in ECB with PKCS#7 padding
 * over the UTF-8 bytes. The key is used as SEED's 16-byte key, cut or padded with zero bytes, so
 * the blank key its caller passes still works.
 */
package com.melnorel.deviceauth.woorimembers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class SeedCipher {
	public byte[] encrypt(String plain, byte[] key) {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine());
		cipher.init(true, new KeyParameter(Arrays.copyOf(key, 16)));
		byte[] in = plain.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int length = cipher.processBytes(in, 0, in.length, out, 0);
		try {
			length += cipher.doFinal(out, length);
		} catch (InvalidCipherTextException e) {
			throw new IllegalStateException(e);
		}
		return Arrays.copyOf(out, length);
	}
}
