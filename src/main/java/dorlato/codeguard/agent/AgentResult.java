/*
 * Holds the fields of a result and turns them into a JSON object string under five fixed keys. The
 * setters fill it and toJson reads it.
 */
package dorlato.codeguard.agent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 결과 정보를 담아 JSON 문자열로 변환하는 bean 클래스
 */

public class AgentResult implements Serializable {
	private long validTo;
	private String appInfo;
	private String response;
	private String signature;
	private String osResult;
	
	public String toJson() {
		// A HashMap keeps no key order, so readers should look keys up by name.
		Map<String, String> map = new HashMap<String, String>();
		map.put("CODE_APP_INFO", appInfo);		
		map.put("CODE_GUARD_OS_RESULT", osResult);			
		map.put("CODE_RESPONSE", response);	  
		// validTo is written as a decimal string, so an unset value gives "0".
		map.put("CG_VALIDTO", String.valueOf(validTo));
		map.put("CG_SIGNATURE", signature);		
	    return new JSONObject(map).toString();		
	}

	public void setValidTo(long validTo) {
		this.validTo = validTo;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setOsResult(String osResult) {
		this.osResult = osResult;
	}
}
