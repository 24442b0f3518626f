/*
 * A checked exception that carries an ERROR_CODE with its message. Constructors given a code store
 * it. The code-only constructor also uses the code's text as the message. The message-only
 * constructor leaves the code at UNKNOWN.
 */
package com.melrevik.wibeetalklink;

/**
 * An exception from WibeeTalk
 */
public class WibeeTalkLinkException extends Exception
{
	private static final long serialVersionUID = 5405837790777400L;
	/**
	 * Stays UNKNOWN when the message-only constructor is used.
	 */
	ERROR_CODE code = ERROR_CODE.UNKNOWN;
	
	public WibeeTalkLinkException(ERROR_CODE code) {
		super(code.getMessage());
		this.code = code;
	}
	
	public WibeeTalkLinkException(ERROR_CODE code, Exception e) {
		// Throwable(cause) takes the wrapped exception's toString() as the message, not the code's
		// text.
		super(e);
		this.code = code;
	}
	
	public WibeeTalkLinkException(ERROR_CODE code, String message) {
		super(message);
		this.code = code;
	}

	public WibeeTalkLinkException(String message) {
		super(message);
	}

	public ERROR_CODE getCode() {
		return code;
	}

	/**
	 * Each constant pairs an explicit number, separate from its ordinal, with a default message.
	 */
	public enum ERROR_CODE
	{

		/**
		 * unknown
		 */
		UNKNOWN(0, "unknown error."),

		/**
		 * missing required parameter.
		 */
		CORE_PARAMETER_MISSING(1, "missing required parameter."),

		/**
		 * json parsing error.
		 */
		JSON_PARSING_ERROR(2, "json parsing error."),

		/**
		 * not support target
		 */
		NOT_SUPPORT_TARGET(3, "not support target."),

		UN_SUPPORTTED_ENCODING(4, "fail encoding.");

		private final int number;
		private final String message;

		ERROR_CODE(int number, String message)
		{
			this.number = number;
			this.message = message;
		}
		

		public String getMessage()
		{
			return this.message;
		}

		public int getNumber()
		{
			return this.number;
		}
	}
}
