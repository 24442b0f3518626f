/*
 * Describes one message button: receiver-side text and URLs for an OS and app, with optional
 * sender-side text and URL. buildJsonObject turns the fields into a JSONObject that the message
 * builder places into its metaData array. It omits null fields, except os, which falls back to
 * "android". Both constructors only call the setters, so any field can still be changed before the
 * builder's build() runs.
 */
package com.melrevik.wibeetalklink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metadata item class
 */
public class WibeeTalkLinkMessageMetadata
{

	private String os;
	private String appId;
	private String buttonText;
	private String executeUrl;
	private String installUrl;
	private String senderButtonText;
	private String senderExecuteUrl;

	/**
	 * os type(android,ios,... etc) appId(Application Id) buttonText execute
	 * Uri, install Uri
	 * 
	 * @param os
	 * @param appId
	 * @param buttonText
	 * @param executeUrl
	 * @param installUrl
	 */

	public WibeeTalkLinkMessageMetadata(String os, String appId, String buttonText, String executeUrl, String installUrl)
	{
		// The sender fields stay null here, so buildJsonObject leaves them out.
		setOs(os);
		setAppId(appId);
		setButtonText(buttonText);
		setExecuteUrl(executeUrl);
		setInstallUrl(installUrl);
	}

	public WibeeTalkLinkMessageMetadata(String os, String appId, String buttonText, String executeUrl,
			String installUrl, String senderButtonText, String senderExecuteUrl)
	{
		setOs(os);
		setAppId(appId);
		setButtonText(buttonText);
		setExecuteUrl(executeUrl);
		setInstallUrl(installUrl);
		setSenderButtonText(senderButtonText);
		setSenderExecuteUrl(senderExecuteUrl);
	}

	public static final String KEY_BUTTON_TEXT = "buttonText";
	public static final String KEY_EXECUTE_URL = "executeUrl";
	public static final String KEY_INSTALL_URL = "installUrl";

	public static final String KEY_SENDER_BUTTON_TEXT = "senderButtonText";
	public static final String KEY_SENDER_BUTTON_EXECUTE_URL = "senderExecuteUrl";
	public static final String KEY_SENDER_BUTTON_ICON_URL = "senderButtonIconUrl";

	public static final String KEY_BUTTON_ICON_URL = "buttonIconUrl";

	public static final String KEY_OS = "os";
	public static final String KEY_appId = "appId";

	/**
	 * Example: new WibeeTalkLinkMessageMetadata(null, "id", "Open", null, null) gives an object
	 * with only os="android", appId="id" and buttonText="Open".
	 */
	public JSONObject buildJsonObject() throws JSONException
	{
		JSONObject json = new JSONObject();

		if (os != null)
		{
			json.put(KEY_OS, os);
		}
		else
		{
			// A null os still produces an os entry, so every built object has one.
			json.put(KEY_OS, "android");
		}
		if (appId != null)
		{
			json.put(KEY_appId, appId);
		}
		if (buttonText != null)
		{
			json.put(KEY_BUTTON_TEXT, buttonText);
		}
		if (executeUrl != null)
		{
			json.put(KEY_EXECUTE_URL, executeUrl);
		}
		if (installUrl != null)
		{
			json.put(KEY_INSTALL_URL, installUrl);
		}
		if (senderButtonText != null)
		{
			json.put(KEY_SENDER_BUTTON_TEXT, senderButtonText);
		}
		if (senderExecuteUrl != null)
		{
			json.put(KEY_SENDER_BUTTON_EXECUTE_URL, senderExecuteUrl);
		}
		return json;
	}

	public String getAppId()
	{
		return appId;
	}

	public String getButtonText()
	{
		return buttonText;
	}

	public String getExecuteUrl()
	{
		return executeUrl;
	}

	public String getInstallUrl()
	{
		return installUrl;
	}

	/**
	 * Returns the raw field, so a null os reads as null here even though the JSON says "android".
	 */
	public String getOs()
	{
		return os;
	}

	public String getSenderButtonText()
	{
		return senderButtonText;
	}

	public String getSenderExecuteUrl()
	{
		return senderExecuteUrl;
	}

	/**
	 * Setters only change the stored field; the JSON reflects them only if buildJsonObject runs
	 * afterwards.
	 */
	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public void setButtonText(String buttonText)
	{
		this.buttonText = buttonText;
	}

	public void setExecuteUrl(String executeUrl)
	{
		this.executeUrl = executeUrl;
	}

	public void setInstallUrl(String installUrl)
	{
		this.installUrl = installUrl;
	}

	public void setOs(String os)
	{
		this.os = os;
	}

	public void setSenderButtonText(String senderButtonText)
	{
		this.senderButtonText = senderButtonText;
	}

	public void setSenderExecuteUrl(String senderExecuteUrl)
	{
		this.senderExecuteUrl = senderExecuteUrl;
	}
}
