/*
 * Keyed codec: call setKey first, then encrypt or decrypt from an offset; toBytes turns text into
 * input.
 */
package com.tordedor.localpush;

public abstract interface ByteCodec
{
  public abstract void setKey(byte[] key);

  public abstract byte[] decrypt(byte[] data, int offset);

  public abstract byte[] encrypt(byte[] data, int offset);

  public abstract byte[] toBytes(String text);
}
