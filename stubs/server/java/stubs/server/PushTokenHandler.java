/*
 * Part of the stand-in app server (see AppServer): /pushTokenInsert.do, the push agreement with the
 * device's push token. It keeps the posted _JSON_DATA as STATE "pushAgreement" (and in the session)
 * and answers success; a body without JSON, or an error code a run put in STATE under
 * "pushTokenInsert.error", gets an error envelope (action 1000).
 */
package stubs.server;

import org.json.JSONObject;

final class PushTokenHandler implements AppServer.Handler {

	public void handle(Call call) throws Exception {
		Object error = AppServer.STATE.get("pushTokenInsert.error");
		JSONObject agreement = call.jsonData();
		if (error != null) {
			call.error(String.valueOf(error), "푸시 동의 저장 오류", 1000, null);
		} else if (agreement == null) {
			call.error("E0001", "요청 정보가 올바르지 않습니다.", 1000, null);
		} else {
			AppServer.STATE.put("pushAgreement", agreement);
			call.session.put("pushAgreement", agreement);
			call.ok(null);
		}
	}
}
