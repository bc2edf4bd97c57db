/*
 * Parses payment result text into a status, memo, result and trade numbers. One constructor reads
 * a key-value map, then splits its result entry on '&' to pull out trade_no and out_trade_no. The
 * other parses a semicolon-separated string of key={value} pairs and fills only resultStatus and
 * memo. Any field absent from the input stays null.
 */
package com.melsavex.gamesdk.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public class PayResult implements Serializable {
	private String resultStatus;
	private String result;
	private String memo;
	private String trade_no;
	private String out_trade_no;

	public String getTrade_no() {
		return trade_no;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	@Deprecated
	public PayResult(Map<String, String> rawResult) {

		if (rawResult == null) {
			return;
		}

		String tempResultStatus;
		for (String key : rawResult.keySet()) {
			tempResultStatus = key;
			if (TextUtils.equals(tempResultStatus, "resultStatus")) {
				resultStatus = rawResult.get(tempResultStatus);
			} else if (TextUtils.equals(tempResultStatus, "result")) {
				result = rawResult.get(tempResultStatus);
			} else if (TextUtils.equals(tempResultStatus, "memo")) {
				memo = rawResult.get(tempResultStatus);
			}
		}
		if (result == null) {
			return;
		}

		String[] resultValue = result.split("&");
		for (String value : resultValue) {
			// A part such as out_trade_no="A1" does not start with trade_no, so the two branches
			// never mix; for a result of trade_no="T9"&out_trade_no="A1" this yields T9 and A1.
			if (value.startsWith("trade_no")) {
				trade_no = removeBrackets(getNameValue("trade_no=", value), true);
			} else if (value.startsWith("out_trade_no")) {
				out_trade_no = removeBrackets(getNameValue("out_trade_no=", value), true);
			}
		}
	}

	/**
	 * Drops one leading and one trailing double quote, but only when the flag is true and value is
	 * non-empty; a lone quote character becomes an empty string.
	 */
	private String removeBrackets(String value, boolean hasBoolean) {
		if (hasBoolean && !TextUtils.isEmpty(value)) {
			if (value.startsWith("\"")) {
				value = value.replaceFirst("\"", "");
			}
			if (value.endsWith("\"")) {
				value = value.substring(0, value.length() - 1);
			}
		}
		return value;
	}

	/**
	 * Expects value to begin with key, '=' included, and returns everything after it.
	 */
	private String getNameValue(String key, String value) {
		int position = key.length();
		return value.substring(position, value.length());
	}

	public PayResult(String resultStatusStr) {
		if (TextUtils.isEmpty(resultStatusStr)) {
			return;
		}
		
		// Splitting on ';' first means a value that itself contains ';' is cut short; for
		// "resultStatus={9000};memo={ok}" this sets resultStatus to 9000 and memo to ok.
		String[] resultParams = resultStatusStr.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("memo")) {
				memo = gatValue(resultParam, "memo");
			}
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo
				+ "};result={" + result + "}";
	}

	// Extracts the text between "key={" and the last "}"
	private String gatValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

}
