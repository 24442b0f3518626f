// Stand-in for the secure-keypad SDK's cipher (missing from the tree): SEED (BouncyCastle SEEDEngine, ECB,
// zero padding) under the caller's key. decrypt(cipherHex, out) decrypts the hex cipher text that
// TransKeyController gives (getCipherData(), mTK_cipherData) into out, one byte per typed character.
package com.quarira.transkey;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class TransKeyCipher {
    private byte[] key;

    public TransKeyCipher(String algorithm) {
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    /** Encrypts plain (zero-padded to whole 16-byte blocks) and gives the cipher text as lowercase hex. */
    String encrypt(byte[] plain) {
        byte[] data = new byte[Math.max(16, (plain.length + 15) / 16 * 16)];
        System.arraycopy(plain, 0, data, 0, plain.length);
        byte[] out = run(true, data);
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public boolean decrypt(String cipherHex, byte[] out) {
        if (cipherHex == null || cipherHex.length() % 32 != 0) {
            return false;
        }
        byte[] data = new byte[cipherHex.length() / 2];
        for (int n = 0; n < data.length; n++) {
            data[n] = (byte) Integer.parseInt(cipherHex.substring(2 * n, 2 * n + 2), 16);
        }
        byte[] plain = run(false, data);
        System.arraycopy(plain, 0, out, 0, Math.min(out.length, plain.length));
        return true;
    }

    private byte[] run(boolean encrypt, byte[] data) {
        BlockCipher engine = new SEEDEngine();
        engine.init(encrypt, new KeyParameter(key16()));
        byte[] out = new byte[data.length];
        for (int off = 0; off < data.length; off += 16) {
            engine.processBlock(data, off, out, off);
        }
        return out;
    }

    /** SEED takes a 16-byte key: a shorter or missing key (a blank the caller passes) is zero-filled. */
    private byte[] key16() {
        byte[] k = new byte[16];
        if (key != null) {
            System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
        }
        return k;
    }
}
