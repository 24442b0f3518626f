/*
 * Encodes bytes as text, four characters per three bytes with padding, and decodes that text back.
 * encode packs each three bytes into four 6-bit indexes looked up through sextetToChar. decode
 * maps each character to a 6-bit value by its character range and handles the last quartet apart,
 * because it may hold padding.
 */
package dorlato.codeguard.util;

public class Base64Codec {
	/**
	 * Indexed by a 6-bit value and read only through sextetToChar.
	 */
	private static byte[] alphabet = {
		/* 0 - 7 */0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
		/* 8 - 15 */0x49, 0x4a, 0x4b, 0x4c, 0x4d, 0x4e, 0x4f, 0x50,
		/* 16 - 23 */0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58,
		/* 24 - 31 */0x59, 0x5a, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66,
		/* 32 - 39 */0x67, 0x68, 0x69, 0x6a, 0x6b, 0x6c, 0x6d, 0x6e,
		/* 40 - 47 */0x6f, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76,
		/* 48 - 55 */0x77, 0x78, 0x79, 0x7a, 0x30, 0x31, 0x32, 0x33,
		/* 56 - 63 */0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x2b, 0x2f};

	/**
	 * b must be 0..63 or the lookup throws; every caller masks its value to six bits.
	 */
	public static byte sextetToChar(byte b) {
		return alphabet[b];
	}

	public static String encode(byte[] input) {
		String encodedStr;

		if (input == null)
			encodedStr = null;
		else if (input.length == 0)
			encodedStr = "";
		else {
			int totalBytes = input.length, i, q1;
			byte[] encoded;
			// Null gives null and empty gives "". Output has four bytes per started group of
			// three: 5 bytes leave remainder 2, so the size is (5/3+1)*4 = 8.
			int remainder = totalBytes % 3;
			if (remainder != 0)
				encoded = new byte[(totalBytes / 3 + 1) * 4];
			else
				encoded = new byte[totalBytes / 3 * 4];

			i = 0;
			q1 = 0;
			if (totalBytes >= 3) {
				// Runs while three bytes remain from i. For 5 bytes it runs once and leaves i = 3
				// for the tail.
				for (; i <= totalBytes - 1 - 2; i = i + 3) {
					// Signed bytes widen with sign extension, so each mask keeps only the wanted
					// bits.
					encoded[q1++] = sextetToChar((byte) ((input[i] >>> 2) & 0x3f));
					encoded[q1++] = sextetToChar((byte) ((input[i] << 4 & 0x30) | ((input[i + 1] >>> 4) & 0x0f)));
					encoded[q1++] = sextetToChar((byte) ((input[i + 1] << 2 & 0x3c) | ((input[i + 2] >>> 6) & 0x03)));
					encoded[q1++] = sextetToChar((byte) (input[i + 2] & 0x3f));
				}
			}
			// One leftover byte fills two indexes followed by two pad bytes. Two leftover bytes
			// fill three indexes followed by one pad byte.
			switch (remainder) {
				case 1 :
					encoded[q1++] = sextetToChar((byte) ((input[i] >>> 2) & 0x3f));
					encoded[q1++] = sextetToChar((byte) (input[i] << 4 & 0x30));
					encoded[q1++] = (byte) 0x3d;
					encoded[q1++] = (byte) 0x3d;
					break;
				case 2 :
					encoded[q1++] = sextetToChar((byte) ((input[i] >>> 2) & 0x3f));
					encoded[q1++] = sextetToChar((byte) ((input[i] << 4 & 0x30) | ((input[i + 1] >>> 4) & 0x0f)));
					// ++i moves to the second leftover byte.
					encoded[q1++] = sextetToChar((byte) (input[++i] << 2 & 0x3c));
					encoded[q1++] = (byte) 0x3d;
			}
			encodedStr = new String(encoded);
		}
		return encodedStr;
	}

