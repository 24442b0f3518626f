/*
 * Talks to a server over HTTP GET requests to check.jsp, each told apart by a CODEGUARD_CMD value,
 * to verify or download the native engine file, fetch a challenge and a token, and end the
 * session. requestChallenge is the main entry: it may first run downloadEngine, which calls
 * checkUpdate to learn the expected engine MD5 and version, and then it fetches the challenge and
 * stores the cookie that the token, download, version and session-end requests send back. Progress
 * shows in the static state field (0 to 4) and in the MainService.trace string. Shared preferences
 * under CodeGuardPref keep the server URL, engine version and INIT_TIME across runs. Failures are
 * caught and turned into state 4 or error strings instead of being thrown.
 */
package dorlato.codeguard.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dorlato.codeguard.util.Base64Codec;
import dorlato.codeguard.util.Logger;

/**
 * 서버와 통신하여 엔진 업데이트, 챌린지 및 토큰 요청을 수행한다.
 */
public class EngineUpdater {

	/**
	 * EngineUpdater constructor
	 * 
	 * @param service
	 * MainService
	 *
	 * @param serverUrl
	 * 서버주소
	 */
	public EngineUpdater(MainService service, String serverUrl) {
		// Delegating first resets the cookie and the static state before the service is stored, so
		// a new updater always starts at state 0.
		this(serverUrl);
		this.service = service;
	}


	/**
	 * 서버 연결
	 */
	private HttpURLConnection connection = null;

	/**
	 * 서버통신을 위한 cookie
	 */
	private String cookie;

	/**
	 * 서버 url주소
	 */
	private String serverUrl;

	/**
	 * 서버에서 리소스를 다운할 때 리소스의 총 길이
	 */
	public int contentLength;
	
	/**
	 * 현재 다운로드된 길이
	 */
	public int downloadedBytes;
	
	/**
	 * RCL
	 */
	private String rcl = null;

	/**
	 * DE_BIN
	 */
	private byte[] engineBinary = null;

	/**
	 * DE_MD
	 */
	private String engineMd = null;

	/**
	 * MainService
	 */
	private MainService service;
	
	/**
	 * 엔진 로드여부 <br/>
	 * 이미 엔진이 로드된 상태에서 Engine Update를 할 경우에는<br/>
	 * 업데이트 오류로 처리한다.
	 */
	public static boolean engineLoaded = false;


	/**
	 * engine version
	 */
	public static String engineVersion = null;

	/**
	 * 연결 및 읽기 타임아웃 (ms)
	 */
	public static int timeoutMs = 10000;
	
	/**
	 * new engine version
	 */
	private String newEngineVersion = null;

	/**
	 * expected MD5
	 */
	private String expectedMd5 = null;

	/**
	 * abi 체크 여부
	 */
	private boolean abiCheckEnabled = true;
	
	/**
	 * Engine 상태
	 * 
	 * 0 : 설치전
	 * 1 : 다운로드시도
	 * 2 : 파일 쓰는 중
	 * 3 : 설치완료
	 * 4 : 설치 및 다운로드 실패
	 */
	public static int state = 0;
	
	/**
	 * EngineUpdater constructor
	 * 
	 * @param serverUrl
	 */
	public EngineUpdater(String serverUrl) {
		this.serverUrl = serverUrl;
		// Starting from an empty string lets storeCookies append to it and lets requests send an
		// empty Cookie header before any cookie has been received.
		cookie = "";
		// state is static, so building any updater resets the status that getState reports for
		// every instance.
		state = 0;
	}
	
