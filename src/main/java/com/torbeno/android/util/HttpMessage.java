/*
 * Splits a "code:message" text into two parts that the getters return.
 */
package com.torbeno.android.util;

/**
 * 訊息 "code:message", 在第一個 ':' 分開
 */
public class HttpMessage {
	private String returnCode;
	private String returnMessage;

	/** @return false when the text has no ':' */
	public boolean parseMessage(String s) {
		// Splits at the first colon, so "0000:a: b" gives code "0000" and message "a: b"; when it
		// returns false, the fields keep their earlier values.
		int i = s == null ? -1 : s.indexOf(':');
		if (i < 0) {
			return false;
		}
		returnCode = s.substring(0, i);
		returnMessage = s.substring(i + 1);
		return true;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
}