	public static byte[] decode(String encodedStr) {
		byte[] bytes_encoded = encodedStr.getBytes();
		int encodedLen = bytes_encoded.length;
		int pad = 0;
		byte[] decoded;

		// Returns null for empty input or a length that is not a multiple of 4.
		if (encodedLen == 0 || encodedLen % 4 != 0)
			return null;

		decoded = new byte[(encodedLen / 4) * 3];

		// One or two trailing '=' shrink the output by that many bytes: 8 characters ending in two
		// pads give 6 - 2 = 4 bytes.
		if (bytes_encoded[encodedLen - 1] == '=')
			if (bytes_encoded[encodedLen - 2] == '=') {
				decoded = new byte[(decoded.length - 2)];
				pad = 2;
			} else {
				decoded = new byte[(decoded.length - 1)];
				pad = 1;
			}
		int bitBuffer = 0;
		int bitCount = 0;
		int q1 = 0;
		int qtetCount = 0;
		int i = 0;
		// Decodes every quartet except the last. Each character shifts in six bits and any other
		// character adds six zero bits, so four characters fill 24 bits, which are then split into
		// three bytes.
		for (; i < encodedLen - 4; i++) {
			if (bytes_encoded[i] == '+')
				bitBuffer = (bitBuffer << 6) | 0x3e;
			else if (bytes_encoded[i] == '/')
				bitBuffer = (bitBuffer << 6) | 0x3f;
			else if (isDigit(bytes_encoded[i]))
				bitBuffer = (bitBuffer << 6) | (bytes_encoded[i] + 52 - '0');
			else if (isUpperCase(bytes_encoded[i]))
				bitBuffer = (bitBuffer << 6) | (bytes_encoded[i] - 'A');
			else if (isLowerCase(bytes_encoded[i]))
				bitBuffer = (bitBuffer << 6) | (bytes_encoded[i] + 26 - 'a');
			else
				bitBuffer <<= 6;
			if (++qtetCount >= 4) {
				decoded[q1++] = (byte) ((bitBuffer & 0x00ff0000) >>> 16);
				decoded[q1++] = (byte) ((bitBuffer & 0x0000ff00) >>> 8);
				decoded[q1++] = (byte) (bitBuffer & 0x000000ff);
				qtetCount = 0;
				bitBuffer = 0;
			}
		}
		// the last quartet is collected separately because it may contain padding
		for (; i < encodedLen; i++) {
			// bitCount collects the last four characters. A pad adds zero bits, so the data bits
			// keep the positions the shifts below expect.
			if (bytes_encoded[i] == '+')
				bitCount = (bitCount << 6) | 0x3e;
			else if (bytes_encoded[i] == '/')
				bitCount = (bitCount << 6) | 0x3f;
			else if (isDigit(bytes_encoded[i]))
				bitCount = (bitCount << 6) | (bytes_encoded[i] + 52 - '0');
			else if (isUpperCase(bytes_encoded[i]))
				bitCount = (bitCount << 6) | (bytes_encoded[i] - 'A');
			else if (isLowerCase(bytes_encoded[i]))
				bitCount = (bitCount << 6) | (bytes_encoded[i] + 26 - 'a');
			else
				bitCount <<= 6;
		}
		// pad sets how many of the three bytes are kept: 0 keeps all three, 1 the top two, and 2
		// only the top one.
		switch (pad) {
			case 0 :
				decoded[q1++] = (byte) ((bitCount & 0x00ff0000) >>> 16);
				decoded[q1++] = (byte) ((bitCount & 0x0000ff00) >>> 8);
				decoded[q1++] = (byte) (bitCount & 0x000000ff);
				break;
			case 1 :
				decoded[q1++] = (byte) ((bitCount & 0x00ff0000) >>> 16);
				decoded[q1++] = (byte) ((bitCount & 0x0000ff00) >>> 8);
				break;
			case 2 :
				decoded[q1++] = (byte) ((bitCount & 0x00ff0000) >>> 16);
		}
		return decoded;
	}

	/**
	 * Range tests that decode uses to classify characters.
	 */
	public static boolean isDigit(byte b) {
		return b >= '0' && b <= '9';
	}

	public static boolean isUpperCase(byte b) {
		return b >= 'A' && b <= 'Z';
	}

	public static boolean isLowerCase(byte b) {
		return b >= 'a' && b <= 'z';
	}
}
