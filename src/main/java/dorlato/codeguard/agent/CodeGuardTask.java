/*
 * Runs one token request on a background thread. doInBackground connects the shared AgentManager,
 * pushes this task's keys and flags into it, fetches a token and maps known error markers to an
 * error code and status message. getResultMessage turns that outcome into the final string: the
 * token, or a built error token. That string is then replaced when the dex hash changed, a
 * debugger is attached or an emulator is detected. init gives the manager its credentials and
 * server URL, and onPostExecute notifies the optional Handler and then disconnects.
 */
package dorlato.codeguard.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import dorlato.codeguard.rootcheck.RootDetector;
import dorlato.codeguard.util.Logger;

public class CodeGuardTask extends AsyncTask<Context, Integer, Boolean> {
	
	static int timeout = 10000;
	/**
	 * Static, so the last init call sets these values for every task in the process.
	 */
	static String serverUrl, appId, appKey;
	String[] engineArgs;
	private Context context;
	
	// callback
	Handler callbackHandler;
	int callbackMessage;
	
	// result
	String result = null;
	String customKey = null;
	String serverKey = null;
	String hashSeed = null;
	String extraData = "";
	String statusMessage = "";
	boolean enabledFlag = false;
	/**
	 * The value -1 means no outcome yet; doInBackground sets 0 on success, 101 for refused, 102
	 * for timeout and 121 for an engine error.
	 */
	int errorCode = -1;
	long startTime;
	boolean debugMode = false;
	boolean forceReload = false;
	boolean enable64 = true;
	boolean useLegacy = false;
	String errorDetail = "";
	
	
	@Override
	protected Boolean doInBackground(Context... params) {
		startTime = System.currentTimeMillis();
		context = params[0];
		// The not-connected status is set before ensureConnected and reset only once that call
		// returns.
		statusMessage = "ENGINE IS NOT CONNECTED";
		errorCode = 121;
		AgentManager c = AgentManager.getInstance();
		if(debugMode) AgentManager.shortTrace = true;
		c.ensureConnected();
		statusMessage = "ENGINE IS CONNECTED";
		errorCode = -1;
		// Optional settings are forwarded only when non-empty, so empty values leave the manager's
		// earlier settings in place.
		if(engineArgs != null && engineArgs.length > 0) {
			c.setExtraCategories(engineArgs);
		}
		if(!TextUtils.isEmpty(customKey)) {
			c.setPrefix(customKey);
		}
		if(!TextUtils.isEmpty(serverKey)) {
			c.setUserKey(serverKey);
		}
		if(!TextUtils.isEmpty(hashSeed)) {
			c.setSuffix(hashSeed);
		}
		c.setVerifyEnabled(forceReload);
		c.set64Enabled(enable64);
		c.setDexEngine(useLegacy);
		result = c.getToken(params[0], extraData);
		
		// A null token keeps errorCode at -1, so getResultMessage uses its default branch with
		// this status.
		if(result == null) {
			statusMessage = "NETWORK NOT CONNECTED";
		}
		else if(result.indexOf("E101_NET_ERROR_000") != -1) {
			statusMessage = "CONNECTION REFUSED";
			errorCode = 101;
			try{ errorDetail = result.split("&&")[1]; } catch(Exception e) {}
			result = null;
		}
		else if(result.indexOf("E101_NET_ERROR_001") != -1) {
			statusMessage = "CONNECTION TIMEOUT";
			errorCode = 102;
			try{ errorDetail = result.split("&&")[1]; } catch(Exception e) {}
			result = null;
		}
		else if(result.indexOf("E101_NET_ERROR_002") != -1) {
			statusMessage = "CONNECTION TIMEOUT";
			errorCode = 102;
			try{ errorDetail = result.split("&&")[1]; } catch(Exception e) {}
			result = null;
		}
		else if(result.indexOf("E101_NET_ERROR_003") != -1) {
			statusMessage = "CONNECTION TIMEOUT";
			errorCode = 102;
			try{ errorDetail = result.split("&&")[1]; } catch(Exception e) {}
			result = null;
		}
		else if(result.indexOf("E101_NET_ERROR_004") != -1) {
			statusMessage = "CONNECTION TIMEOUT";
			errorCode = 102;
			try{ errorDetail = result.split("&&")[1]; } catch(Exception e) {}
			result = null;
		}
		else if(result.indexOf("E101_ENGINE_LOAD_ERROR") != -1) {
			// For an engine load failure the whole token becomes the status message, so the
			// specific load error code reaches the caller.
			statusMessage = result;
			errorCode = 121;
			result = null;
		}
		else {
			errorCode = 0;
		}

		// Always true; the outcome is carried in result, errorCode, statusMessage and errorDetail.
		return true;
	}
	
