/*
 * Turns a phone number into a lowercase-agnostic hex SHA-256 digest of its digits alone, so only
 * that digest has to be kept or compared.
 */
package com.cyritro.smart.common.helper;

import com.cyritro.smart.wwms.common.util.CommonUtil;

import java.security.MessageDigest;

/** Phone numbers kept only in a one-way encrypted form. */
public final class PhoneNumberUtil {

	private PhoneNumberUtil() {
	}

	/** SHA-256 (hex) of the number's digits; null gives "". */
	public static String getEncryptedPhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// Non-digits are stripped first, so "010-1234-5678" and "01012345678" hash to the same
			// value; the digits are hashed as UTF-8 bytes.
			return CommonUtil.toHex(digest.digest(phoneNumber.replaceAll("[^0-9]", "").getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}
}