	/**
	 * 서버로부터 받은 쿠키를 설정한다.
	 */
	private void storeCookies()
	{
		// Requires a connection that has already connected. Each cookie value is appended followed
		// by "; ", so values "a=1" and "b=2" give "a=1; b=2; ". Appending continues across calls
		// and is only cleared by the constructor.
		Map<String, List<String>> map = connection.getHeaderFields();
		for( String str : map.keySet() )
		{
			Logger.logInfo("Updater", "header = : " + str);
		}
		
		// 안드로이드 2.2(SDK 8) 이하에서는 소문자 헤더 키를 사용한다.
		if(Build.VERSION.SDK_INT <= 8)
		{
			// Only the casing of the header key differs between the two branches. Only one casing
			// is looked up per SDK level.
			if( map.containsKey("set-cookie") )
			{
				List cookies = map.get("set-cookie");
				Iterator iterator = cookies.iterator();
				while( iterator.hasNext() )
				{
					cookie += iterator.next() + "; ";
				}
			}
		}
		else
		{
			if( map.containsKey("Set-Cookie") )
			{
				List cookies = map.get("Set-Cookie");
				Iterator iterator = cookies.iterator();
				while( iterator.hasNext() )
				{
					cookie += iterator.next() + "; ";
				}
			}
		}
		
		Logger.logInfo("Updater", "Cookie: " + cookie);
	}

