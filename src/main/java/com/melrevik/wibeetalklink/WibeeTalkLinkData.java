package com.melrevik.wibeetalklink;

/**
 * Data class for WibeeTalk
 */
public class WibeeTalkLinkData
{
	/**
	 * Compared against the installed package's versionCode. Keep it in step with
	 * MIN_WIBEETALK_VERSION_NAME, which is the value users see in the error dialog.
	 */
	public static final int MIN_WIBEETALK_VERSION = 10100;
	public static final String MIN_WIBEETALK_VERSION_NAME = "1.1.0";
	public static final String PACKAGE_NAME_WIBEETALK = "com.melrevik.wibeetalk";

	/**
	 * Opens the store listing for the same package that checkAvailableWibeeTalk looks up.
	 */
	public static final String MARKET_URL_WIBEETALK = "market://details?id=" + PACKAGE_NAME_WIBEETALK;

	/**
	 * WibeeTalk URL and parameter key
	 */
	protected static final String URL_WIBEETALK = "wibeetalk://details";
	protected static final String PARAM_KEY_API_VERSION = "apiVer";
	protected static final String PARAM_KEY_TALK_VERSION = "mVer";
	protected static final String PARAM_KEY_CONTRACT_TEXT = "contractText";

	protected static final String PARAM_KEY_ACTION = "action";
	protected static final String PARAM_KEY_TITLE = "title";
	protected static final String PARAM_KEY_MESSAGE = "msg";
	protected static final String PARAM_KEY_IMAGE_URL = "imageUrl";
	protected static final String PARAM_KEY_META_FLAG = "metaFlag";
	protected static final String PARAM_KEY_META_DATA = "metaData";

	/**
	 * WibeeTalk API version
	 */
	public static final String API_VERSION = "1.0.0";

	/**
	 * WibeeTalk URL Encoding Character Set
	 */
	public static final String ENCODING_CHARACTER_SET = "utf-8";

	/**
	 * WibeeTalk Action : SendCombination
	 */
	public static final String ACTION_SEND_COMBINATION = "SendCombination";

	/**
	 * WibeeTalk talk version
	 */
	public static final String TALK_VERSION = "1.3";

	/**
	 * Error Message
	 */
	protected static final String ERROR_WIBEETALK_PACAKGE_KR = "버전 %s이상의  위비톡이 필요합니다.";
	/**
	 * Both error messages take one %s, which String.format fills with MIN_WIBEETALK_VERSION_NAME.
	 */
	protected static final String ERROR_WIBEETALK_PACAKGE_EN = "There is no installed WibeeTalk version higher than %s";

	/**
	 * 채팅방에서 기본 버튼 visibility flag
	 */
	public enum META_FLAG
	{
		/**
		 * 메타 데이터 버튼 둘 다 보임.
		 */
		ALL_VISIBLE(0),

		/**
		 * 발신자 버튼만 보임
		 */
		ONLY_SENDER_VISIBLE(1),

		/**
		 * 수신자 버튼만 보임
		 */
		ONLY_RECEIVER_VISIBLE(2);

		/**
		 * This integer is sent as the metaFlag query value, so changing a number changes the
		 * generated URL.
		 */
		private final int value;

		META_FLAG(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return this.value;
		}

	}
}
