/*
 * Fields are static and not final, so a URL read before initializeSDK answers is the default, and
 * code that copied one keeps the old value.
 */
package com.melsavex.gamesdk.core.module.http.signing;

/**
 * Base URLs of the SDK's services, each ending with "/". initializeSDK answers a baseurl map that
 * replaces them.
 */
public final class ApiUrls {

	public static String userApiUrl = "http://user.gamesdk.example/";

	public static String userApiBackupUrl = "http://user.gamesdk.example/";

	public static String clubApiUrl = "http://club.gamesdk.example/";

	public static String stsApiUrl = "http://sts.gamesdk.example/";

	public static String payApiUrl = "http://pay.gamesdk.example/";

	public static String gamePayApiUrl = "http://gamepay.gamesdk.example/";
}
