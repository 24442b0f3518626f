/*
 * Formats the current moment with the caller's SimpleDateFormat pattern and the Korean locale.
 */
package com.cyritro.smart.common.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Today's date as text. */
public final class DateFormatter {

	private DateFormatter() {
	}

	public static String format(String pattern) {
		// A new formatter on each call means no SimpleDateFormat instance, which is not
		// thread-safe, is shared between threads.
		return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
	}
}
