/*
 * Part of the stand-in app server (see AppServer): one request as the server received it (host,
 * path, form fields, cookies, session) and the answer a handler writes into it.
 */
package stubs.server;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Call {
	public final String method;
	public final String host;
	public final String path;
	public final String body;
	public final String userAgent;
	/** Request headers (names compared without case). */
	public final Map<String, String> headers;
	/** Query and form fields, decoded. */
	public final Map<String, String> form = new LinkedHashMap<String, String>();
	public final Map<String, String> cookies = new LinkedHashMap<String, String>();
	/** The state of this client's session (cookie JSESSIONID). */
	public Map<String, Object> session;

	int status = 200;
	String contentType = "application/json; charset=UTF-8";
	String response = "";
	final List<String[]> responseHeaders = new ArrayList<String[]>();

	Call(String method, URI uri, Map<String, String> headers, String body) {
		this.method = method;
		this.headers = headers;
		String hostHeader = headers.get("Host");
		this.host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
		this.path = uri.getPath();
		this.body = body;
		this.userAgent = headers.get("User-Agent");
		parse(uri.getRawQuery());
		parse(body);
		String cookieHeader = headers.get("Cookie");
		if (cookieHeader != null) {
			for (String cookie : cookieHeader.split(";")) {
				int eq = cookie.indexOf('=');
				if (eq > 0) {
					cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
				}
			}
		}
	}

	private void parse(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(name), decode(value));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text; // not URL-encoded text (the app posts _JSON_DATA as it is)
		}
	}

	/** The posted _JSON_DATA as an object, or null when it is missing or not JSON. */
	public JSONObject jsonData() {
		try {
			return new JSONObject(form.get("_JSON_DATA"));
		} catch (Exception e) {
			return null;
		}
	}

	public void reply(int status, String contentType, String text) {
		this.status = status;
		this.contentType = contentType;
		this.response = text;
	}

	public void json(JSONObject json) {
		reply(200, "application/json; charset=UTF-8", json.toString());
	}

	public void redirect(String location) {
		responseHeaders.add(new String[] { "Location", location });
		reply(302, "text/plain", "");
	}

	public void setCookie(String name, String value) {
		responseHeaders.add(new String[] { "Set-Cookie", name + "=" + value + "; Path=/" });
	}

	/** Success envelope: H_RETURN_CD "0000" with _RES_DATA (may be null). */
	public void ok(JSONObject resData) throws JSONException {
		JSONObject json = new JSONObject().put("H_RETURN_CD", "0000");
		if (resData != null) {
			json.put("_RES_DATA", resData);
		}
		json(json);
	}

	/** Error envelope: H_RETURN_CD code with H_RETURN_MSG, H_ACTION_CD and H_RETURN_URL. */
	public void error(String code, String message, int actionCode, String returnUrl) throws JSONException {
		JSONObject json = new JSONObject().put("H_RETURN_CD", code).put("H_RETURN_MSG", message)
				.put("H_ACTION_CD", actionCode);
		if (returnUrl != null) {
			json.put("H_RETURN_URL", returnUrl);
		}
		json(json);
	}
}
