package com.tordedor.localpush;

public class AnsiX923Padding implements BlockCodec{

	private final byte paddingByte;
	private String m__strlgorithmName = "ANSI-X.923-Padding";

	public AnsiX923Padding() {
		this.paddingByte = 0;
	}

	@Override
	public byte[] encryptBlock(byte[] e, int offset, int blocksize) {
	
	
		byte[] ret = e;
	
		int remaining = (e.length - offset) % blocksize;
		// Block-sized data that would read as padding gets a full block of it
		if (remaining != 0 || decryptBlock(e, offset, blocksize).length < e.length) {
			ret = new byte[e.length + (blocksize - remaining)];
			
			System.arraycopy(e, 0, ret, 0, e.length);
			for (int i = 0; i < (blocksize - remaining); i++) {
				ret[e.length + i] = paddingByte;
			}
	
			// ANSI X9.23
			ret[ret.length-1] = (byte) (blocksize - remaining);
		}
	
		return ret;
	
	}
	
	@Override
	public byte[] decryptBlock(byte[] e, int offset, int blocksize) {
	    try{
			byte[] ret = e;
			byte lastByte = e[e.length - 1];

			int paddingBytes = 0;
			if (lastByte > 0 && lastByte <= blocksize) {
				paddingBytes = lastByte;
	
				boolean padding = true;
				for (int i = 2; i < (paddingBytes-1)+2; i++) {
					if (e[e.length - i] != 0) {
						padding = false;
						break;
					}
				}
	
				if (padding) {
					ret = new byte[e.length - paddingBytes];
					System.arraycopy(e, 0, ret, 0, ret.length);
				}
			}
	
			return ret;
	    }catch(Exception e2)
	    {
	    	
	    }
	    return e;
	}
}
