/*
 * Process-wide singleton for the login state and the last action time. The static helpers all go
 * through getInstance, so they share that single instance. The Context-taking clearSession also
 * removes the WebView session cookies through CookieManager.
 */
package com.cyritro.smart.wwms.common.session;

import android.content.Context;
import android.webkit.CookieManager;

/** The login session of this process: logged-in flag and the time of the last user action. */
public class SessionManager {
	private static SessionManager instance;

	private boolean loggedIn;
	private long lastActionTime;

	/**
	 * Lazily created under the class lock, so concurrent first calls still produce one instance.
	 */
	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/** elapsedRealtime of the last action. */
	public void setLastActionTime(long time) {
		lastActionTime = time;
	}

	public static void setLoggedIn(Context context, boolean loggedIn) {
		getInstance().setLoggedIn(loggedIn);
	}

	/** Forgets the session: logged out, no last action. */
	public static void clearSession() {
		// Both writes go to the same singleton, so a later isLoggedIn returns false.
		getInstance().loggedIn = false;
		getInstance().lastActionTime = 0;
	}

	/** Also drops the server's session cookies shared with the WebViews. */
	public static void clearSession(Context context) {
		clearSession();
		// removeSessionCookie drops the cookies that have no expiry from the process-wide
		// CookieManager, which the WebViews share.
		CookieManager.getInstance().removeSessionCookie();
	}

	/** Logs out: the session and its cookies are cleared. */
	public static void logout(Context context, boolean fromMain) {
		// Logout always clears both the in-memory session and the session cookies.
		clearSession(context);
	}
}
