package com.telsarix.a3030;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileHasher {

    /**
     * Returns the file's SHA-256 as 64 uppercase hex characters, or null when the file is missing,
     * empty or unreadable.
     */
    public static String computeSha256Hex(String filePath) {
        MessageDigest digest = computeDigest(filePath, "SHA-256");
        if (digest == null) {
            return null;
        }

        byte[] digest_sha256 = digest.digest();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < digest_sha256.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so each byte prints as
            // exactly two digits; for example, -1 prints as "ff".
            stringBuilder.append(String.format("%02x", digest_sha256[i] & 0xFF));
        }
        return stringBuilder.toString().toUpperCase();
    }

    private static MessageDigest computeDigest(String filePath, String algorithm) {

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (Exception ex1) {
            return digest;
        }

        // An empty file yields null rather than the digest of no input.
        if (filePath == null || !new File(filePath).exists() || new File(filePath).length() == 0) {
            digest = null;
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                byte[] byteArray = new byte[1024];
                int bytesCount = 0;
                while ((bytesCount = fis.read(byteArray)) != -1) {
                    digest.update(byteArray, 0, bytesCount);
                }
            } catch (Exception ex2) {
                // A read failure drops the partial digest, so a hash of part of a file is never
                // returned.
                digest = null;
            } finally {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }

        return digest;
    }

}