	/**
	 * get challenge string (include server key)
	 * @return challenge string when succeed, an error token when failed.
	 */
      public String getResultMessage() {
		String result;
		if(this.result != null && this.result.length() != 0) {
			result = this.result;
		}
		else {
			String trace = AgentManager.getTrace();
			String subcode = errorDetail;
			switch(errorCode) {
			case 101:
				// Error tokens embed the agent trace, errorDetail, device model, OS release and
				// server URL.
				result = AgentManager.buildToken("CG_CONN_REFUSED01","Connection Refused","CG_CONN_REFUSED(agent:" + trace + "&&" + subcode + ")" + Build.MODEL + "(" + Build.VERSION.RELEASE + ")url:" + AgentManager.serverUrl);
				break;
			case 102:
				result = AgentManager.buildToken("CG_CONN_TIMEOUT01","Connection Timeout","CG_CONN_TIMEOUT(agent:" + trace + "&&" + subcode + ")" + Build.MODEL + "(" + Build.VERSION.RELEASE + ")url:" + AgentManager.serverUrl);
				break;
			default:
				// The default branch covers -1 (no token) and 121 (engine load error).
				if(statusMessage == null) statusMessage = "Connection Engine Error";
				result = AgentManager.buildToken("CG_CONN_ENGINE01",statusMessage,"CG_CONN_ENGINE");
				break;
			}
		}
		AgentManager c = AgentManager.getInstance();
		String hash_test;
		// context is assigned only in doInBackground, so this method needs the task to have run
		// first.
		hash_test = c.sha256Hex(c.getDexFile(context));
		 
		Logger.logInfo("CodeGuardTask", "now hash = " + hash_test);
		SharedPreferences prefs = context.getSharedPreferences("CodeGuardPref", Context.MODE_MULTI_PROCESS);
		String hash_test2 = prefs.getString("asdf", "");
				
		Logger.logInfo("CodeGuardTask", "old hash = " + hash_test2);
		// A mismatch counts only when both hashes are non-empty, so a missing stored hash never
		// triggers it.
		if(!TextUtils.isEmpty(hash_test) && !TextUtils.isEmpty(hash_test2) && !hash_test.equals(hash_test2)) {
			result = AgentManager.buildToken("CG_CONN_ENGINE01","dex is edit","CG_CONN_ENGINE");
		}
		// These checks run in order and each overwrites result, so emulator beats debugger, which
		// beats the dex hash mismatch.
		if(RootDetector.isDebuggerAttached()) {
			result = AgentManager.buildToken("CG_CONN_ENGINE01","isDebuggging","CG_CONN_ENGINE");
		}
		if(RootDetector.isEmulator(context))
		{
			result = AgentManager.buildToken("CG_CONN_ENGINE01","isEmulator","CG_CONN_ENGINE");
		}
		
		return result;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void init(Context context, String inServerUrl, String inAppId, String inAppKey) {
		serverUrl = inServerUrl;
		appId = inAppId;
		appKey = inAppKey;
		AgentManager c = AgentManager.getInstance();
		c.setAppCredentials(appId, appKey);
		c.connectDefault(context, serverUrl);
	}
	
	public void setCallback(Handler h, int what) {
		callbackHandler = h;
		callbackMessage = what;
	}
	
      protected void finishTask(Boolean result) {
		long endTime = System.currentTimeMillis();
		// startTime is reused to hold the elapsed milliseconds.
		startTime = endTime - startTime;
		// The manager is disconnected only when a callback Handler was set.
		if(callbackHandler != null) {
			callbackHandler.sendEmptyMessage(callbackMessage);
			AgentManager.getInstance().disconnect();
		}
	}

	public void setExtraData(String data) {
		setExtraDataMaybeDecrypt(data, false);
	}


	public void setExtraDataMaybeDecrypt(String data, boolean objectMode) {
		if(objectMode) {
			// In object mode the data passes through AgentManager.normalizeUrl; otherwise it is
			// stored verbatim.
			this.extraData = AgentManager.normalizeUrl(data);
		}
		else {
			this.extraData = data;
		}
	}


	public void set64Enabled(boolean b) {
		Logger.logInfo("CodeGuardTask", "set64Enabled: " + b);
		enable64 = b;
	}


	public void stopEngine() {
		AgentManager c = AgentManager.getInstance();
		// The manager is a shared singleton, so this disconnects it for every user, not just this
		// task.
		c.disconnect();
	}


	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		finishTask(result);
	}
}
