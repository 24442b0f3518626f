// Stand-in for the local push library's plain packet codec (missing from the tree): no cipher, the key is
// ignored; both directions copy the data from offset. toBytes reads the Base64 text GCM carries.
package com.tordedor.localpush;

import android.util.Base64;

import java.util.Arrays;

public class PlainPacketCodec implements ByteCodec {

	public void setKey(byte[] key) {
	}

	public byte[] encrypt(byte[] data, int offset) {
		return Arrays.copyOfRange(data, offset, data.length);
	}

	public byte[] decrypt(byte[] data, int offset) {
		return Arrays.copyOfRange(data, offset, data.length);
	}

	public byte[] toBytes(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
