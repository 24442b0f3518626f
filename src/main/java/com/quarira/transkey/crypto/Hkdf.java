/*
 * Derives key bytes from a shared key with an HMAC: derive keys a Mac and calls expand, which
 * builds the output block by block. Each block MACs info followed by a 4-byte big-endian counter
 * starting at 1, then re-MACs the digest rounds-1 more times, XORing each result into the block.
 * The last block is cut short so that exactly length bytes are filled.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.Messages;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hkdf
{
    /**
     * The mac must already be keyed, and output must have room for length bytes from index 0; a
     * length of 0 runs no blocks. With rounds at 0 or 1, each block is just its first MAC.
     * Example: length 40 with a 32-byte MAC gives 2 iterations and 8 remaining bytes, so block 1
     * fills bytes 0-31 and block 2 fills bytes 32-39.
     */
    public static void expand(Mac mac, byte[] info, int rounds, byte[] output, int length) throws GeneralSecurityException
    {
        int macLength = mac.getMacLength();
        int iterations = (int) Math.ceil((double) length / macLength);

        // Caps the output at 2^32-1 blocks, the most the 4-byte counter can number.
        if (length > (Math.pow(2, 32) - 1) * macLength)
        {
            throw new GeneralSecurityException(Messages.decode(""));
        }

        byte[] currentDigest = new byte[macLength];
        byte[] currentOutput = new byte[macLength];
        byte[] iterationInfo = new byte[info.length + 4]; // Extra bytes for the block index

        int remainingBytes = length - (iterations - 1) * macLength;

        System.arraycopy(info, 0, iterationInfo, 0, info.length);

        for (int i = 1; i <= iterations; i++)
        {
            iterationInfo[info.length + 0] = (byte) ((i >> 24) & 0xFF);
            iterationInfo[info.length + 1] = (byte) ((i >> 16) & 0xFF);
            iterationInfo[info.length + 2] = (byte) ((i >> 8) & 0xFF);
            iterationInfo[info.length + 3] = (byte) ((i >> 0) & 0xFF);

            mac.update(iterationInfo);
            // doFinal also resets the Mac, so the next update starts a fresh MAC under the same
            // key.
            mac.doFinal(currentDigest, 0); // First MAC of the block

            System.arraycopy(currentDigest, 0, currentOutput, 0, macLength);

            for (int j = 1; j < rounds; j++)
            {
                // Each further round MACs the previous result and XORs it into the block
                mac.update(currentDigest);
                mac.doFinal(currentDigest, 0);

                for (int k = 0; k < macLength; k++)
                {
                    currentOutput[k] ^= currentDigest[k];
                }
            }

            System.arraycopy(currentOutput, 0, output, (i - 1) * macLength, i == iterations ? remainingBytes : macLength);
        }
    }

    public static byte[] derive(String hmacAlgo, byte[] sharedKey, byte[] info, int rounds, int length) throws GeneralSecurityException
    {
        Mac mac = Mac.getInstance(hmacAlgo);
        mac.init(new SecretKeySpec(sharedKey, hmacAlgo));
        byte[] output = new byte[length];
        expand(mac, info, rounds, output, length);
        return output;
    }
}
