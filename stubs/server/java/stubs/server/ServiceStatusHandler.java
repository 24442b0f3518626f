/*
 * Part of the stand-in app server (see AppServer): service/smtcomPM.json on finance.example, the
 * service status the intro reads before anything else. It answers the text of
 * stubs/server/data/smtcomPM.json (SERVICE_AVAILABLE, NOTICE_AVAILABLE, NOTICE_MESSAGE,
 * CLEARCACSH_AVAILABLE), which a run changes with AppServer.setData to take the service down or post
 * a notice.
 */
package stubs.server;

import org.json.JSONObject;

final class ServiceStatusHandler implements AppServer.Handler {
	@Override
	public void handle(Call call) throws Exception {
		call.json(new JSONObject(AppServer.data("smtcomPM.json")));
	}
}
