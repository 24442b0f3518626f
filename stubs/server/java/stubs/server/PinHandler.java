/*
 * Part of the stand-in app server (see AppServer): transaction BRLGN0008 of the PIN screens on
 * /pinLoginCheck.do (PIN login), /pinCheck.do (PIN confirm) and /callMbrJoin.do (PIN setting; the
 * screens' target URLs are these paths with their own query). It decrypts PWD (and PWD_CON) with the
 * SEED key the app sent in hex as SEC_KEYPAD_KEYVAL (_CON), as the keypad encrypted them. Setting
 * stores the PIN of the user (__ID) when both entries match; login and confirm compare with the stored
 * PIN, count failures and lock at 5 (PIN_FAIL_CNT "5" with RETURN_MSG and RETURN_URL). A success
 * answers H_ACTION_CD 1005 with the page of goReturnUrl (or /appmain.do).
 */
package stubs.server;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.json.JSONObject;

public final class PinHandler implements AppServer.Handler {
	static final String[] PATHS = {"/pinLoginCheck.do", "/pinCheck.do", "/callMbrJoin.do"};
	static final int LOCK_COUNT = 5;

	@Override
	public void handle(Call call) throws Exception {
		JSONObject request = call.jsonData();
		String user = call.form.get("__ID");
		if (!"BRLGN0008".equals(call.form.get("withyou")) || request == null || user == null || user.isEmpty()) {
			call.error("E0001", "요청 정보가 올바르지 않습니다.", 1000, null);
			return;
		}
		String pin = decrypt(request.optString("PWD"), request.optString("SEC_KEYPAD_KEYVAL"));
		String returnUrl = call.form.containsKey("goReturnUrl") ? call.form.get("goReturnUrl") : "/appmain.do";
		if (request.has("PWD_CON")) {
			String again = decrypt(request.optString("PWD_CON"), request.optString("SEC_KEYPAD_KEYVAL_CON"));
			if (pin == null || pin.length() != 6 || !pin.equals(again)) {
				call.error("LGN0011", "입력하신 두 핀번호가 일치하지 않습니다.", 1000, null);
				return;
			}
			AppServer.STATE.put("pin." + user, pin);
			AppServer.STATE.put("pinFail." + user, 0);
			success(call, returnUrl);
			return;
		}
		Object stored = AppServer.STATE.get("pin." + user);
		if (stored == null) {
			call.error("LGN0012", "등록된 핀번호가 없습니다.", 1000, null);
			return;
		}
		int failures = (Integer) AppServer.STATE.getOrDefault("pinFail." + user, 0);
		if (failures < LOCK_COUNT && stored.equals(pin)) {
			AppServer.STATE.put("pinFail." + user, 0);
			success(call, returnUrl);
			return;
		}
		failures = Math.min(failures + 1, LOCK_COUNT);
		AppServer.STATE.put("pinFail." + user, failures);
		if (failures < LOCK_COUNT) {
			call.error("LGN0013", "핀번호가 일치하지 않습니다. (" + failures + "/" + LOCK_COUNT + ")", 1000, null);
		} else {
			call.ok(new JSONObject().put("PIN_FAIL_CNT", String.valueOf(LOCK_COUNT))
					.put("RETURN_MSG", "핀번호를 5회 잘못 입력하여 잠겼습니다. 본인확인 후 다시 설정해 주세요.")
					.put("RETURN_URL", "/mbrJoinNiceMain.do?p1=PS&p2=M&p3=P"));
		}
	}

	private static void success(Call call, String returnUrl) throws Exception {
		call.json(new JSONObject().put("H_RETURN_CD", "0000").put("H_ACTION_CD", 1005).put("H_RETURN_URL", returnUrl)
				.put("_RES_DATA", new JSONObject().put("PIN_FAIL_CNT", "0")));
	}

	/** SEED/ECB of the hex cipher text under the hex key; the text ends at the first zero byte of the padding. */
	public static String decrypt(String cipherHex, String keyHex) {
		if (cipherHex.isEmpty() || cipherHex.length() % 32 != 0 || keyHex.length() != 32) {
			return null;
		}
		SEEDEngine engine = new SEEDEngine();
		engine.init(false, new KeyParameter(hex(keyHex)));
		byte[] data = hex(cipherHex);
		byte[] plain = new byte[data.length];
		for (int off = 0; off < data.length; off += 16) {
			engine.processBlock(data, off, plain, off);
		}
		int end = 0;
		while (end < plain.length && plain[end] != 0) {
			end++;
		}
		return new String(plain, 0, end);
	}

	private static byte[] hex(String text) {
		byte[] out = new byte[text.length() / 2];
		for (int n = 0; n < out.length; n++) {
			out[n] = (byte) Integer.parseInt(text.substring(2 * n, 2 * n + 2), 16);
		}
		return out;
	}
}
