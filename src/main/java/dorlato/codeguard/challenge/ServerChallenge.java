/*
 * Holds one server challenge: prefix and suffix with their combined value, a payload, and the
 * parts parsed from the server's "::"-separated response. Those parts are the host and challenge
 * id, plus an optional Base64 certificate and session key. The object also keeps optional sorted
 * parameters and a location rendered as "lat##lon".
 */
package dorlato.codeguard.challenge;

import android.location.Location;

import dorlato.codeguard.util.Base64Codec;
import dorlato.codeguard.util.Logger;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.TreeMap;

/**
 * @hide
 */
public class ServerChallenge {

	public String reserved;
	public String prefix;
	public String suffix;
	public String combined;

	public String certString;
	
	public String clientId = "";
	public String appVersion = "0.0";
	public String challengeId;

	public String serverHost;

	public String payload;
	
	public String sessionKey;
	
	private TreeMap params;
	
	private Location location;
	
	private X509Certificate serverCert;
	
	public ServerChallenge(String inPrefix, String inSuffix, String inPayload) {
		prefix = inPrefix;
		suffix = inSuffix;
		// For example "a" and "b" give "a::b"; a null prefix gives "null::b".
		combined = inPrefix + "::" + inSuffix;
		payload = inPayload;
	}
	
	public String getCombinedValue() {
		return combined;
	}
	
	public void setLocation(Location l) {
		location = l;
	}
	
	/**
	 * The following line defines the segment separator of the response:
	 * 
	 * [SERVER_NAME]::[CHALLENGE_ID]::[CERTIFICATE_STRING (BASE64)]::[SERVER SESSION KEY]
	 *  
	 */
	public void parseServerResponse(String resp) {
		// One part sets nothing and two set the host and id. Three or more also parse a
		// certificate, but the session key is read only at exactly four parts, so five or more
		// leave it unset.
		String[] resArray = resp.split("::");
		if(resArray.length == 2) {
			// host and challenge id only
			serverHost = resArray[0];
			challengeId = resArray[1];
		}
		else  if(resArray.length >= 3) {
			// host, challenge id and certificate
			serverHost = resArray[0];
			challengeId = resArray[1];
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				// certString is saved before decoding, so it stays set even if decoding or parsing
				// fails; that failure is swallowed and leaves serverCert unchanged.
				this.certString = resArray[2];
				byte[] certBytes = Base64Codec.decode(resArray[2]);
				serverCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes));
				Logger.logInfo("CodeGuardChallenge", "CodeGuard Server Cert: " + serverCert.getSubjectDN().toString() + "(SN:" + serverCert.getSerialNumber().toString(16) + " NotAfter: " + serverCert.getNotAfter() + ")");
			}
			catch(Exception e) {}
			// optional fourth element: session key
			if(resArray.length == 4) {
				sessionKey = resArray[3];
			}
			
		}
	}

	public void putParam(String key, String value) {
		// Created lazily; the TreeMap keeps keys sorted, and a repeated key replaces the earlier
		// value.
		if(params == null) params = new TreeMap();
		params.put(key, value);
	}

	public String getLocationString() {
		if(location != null) {
			// For example 37.5 and 127.0 give "37.5##127.0"; with no location the result is "".
			return location.getLatitude() + "##" + location.getLongitude();
		}
		else {
			return "";
		}
	}
}
