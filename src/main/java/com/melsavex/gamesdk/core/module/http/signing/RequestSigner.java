/*
 * Stateless helper with one static method that turns a parameter map into a lower-case hex MD5
 * text.
 */
package com.melsavex.gamesdk.core.module.http.signing;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the system parameters of a request: the md5 (gsm=md5) of "key=value" pairs sorted by key
 * and joined with "&", gsn itself and null values left out. The result is sent as gsn.
 */
public final class RequestSigner {

	public static String signGet(Map<String, String> params) {
		StringBuilder builder = new StringBuilder();
		// TreeMap sorts keys in String order, e.g. {gts=1, gak=k, gsn=x} is signed as
		// "gak=k&gts=1".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (entry.getValue() == null || "gsn".equals(entry.getKey())) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Formatter adds 256 to a negative byte, so -1 gives "ff" and every byte gives
				// exactly two digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure gives an empty signature instead of an exception.
			return "";
		}
	}
}
