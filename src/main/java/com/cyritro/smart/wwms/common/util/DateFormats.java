/*
 * Holds one shared formatter for dot-separated year, month and day text in the Korean locale.
 */
package com.cyritro.smart.wwms.common.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
}
