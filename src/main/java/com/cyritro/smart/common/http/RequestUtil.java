/*
 * Builds request body strings from a list of name/value pairs or from a JSONObject, without any
 * encoding of its own.
 */
package com.cyritro.smart.common.http;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/** Request bodies. Values are sent as given: callers URL-encode the ones that need it. */
public final class RequestUtil {

	private RequestUtil() {
	}

	/** name=value pairs joined by '&' in list order; a null value is sent empty. */
	public static String toQueryString(List<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (sb.length() > 0) {
				// The separator goes before every pair except the first: for [a=1, b=null] the
				// result is "a=1&b=".
				sb.append('&');
			}
			sb.append(pair.getName()).append('=');
			if (pair.getValue() != null) {
				sb.append(pair.getValue());
			}
		}
		return sb.toString();
	}

	/** The JSON text; null gives "{}". */
	public static String toJsonString(JSONObject json) {
		// Only a null object is replaced; an empty JSONObject also produces "{}" through toString.
		return json == null ? "{}" : json.toString();
	}
}