	/**
	 * 서버에 응답값을 보내 토큰을 요청한다.
	 * 
	 * @param codeResponse
	 * @return 토큰 또는 오류 문자열
	 */
	public String requestToken(String codeResponse) {

		Logger.logInfo("Updater", "getToken");

		String token = "";
		StringBuilder response = new StringBuilder();

		try {

			// A null serverUrl falls back to the SERVER_URL that checkUpdate saved. If that
			// preference is missing, the default "0.0" produces a URL the URL constructor rejects,
			// and control lands in the catch below.
			if(serverUrl == null && service != null)
			{
				SharedPreferences  pref = service.getSharedPreferences("CodeGuardPref", Context.MODE_MULTI_PROCESS);					
				serverUrl = pref.getString("SERVER_URL", "0.0");	
			}
			
			Logger.logInfo("Updater", "getToken, request: " + serverUrl + "CodeGuard/check.jsp?CODEGUARD_CMD=300&CODE_RESPONSE=" + URLEncoder.encode(codeResponse));

			URL url = new URL(serverUrl + "CodeGuard/check.jsp?CODEGUARD_CMD=300&CODE_RESPONSE=" + URLEncoder.encode(codeResponse));

			Logger.logInfo("Updater", "[NET] Ready to send request: get token");
			
			connection = (HttpURLConnection) url.openConnection();
			
			connection.setReadTimeout(timeoutMs/* milliseconds */);
			connection.setConnectTimeout(timeoutMs /* milliseconds */);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);

			Logger.logInfo("Updater", "Cookie: " + cookie);
			// Sends the cookie captured by an earlier requestChallenge. Without that cookie the
			// request carries an empty cookie string.
			connection.setRequestProperty("Cookie", cookie);

			long before = System.currentTimeMillis();
			connection.connect();
			
			Logger.logInfo("Updater", "[NET] response code : " + connection.getResponseCode());
			
			long after = System.currentTimeMillis();
			Logger.logInfo("Updater", "[NET] getting response: get token, [" + (after - before) + "ms]");
			
			// getInputStream throws an IOException for error status codes, so a non-success
			// response also ends in the catch below.
			BufferedReader br = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));

			String line = "";
			while ((line = br.readLine()) != null) {
				response.append(line + "\n");
			}
			br.close();

			Logger.logInfo("Updater", "getToken, response: " + response.toString());

			JSONObject json = new JSONObject(response.toString());
			// The response must be a JSON object with a CODE_TOKEN string. Otherwise JSONException
			// is caught like any other failure.
			token = json.getString("CODE_TOKEN");

		} catch (Exception e) {
			MainService.trace += ",E33.99:" + e.toString();
			// On any failure the caller gets the "E101_NET_ERROR_005&&" prefix followed by the
			// accumulated trace, including this exception's text, instead of a token.
			token = "E101_NET_ERROR_005&&" + MainService.trace;
			e.printStackTrace();
		}

		Logger.logInfo("Updater", "getToken, token: " + token);
		
		return token;
	}

	/**
	 * 서버에 챌린지를 요청한다. 필요하면 먼저 엔진을 갱신한다.
	 * 
	 * @param appInfo
	 * @return 챌린지 또는 오류 문자열
	 */
	public String requestChallenge(String appInfo, boolean isLocal) {

		MainService.trace+=",E30.1";
		Logger.logInfo("Updater", "getChallenge");

		try{
			// Engine handling happens before the challenge request, and every exception from it is
			// swallowed at the catch below. The challenge is therefore requested even when the
			// engine step fails.
			if(!EngineUpdater.engineLoaded)
			{
				MainService.trace+=",E30.2";
				if(service != null)
				{
					Logger.logInfo("Updater", "engine load not ok, try to update engine");
					// This is the same file that downloadEngine writes with
					// openFileOutput("libCodeGuard.so") in the app's files directory.
					File des = new File(service.getApplicationInfo().dataDir + "/files/" + "libCodeGuard.so");
					if(!des.exists())
					{
						MainService.trace+=",E30.3";
						downloadEngine();
	
						// State 3 means checkUpdate verified an installed engine or a download
						// completed. With isLocal set, the file is fetched but not loaded here.
						if(getState() == 3)
						{
							if(!isLocal)
							{
								service.loadEngine();
								Logger.logInfo("Updater", "engine download and load ok");
								MainService.trace+=",E30.4";
							}
						}
						else
							MainService.trace+=",E30.4.1";
					}
					else 
					{
						if(!isLocal)
						{
							MainService.trace+=",E30.3.1";
							service.loadEngine(); //파일이 존재하면 체크섬을 검증하지 않고 로드 한다.
							Logger.logInfo("Updater", "engine load ok");
							engineLoaded = true;
						}
						else
						{
							// In local mode with the file present, the version and MD5 are fetched
							// only once, while getExpectedMd5 is still null.
							if(this.getExpectedMd5() == null)
							{
								checkUpdate(service);
							}
						}
					}
				}
			}
			else
			{
				MainService.trace+=",E30.6";
				if(service != null)
				{
					Logger.logInfo("TIME", "engine load ok, init time check");
					
					SharedPreferences  pref = service.getSharedPreferences("CodeGuardPref", Context.MODE_MULTI_PROCESS);					
					// INIT_TIME is written by checkUpdate and downloadEngine. A LIMIT_TIME of 0
					// means 30 minutes.
					long time = pref.getLong("INIT_TIME", -1);
					long ltime = pref.getLong("LIMIT_TIME", -1);
					
					Logger.logInfo("TIME", "init , TIME: " + time);
					Logger.logInfo("TIME", "limit , TIME: " + (ltime == 0 ? 30L : ltime)*60*1000);
					Logger.logInfo("TIME", "currentTimeMillis , TIME: " + System.currentTimeMillis());
					
					// The engine counts as stale once INIT_TIME plus the limit has passed.
					// Example: INIT_TIME 1,000 and LIMIT_TIME 0 give a deadline of 1,000 +
					// 30×60×1000 = 1,801,000 ms.
					if(time + (ltime == 0 ? 30L : ltime)*60*1000 < System.currentTimeMillis())
					{
						Logger.logInfo("TIME", "to long init , processing");
						MainService.trace+=",E30.7";
						// Both values at -1 mean neither preference was ever written, so no
						// download is tried.
						if(time == -1 && ltime == -1)
						{
							Logger.logInfo("TIME", "init time 0");
						}
						else
						{
							downloadEngine();
		
							if(getState() == 3 && !isLocal)
							{
									service.loadEngine();
									engineLoaded = true;
									Logger.logInfo("Updater", "engine download and load ok");
									MainService.trace+=",E30.8";
							}
						}
					}
				}
			}
		}catch(Exception e)
		{
			MainService.trace+=",E30.1:" + e.toString();
		}

		String challenge = "";

		StringBuilder response = new StringBuilder();

		try {
			
			if(serverUrl == null && service != null)
			{
				SharedPreferences  pref = service.getSharedPreferences("CodeGuardPref", Context.MODE_MULTI_PROCESS);					
				serverUrl = pref.getString("SERVER_URL", "0.0");	
			}

			// Only local requests carry a DE parameter. A device ABI containing "64" sends
			// "&DE=ABI", any other ABI sends "&DE=yes", and with the ABI check disabled it is sent
			// as "&DE=" with no value.
			String abi = "";
			if(isLocal)
			{
				if(abiCheckEnabled)
				{
					try {
						abi = Build.CPU_ABI;
						Logger.logInfo("Updater", "This device abi = " + abi);
					} catch(Exception e) {
						e.printStackTrace();
					}
					if(abi.contains("64"))
					{
						abi = "ABI";
					}
					else
					{
						abi = "yes";
					}
				}
				
				Logger.logInfo("Updater", "CPU_ABI = " + abi);
				abi = "&DE=" + abi;
			}

			Logger.logInfo("Updater", "getChallenge to: " + serverUrl + "CodeGuard/check.jsp?CODEGUARD_CMD=200&CODE_APP_INFO=" + URLEncoder.encode(appInfo) + abi);

			URL url = new URL(serverUrl + "CodeGuard/check.jsp?CODEGUARD_CMD=200&CODE_APP_INFO=" + URLEncoder.encode(appInfo) + abi);

			Logger.logInfo("Updater", "[NET] Ready to send request: get challenge");
			long before = System.currentTimeMillis();
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(timeoutMs/* milliseconds */);
			connection.setConnectTimeout(timeoutMs /* milliseconds */);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			
			long after = System.currentTimeMillis();
			Logger.logInfo("Updater", "[NET] getting response: get challenge, [" + (after - before) + "ms]");

			connection.connect();

			Logger.logInfo("Updater", "[NET] response code : " + connection.getResponseCode());

			// The cookie captured here is what later requests from this updater send, so the
			// challenge must be fetched before the token or session-end calls.
			storeCookies();

			BufferedReader br = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));

			String line = "";
			while ((line = br.readLine()) != null) {
				response.append(line + "\n");
			}
			br.close();

			Logger.logInfo("Updater", "getChallenge res: " + response.toString());

			JSONObject json = new JSONObject(response.toString());
			challenge = json.getString("CODE_CHALLENGE");
			
			// isNull is true for both an absent key and a JSON null, so CODE_RCL, DEX_ENGINE_BIN
			// and DEX_ENGINE_MD are optional. Only CODE_CHALLENGE is required.
			String rcl_b64 = json.isNull("CODE_RCL") ? null: json.getString("CODE_RCL");
			
			Logger.logInfo("Updater", "rcl_b64: " + rcl_b64);
			
			if (rcl_b64 != null) {
				rcl = new String(Base64Codec.decode(rcl_b64));
				Logger.logInfo("Updater", "CODE_RCL: " + rcl);
			}

			String de_bin_b64 = json.isNull("DEX_ENGINE_BIN") ? null: json.getString("DEX_ENGINE_BIN");
			if (de_bin_b64 != null) {
				Logger.logInfo("Updater", "CODE_DE: " + de_bin_b64);
				
				engineBinary = Base64Codec.decode(de_bin_b64);
			}
			
			
			String de_md_b64 = json.isNull("DEX_ENGINE_MD") ? null: json.getString("DEX_ENGINE_MD");			
			if (de_md_b64 != null) {
				// Unlike RCL and the engine binary, this value is kept exactly as received,
				// without passing through Base64Codec.decode.
				engineMd = de_md_b64;
				Logger.logInfo("Updater", "CODE_DE_MD: " + de_md_b64);
			}
			
			MainService.trace+=",E30.5";
		} catch (ParseException e) {
			// Each exception type maps to its own code: ParseException gives 002, IOException 001,
			// JSONException 003 and IllegalArgumentException 004. Each code is prefixed to the
			// trace.
			challenge = "E101_NET_ERROR_002&&" + MainService.trace;
			MainService.trace+=",E30.5:" + e.toString();
			e.printStackTrace();
		} catch (IOException e) {
			challenge = "E101_NET_ERROR_001&&" + MainService.trace;
			MainService.trace+=",E30.5:" + e.toString();
			e.printStackTrace();
		} catch (JSONException e) {
			MainService.trace+=",E30.5:" + e.toString();
			challenge = "E101_NET_ERROR_003&&" + MainService.trace;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			MainService.trace+=",E30.5:" + e.toString();
			challenge = "E101_NET_ERROR_004&&" + MainService.trace;
			e.printStackTrace();
		}
		
		Logger.logInfo("Updater", "getChallenge, challenge: " + challenge);
		Logger.logInfo("Updater", "CODE_RCL, CODE_RCL: " + rcl);

		return challenge;
	}

	
	public void downloadEngine()
	{
		try {
			Logger.logInfo("Updater", "Start Engine Update");
			MainService.trace+=",E12.1";
			// Order matters here. checkUpdate sets expectedMd5 and newEngineVersion, which this
			// method compares against and saves later.
			state = 0;
			checkUpdate(service);
			// State 3 means checkUpdate already verified the installed engine, and state 4 means
			// it failed. In both cases nothing is downloaded.
			if(state == 3 || state == 4)
			{
				return;
			}

			state = 1;

			// A library that is already loaded cannot be replaced in this process, so this case is
			// reported as state 4.
			if(!EngineUpdater.engineLoaded)
			{
				MainService.trace+=",E13";

				String abi = "";
				if(abiCheckEnabled)
				{
					try {
						abi = Build.CPU_ABI;
						Logger.logInfo("Updater", "This device abi = " + abi);
					} catch(Exception e) {
						e.printStackTrace();
					}
					if(abi.contains("64"))
					{
						// Only 64-bit ABIs add a query parameter. Everything else, and a disabled
						// check, requests the default build.
						abi = "&ABI=64";
					}
					else
					{
						abi = "";
					}
				}
				
				Logger.logInfo("Updater", "CPU_ABI = " + abi);

				URL url = new URL(serverUrl+ "CodeGuard/check.jsp?CODEGUARD_CMD=102" + abi);
	
				Logger.logInfo("Updater", "[NET] Ready to send request: engine download");
				long before = System.currentTimeMillis();
				connection = (HttpURLConnection) url.openConnection();
				connection.setReadTimeout(timeoutMs/* milliseconds */);
				connection.setConnectTimeout(timeoutMs /* milliseconds */);
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setRequestProperty("Cookie", cookie);
				connection.connect();
				connection.getResponseCode();
	
				long after = System.currentTimeMillis();
				Logger.logInfo("Updater", "[NET] getting response: engine download, [" + (after - before) + "ms]");
	
				// getContentLength returns -1 when the length is unknown. The loop and the buffer
				// sizing below both handle that value.
				contentLength=connection.getContentLength();
				
				BufferedInputStream stin = new BufferedInputStream(connection.getInputStream());
				
	            // The download is written to a separate .down file, so a half-finished transfer
	            // never overwrites libCodeGuard.so.
	            FileOutputStream stos = service.openFileOutput("libCodeGuard.so.down", Context.MODE_PRIVATE);
	           
				state = 2;
				
				MessageDigest md = null; 
				try
				{
					md = MessageDigest.getInstance("MD5");
				}
				catch(Exception e)
				{
					md = null;
					e.printStackTrace();
				}
	
				// The capacity is clamped because ByteArrayOutputStream rejects a negative size,
				// which a length of -1 would pass.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(contentLength, 0));
				int read = 0;
				byte[] b = new byte[8192];
				downloadedBytes = 0;
	
				// A length of -1 (chunked answer) reads to the end of the stream.
				while(contentLength < 0 || downloadedBytes < contentLength)
				{
					// Example: with a length of 20,000 and an 8,192-byte buffer, the reads return
					// 8,192, 8,192 and 3,616 bytes, and the loop stops at 20,000. An early end of
					// stream with a known length throws, which leads to state 4.
					read = stin.read(b);
					if(read == -1)
					{
						if(contentLength < 0)
							break;
						throw new IOException("truncated download: " + downloadedBytes + " of " + contentLength);
					}
	
					stos.write(b, 0, read);
					bos.write(b, 0, read);
					if(md != null)
						md.update(b, 0, read);
					downloadedBytes += read;
				}
				
				stos.close();
				stin.close();
				bos.close();

				Logger.logInfo("Updater", "Engine Download...MD: " + expectedMd5);

				// libCodeGuard.so is written only when a digest was computed, an expected value is
				// known and the two match. The digest is Base64Codec-encoded before the
				// comparison, so ENGINE_MD must use that form.
				if(md != null && expectedMd5 != null)
				{
					// 체크썸 계산.
					String retDigest = Base64Codec.encode(md.digest());
					
					Logger.logInfo("Updater", "check checksum..: " + retDigest);
					
					if(!expectedMd5.equals(retDigest))
					{
						Logger.logInfo("Updater", "check checksum..error: " + retDigest);
						MainService.trace+=",E14";
						throw new Exception("checksum error");
					}
					else
					{
						Logger.logInfo("Updater", "check checksum..ok: " + retDigest);
						FileOutputStream stos2 = service.openFileOutput("libCodeGuard.so", Context.MODE_PRIVATE);
				        stos2.write(bos.toByteArray());
				        stos2.close();
						MainService.trace+=",E15";
					}
				}
	
				Logger.logInfo("Updater", "Engine Update Complete...Version: " + newEngineVersion);
				
				// EngineVersion 저장.
			    SharedPreferences pref = service.getSharedPreferences("CodeGuardPref", Context.MODE_MULTI_PROCESS);
			    SharedPreferences.Editor editor = pref.edit();
			    
				editor.putString("CodeGuard_Engine_Version", newEngineVersion);
				
				// Resetting INIT_TIME restarts the staleness window that requestChallenge checks.
				editor.putLong("INIT_TIME", System.currentTimeMillis());
			    editor.commit();

			    Logger.logInfo("Updater", "Engine Version: " + pref.getString("CodeGuard_Engine_Version", "0.0") + " , Preferences size : " + pref.getAll().size());
				engineVersion = newEngineVersion;
				state = 3;
				MainService.trace+=",E16";
			}
			else
			{
				MainService.trace+=",E12";
				Logger.logInfo("Updater", "Need to update Engine, but lib is already loaded, occur update error");
				state = 4;
			}

		}
		catch(Exception e)
		{
			MainService.trace+=",E17:" + e.toString();
			e.printStackTrace();
			state = 4;
		}
	}

	/**
	 * 서버로 부터 최신 엔진 버전 정보를 알아내어 현재 엔진 버전이 낮으면 엔진을 다운로드 해야 하기 때문에
	 * 이정보가 필요하다.
	 * @param concreteContext
	 */
	public void checkUpdate(Context concreteContext) {
		
		MainService.trace+=",E11.1";

		StringBuilder response = new StringBuilder();
		
		try {
			SharedPreferences pref = concreteContext.getSharedPreferences("CodeGuardPref", Context.MODE_MULTI_PROCESS);

			// The stored version defaults to "0.0" when no engine version was ever saved.
			engineVersion = pref.getString("CodeGuard_Engine_Version", "0.0");
			Logger.logInfo("Updater", "Current Engine Version: " + engineVersion);
			
			state = 0;

			Logger.logInfo("Updater", "checkUpdate, serverUrl: " + serverUrl);
			
			// Saving the URL lets a later updater built with a null serverUrl recover it in
			// requestToken or requestChallenge.
			if(serverUrl != null)
			{
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("SERVER_URL", serverUrl);
			    editor.commit();
			}
			
			String abi = "";
			if(abiCheckEnabled)
			{
				try {
					abi = Build.CPU_ABI;
					Logger.logInfo("Updater", "This device abi = " + abi);
				}
				catch(Exception e)
				{
				}
				if(abi.contains("64"))
				{
					abi = "&ABI=64";
				}
				else
				{
					abi = "";
				}
			}
			
			Logger.logInfo("Updater", "CPU_ABI = " + abi);
			
			URL url = new URL(serverUrl + "CodeGuard/check.jsp?CODEGUARD_CMD=101&OS=CG1" + abi);
			
			connection = (HttpURLConnection) url.openConnection();
			
			// 타임아웃을 설정한다.
			connection.setReadTimeout(timeoutMs/* milliseconds */);
			connection.setConnectTimeout(timeoutMs /* milliseconds */);

			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setRequestProperty("Cookie", cookie);

			// Starts the query
			Logger.logInfo("Updater", "[NET] Ready to send request: checkUpdate");
			long before = System.currentTimeMillis();
			
			connection.connect();
			
			Logger.logInfo("Updater", "[NET] response code : " + connection.getResponseCode());
			
			long after = System.currentTimeMillis();
			Logger.logInfo("Updater", "[NET] getting response: checkUpdate, [" + (after - before) + "ms]");
			
			BufferedReader br = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));

			String line = "";
			while ((line = br.readLine()) != null) {
				response.append(line + "\n");
			}
			br.close();

			Logger.logInfo("Updater", "Version Msg: <START>" + response + "<END>");

			JSONObject json = new JSONObject(response.toString());
			// Both keys are required. A missing key throws JSONException and sets state 4, which
			// stops downloadEngine before it downloads.
			newEngineVersion = json.getString("ENGINE_VERSION");
			expectedMd5 = json.getString("ENGINE_MD");

			// 엔진 버전 체크뿐만 아니라 엔진 파일이 변조 되었는지 체크해야한다.
			Logger.logInfo("Updater", "New Engine Version: " + newEngineVersion + ", currentVersion : " + engineVersion);

			// Whether the engine counts as current depends only on
			// MainService.verifyEngineChecksum accepting the installed engine against ENGINE_MD.
			// The two version strings are only logged and saved, never compared.
			if(MainService.verifyEngineChecksum(concreteContext.getApplicationInfo(), expectedMd5))
			{
				MainService.trace+=",E11";
				// State 3 makes downloadEngine return without downloading. Otherwise state stays 0
				// and a download follows.
				state = 3;
				
				SharedPreferences.Editor editor = pref.edit();
				
				editor.putLong("INIT_TIME", System.currentTimeMillis());

				engineVersion= newEngineVersion;
				
				editor.putString("CodeGuard_Engine_Version", engineVersion);
				
			    editor.commit();
			}
			else
			{
				Logger.logInfo("Updater", "need engine update");
			}
		}
		catch (Exception e) {
		
			state = 4;
			MainService.trace+=",E11:" + e.toString();
			e.printStackTrace();
		}
	}

	public void setAbiCheckEnabled(boolean enabled)
	{
		// Affects the ABI parameter of every later version check, download and local challenge
		// request, so it must be set before those calls.
		abiCheckEnabled = enabled;
	}
	
	/**
	 * 엔진 다운 상태를 알려주기 위해서 사용한다.
	 */
	public int getState() {
		// Reads the static field, so the value reflects the most recent operation of any updater,
		// not only this one.
		return state;
	}

	/**
	 * 서버로부터 획득한 RCL의 String 타입의 전문
	 */
	public String getRcl()
	{
		return rcl;
	}

	/**
	 * DE 바이너리의 byte[]
	 */
	public byte[] getEngineBinary()
	{
		return engineBinary;
	}
	
	public String getExpectedMd5()
	{
		// Stays null until checkUpdate has parsed a server response. requestChallenge uses that
		// null to decide whether to run checkUpdate.
		return expectedMd5;
	}

	public void endSession() {

		Logger.logInfo("Updater", "sesstion_out");

		StringBuilder response = new StringBuilder();

		try {
			
			Logger.logInfo("Updater", "sesstion_out, request: " + serverUrl);

			// Sends CODEGUARD_CMD=400 with the stored cookie. The response is only logged, and all
			// failures are swallowed, so the caller gets no result.
			URL url = new URL(serverUrl + "CodeGuard/check.jsp?CODEGUARD_CMD=400");

			Logger.logInfo("Updater", "[NET] Ready to send request: sesstion_out");
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(timeoutMs/* milliseconds */);
			connection.setConnectTimeout(timeoutMs /* milliseconds */);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setRequestProperty("Cookie", cookie);

			connection.connect();
			
			Logger.logInfo("Updater", "[NET] response code : " + connection.getResponseCode());
			

			BufferedReader br = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));

			String line = "";
			while ((line = br.readLine()) != null) {
				response.append(line + "\n");
			}
			br.close();

			Logger.logInfo("Updater", "sesstion_out, response: " + response.toString());

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
