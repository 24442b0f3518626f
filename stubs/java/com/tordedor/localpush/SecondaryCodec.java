// Stand-in for the local push library's secondary codec (missing from the tree). As its callers use it,
// encrypt() encodes (AnsiX923Padding to 16-byte blocks, then XOR with the key) and decrypt() decodes
// (XOR, then strip the padding); the two are exact inverses. The callers pass an empty key (a hidden
// value): it is used as given, and an empty key leaves the bytes as they are. toBytes reads Base64 text.
package com.tordedor.localpush;

import android.util.Base64;

import java.util.Arrays;

public class SecondaryCodec implements ByteCodec {
	private static final int BLOCK_SIZE = 16;
	private final BlockCodec padding = new AnsiX923Padding();
	private byte[] key = new byte[0];

	public void setKey(byte[] key) {
		this.key = key;
	}

	public byte[] encrypt(byte[] data, int offset) {
		return xor(padding.encryptBlock(Arrays.copyOfRange(data, offset, data.length), 0, BLOCK_SIZE));
	}

	public byte[] decrypt(byte[] data, int offset) {
		return padding.decryptBlock(xor(Arrays.copyOfRange(data, offset, data.length)), 0, BLOCK_SIZE);
	}

	public byte[] toBytes(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	private byte[] xor(byte[] data) {
		for (int i = 0; key.length > 0 && i < data.length; i++) {
			data[i] ^= key[i % key.length];
		}
		return data;
	}
}
