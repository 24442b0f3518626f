package com.melrevik.wibeetalklink;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 메세지를 만들기 위한 builder class
 */
public class WibeeTalkLinkMessageBuilder
{
	/**
	 * There is no setter for action, so the action parameter is always appended.
	 */
	private String action = WibeeTalkLinkData.ACTION_SEND_COMBINATION;
	private String title;
	private String msg;
	private String imageUrl;
	private WibeeTalkLinkData.META_FLAG metaFlag = WibeeTalkLinkData.META_FLAG.ALL_VISIBLE;
	private ArrayList<WibeeTalkLinkMessageMetadata> metaDataList;
	private String contractText;

	/**
	 * Check required parameters
	 * 
	 * @return
	 * @throws WibeeTalkLinkException
	 */
	private boolean checkRequiredParameter() throws WibeeTalkLinkException
	{
		// Throws only when there is no non-empty text, no image URL and no button. Any one of
		// these is enough, and title is never required.
		if ((msg == null || TextUtils.isEmpty(msg)) && imageUrl == null)
		{
			// and also metadata is null empty size 0
			if (metaDataList == null || metaDataList.size() == 0)
			{
				throw new WibeeTalkLinkException(WibeeTalkLinkException.ERROR_CODE.CORE_PARAMETER_MISSING);
			}
		}

		return true;
	}

	/**
	 * 버튼 추가
	 * 
	 * @param metaData
	 * @return
	 */
	public WibeeTalkLinkMessageBuilder addButton(WibeeTalkLinkMessageMetadata metaData)
	{
		if (metaDataList == null)
		{
			// The list is created on the first button. Buttons keep their insertion order in the
			// metaData array.
			metaDataList = new ArrayList<WibeeTalkLinkMessageMetadata>();
		}
		metaDataList.add(metaData);
		return this;
	}

	/**
	 * build WibeeTalkLink Message as String
	 * 
	 * @return
	 * @throws WibeeTalkLinkException
	 */
	public String build() throws WibeeTalkLinkException
	{
		// Validation runs first, so an incomplete builder never produces a URL.
		checkRequiredParameter();

		// build url schema and required parameter
		final StringBuilder sb = new StringBuilder(WibeeTalkLinkData.URL_WIBEETALK);
		try
		{
			// build url schema and required parameter
			sb.append("?");
			// apiVer and mVer always come first, in that order.
			sb.append(WibeeTalkLinkData.PARAM_KEY_API_VERSION).append("=").append(WibeeTalkLinkData.API_VERSION);

			sb.append("&");
			sb.append(WibeeTalkLinkData.PARAM_KEY_TALK_VERSION).append("=").append(WibeeTalkLinkData.TALK_VERSION);

			// build text
			if (contractText != null)
			{
				sb.append("&");
				// contractText, title, msg, imageUrl and the metaData JSON go through URLEncoder.
				sb.append(WibeeTalkLinkData.PARAM_KEY_CONTRACT_TEXT).append("=").append(URLEncoder.encode(contractText, WibeeTalkLinkData.ENCODING_CHARACTER_SET));
			}

			if (action != null)
			{
				sb.append("&");
				sb.append(WibeeTalkLinkData.PARAM_KEY_ACTION).append("=").append(action);
			}

			if (title != null)
			{
				sb.append("&");
				sb.append(WibeeTalkLinkData.PARAM_KEY_TITLE).append("=").append(URLEncoder.encode(title, WibeeTalkLinkData.ENCODING_CHARACTER_SET));
			}

			if (msg != null)
			{
				sb.append("&");
				sb.append(WibeeTalkLinkData.PARAM_KEY_MESSAGE).append("=").append(URLEncoder.encode(msg, WibeeTalkLinkData.ENCODING_CHARACTER_SET));
			}
			else
			{
				// The msg key is always present; null text becomes "msg=" with an empty value.
				sb.append("&");
				sb.append(WibeeTalkLinkData.PARAM_KEY_MESSAGE).append("=").append("");
			}

			if (imageUrl != null)
			{
				sb.append("&");
				sb.append(WibeeTalkLinkData.PARAM_KEY_IMAGE_URL).append("=").append(URLEncoder.encode(imageUrl, WibeeTalkLinkData.ENCODING_CHARACTER_SET));
			}

			// build button
			sb.append("&");
			// Always sent, defaulting to ALL_VISIBLE (0). After setMetaFlag(null), this line
			// throws NullPointerException.
			sb.append(WibeeTalkLinkData.PARAM_KEY_META_FLAG).append("=")
					.append(metaFlag.getValue());

			if (metaDataList != null && metaDataList.size() > 0)
			{
				JSONArray array = new JSONArray();
				// only support array type
				for (WibeeTalkLinkMessageMetadata m : metaDataList)
				{
					array.put(m.buildJsonObject());
				}

				// For example, [{"os":"android"}] becomes %5B%7B%22os%22%3A%22android%22%7D%5D.
				String array_string = URLEncoder.encode(array.toString(), WibeeTalkLinkData.ENCODING_CHARACTER_SET);
				sb.append("&");
				sb.append(WibeeTalkLinkData.PARAM_KEY_META_DATA).append("=").append(array_string);
			}

			return sb.toString();
		}
		catch (JSONException e)
		{
			// The JSONException itself is dropped; only the error code is reported.
			throw new WibeeTalkLinkException(WibeeTalkLinkException.ERROR_CODE.JSON_PARSING_ERROR);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new WibeeTalkLinkException(WibeeTalkLinkException.ERROR_CODE.UN_SUPPORTTED_ENCODING);
		}
	}

	/**
	 * 위비톡 내 카드에 삽입될 문구
	 * 
	 * @param contractText
	 * @return
	 */
	public WibeeTalkLinkMessageBuilder setContractText(String contractText)
	{
		this.contractText = contractText;
		return this;
	}

	/**
	 * set photo url
	 * 
	 * @param url
	 * @return
	 */
	public WibeeTalkLinkMessageBuilder setImage(String url)
	{
		this.imageUrl = url;
		return this;
	}

	/**
	 * 채팅방에서 기본 버튼 visibility flag
	 * @param flag
	 * @return
	 */
	public WibeeTalkLinkMessageBuilder setMetaFlag(WibeeTalkLinkData.META_FLAG flag)
	{
		this.metaFlag = flag;
		return this;
	}

	/**
	 * set user message
	 * 
	 * @param msg
	 * @return
	 */
	public WibeeTalkLinkMessageBuilder setText(String msg)
	{
		this.msg = msg;
		return this;
	}

	/**
	 * set title
	 * 
	 * @param title
	 * @return
	 */
	public WibeeTalkLinkMessageBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}
}
