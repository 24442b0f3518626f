/*
 * Part of the stand-in app server (see AppServer): /checkDeviceInfo.do, transaction BRGTW0003 (the
 * init data of the intro). It needs withyou=BRGTW0003 and a JSON _JSON_DATA, keeps the device's
 * answers (firstYn, root check result) in the session and answers the version information of
 * stubs/server/data/checkDeviceInfo.json as _RES_DATA.
 */
package stubs.server;

import org.json.JSONObject;

final class DeviceInfoHandler implements AppServer.Handler {
	@Override
	public void handle(Call call) throws Exception {
		JSONObject request = call.jsonData();
		if (!"BRGTW0003".equals(call.form.get("withyou")) || request == null) {
			call.error("E0001", "요청 정보가 올바르지 않습니다.", 1000, null);
			return;
		}
		call.session.put("firstYn", request.optString("firstYn"));
		call.session.put("rootCheckResult", String.valueOf(call.form.get("_ROOT_CHECK_RESULT_CODE")));
		call.ok(new JSONObject(AppServer.data("checkDeviceInfo.json")));
	}
}
