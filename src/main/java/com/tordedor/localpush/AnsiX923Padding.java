/*
 * Applies and removes ANSI X9.23 padding: zero bytes followed by a final byte holding the pad
 * length. encryptBlock uses decryptBlock to test whether aligned input already looks padded.
 */
package com.tordedor.localpush;

public class AnsiX923Padding implements BlockCodec{

	private final byte paddingByte;
	private String algorithmName = "ANSI-X.923-Padding";

	public AnsiX923Padding() {
		this.paddingByte = 0;
	}

	@Override
	public byte[] encryptBlock(byte[] data, int offset, int blocksize) {
	
	
		byte[] ret = data;
	
		// Only bytes after offset count toward alignment, while the copy starts at index 0. For
		// example, 13 bytes with offset 0 and blocksize 8 give remaining 5 and a 16-byte result
		// ending 0, 0, 3.
		int remaining = (data.length - offset) % blocksize;
		// Block-sized data that would read as padding gets a full block of it
		if (remaining != 0 || decryptBlock(data, offset, blocksize).length < data.length) {
			ret = new byte[data.length + (blocksize - remaining)];
			
			System.arraycopy(data, 0, ret, 0, data.length);
			for (int i = 0; i < (blocksize - remaining); i++) {
				ret[data.length + i] = paddingByte;
			}
	
			// ANSI X9.23
			ret[ret.length-1] = (byte) (blocksize - remaining);
		}
	
		return ret;
	
	}
	
	@Override
	public byte[] decryptBlock(byte[] data, int offset, int blocksize) {
	    try{
			byte[] ret = data;
			byte lastByte = data[data.length - 1];

			int paddingBytes = 0;
			// A count outside 1 to blocksize, or a nonzero byte among the count-1 bytes before the
			// last, leaves data unchanged; offset is not used here.
			if (lastByte > 0 && lastByte <= blocksize) {
				paddingBytes = lastByte;
	
				boolean padding = true;
				for (int i = 2; i < (paddingBytes-1)+2; i++) {
					if (data[data.length - i] != 0) {
						padding = false;
						break;
					}
				}
	
				if (padding) {
					ret = new byte[data.length - paddingBytes];
					System.arraycopy(data, 0, ret, 0, ret.length);
				}
			}
	
			return ret;
	    }catch(Exception e)
	    {
	    	
	    }
	    // Any exception, such as indexing an empty array, also returns data unchanged.
	    return data;
	}
}
