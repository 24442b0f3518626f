/*
 * Stand-in for dorlato.codeguard.engine.MainService, the CodeGuard SDK's engine service (process
 * ":engine", action dorlato.codeguard.action.Service.Start). The engine itself is native code
 * (files/libCodeGuard.so) that EngineUpdater fetches from the CodeGuard server and loadEngine loads;
 * it cannot run here, so loading fails and generateToken answers the SDK's engine-load error token
 * (or the server's E101_NET_ERROR token), which the agent turns into its error token.
 */
package dorlato.codeguard.engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import dorlato.codeguard.agent.AgentServiceStub;
import dorlato.codeguard.agent.EngineCallback;
import dorlato.codeguard.util.Base64Codec;

public class MainService extends Service {
	public static String trace = "0";

	String serverUrl;
	String appId;
	String appSecret;
	final List<EngineCallback> listeners = new ArrayList<EngineCallback>();

	public final AgentServiceStub binder = new AgentServiceStub() {
		public void log(int pid, String url) { trace += ",S1"; }

		public void logWithTag(int pid, String id, String key) { trace += ",S2"; }

		public void registerListener(EngineCallback listener) throws RemoteException {
			listeners.add(listener);
			if (EngineUpdater.engineLoaded) {
				listener.onResult("OK", listeners.size() - 1);
			}
		}

		public void unregisterListener(EngineCallback listener) { listeners.remove(listener); }

		public void release() { trace += ",S5"; }

		public void set64Enabled(boolean flag) { }

		public void setDexEngine(boolean flag) { }

		public void setVerifyEnabled(boolean flag) { }

		public void registerApp(int pid, String id, String secret) {
			appId = id;
			appSecret = secret;
		}

		public void setUserKeys(String keys) { }

		/** CMD 200 (after fetching and loading the engine when needed), the engine's response, CMD 300. */
		public String generateToken(String category, int timeoutMs, boolean reuse, boolean override) {
			EngineUpdater updater = new EngineUpdater(MainService.this, serverUrl);
			String challenge = updater.requestChallenge(appId + "::" + appSecret, false);
			if (challenge.startsWith("E101_NET_ERROR") || !EngineUpdater.engineLoaded) {
				return challenge.startsWith("E101_NET_ERROR") ? challenge : appId + "::" + appSecret + "##"
						+ EngineUpdater.engineVersion + "##E101_ENGINE_LOAD_ERROR1(" + trace + ")##";
			}
			return updater.requestToken(makeResponse(challenge));
		}
	};

	public MainService() {
	}

	/** The agent's in-process fallback: the service's code run on the app's context. */
	public MainService(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		serverUrl = intent.getStringExtra("SERVER");
		return binder;
	}

	/** True when files/libCodeGuard.so exists and its MD5 is the server's Base64 ENGINE_MD. */
	public static boolean verifyEngineChecksum(ApplicationInfo info, String expectedMd5B64) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(info.dataDir + "/files/libCodeGuard.so");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				md.update(buffer, 0, n);
			}
			in.close();
			return Base64Codec.encode(md.digest()).equals(expectedMd5B64);
		} catch (Exception e) {
			return false;
		}
	}

	public void loadEngine() {
		EngineUpdater.engineLoaded = loadEngineLibrary(getApplicationInfo());
	}

	public boolean loadEngineLibrary(ApplicationInfo info) {
		try {
			System.load(info.dataDir + "/files/libCodeGuard.so");
			trace += ",L1";
			return true;
		} catch (Throwable e) {
			trace += ",L2:" + e;
			return false;
		}
	}

	/** The engine's native entry (libCodeGuard.so). */
	native String makeResponse(String challenge);
}
