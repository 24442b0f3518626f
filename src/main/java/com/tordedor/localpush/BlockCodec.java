/*
 * Encrypts or decrypts length bytes of data, starting at offset.
 */
package com.tordedor.localpush;

public abstract interface BlockCodec
{
  public abstract byte[] encryptBlock(byte[] data, int offset, int length);

  public abstract byte[] decryptBlock(byte[] data, int offset, int length);
}
