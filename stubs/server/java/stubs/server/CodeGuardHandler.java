/*
 * Part of the stand-in app server (see AppServer): CodeGuard/check.jsp, the CodeGuard server that
 * the SDK's EngineUpdater calls under the app's host. CODEGUARD_CMD 101 answers the engine version
 * and the Base64 MD5 of the engine file it serves; 102 serves that file with its exact length (a
 * stand-in: text, no native library, so the app cannot load it); 200 starts a challenge in the
 * session (cookie) and answers HOST::CHALLENGE_ID; 300 answers a token for the response of that
 * challenge; 400 ends the challenge.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;

final class CodeGuardHandler implements AppServer.Handler {
	static final String ENGINE_VERSION = "1.0";
	static final String ENGINE = "CodeGuard engine stand-in: not a native library";

	@Override
	public void handle(Call call) throws Exception {
		String cmd = String.valueOf(call.form.get("CODEGUARD_CMD"));
		Object challenge = call.session.get("codeGuardChallenge");
		if (cmd.equals("101")) {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(ENGINE.getBytes(StandardCharsets.UTF_8));
			call.json(new JSONObject().put("ENGINE_VERSION", ENGINE_VERSION)
					.put("ENGINE_MD", Base64.getEncoder().encodeToString(md5)));
		} else if (cmd.equals("102")) {
			call.reply(200, "application/octet-stream", ENGINE);
		} else if (cmd.equals("200") && call.form.get("CODE_APP_INFO") != null) {
			String id = UUID.randomUUID().toString().replace("-", "");
			call.session.put("codeGuardChallenge", id);
			call.json(new JSONObject().put("CODE_CHALLENGE", call.host + "::" + id));
		} else if (cmd.equals("300") && challenge != null && call.form.get("CODE_RESPONSE") != null) {
			call.json(new JSONObject().put("CODE_TOKEN", "CG1." + challenge + "." + call.form.get("CODE_RESPONSE").hashCode()));
		} else if (cmd.equals("400")) {
			call.session.remove("codeGuardChallenge");
			call.reply(200, "text/plain", "OK");
		} else {
			call.reply(400, "text/plain", "E101_BAD_REQUEST");
		}
	}
}
