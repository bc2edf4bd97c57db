/*
 * A plain stand-in for the SMS verification SDK, which is outside this project. It sends no SMS:
 * getVerificationCode makes a random six-digit code and writes the message to the log (tag
 * "SMSSDK"), the place a real SDK would send it, then tells every registered handler the code was
 * sent.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

	/** The event of a verification code request. */
	public static final int EVENT_GET_VERIFICATION_CODE = 2;

	/** The event finished well. */
	public static final int RESULT_COMPLETE = -1;

	private static final String TAG = "SMSSDK";

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

	/** The stand-in needs no app key or secret; there is nothing to set up. */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * "Sends" a new code to +areaCode phone: logs the SMS, then calls every handler with
	 * EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE and the code.
	 */
	public static void getVerificationCode(String areaCode, String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Log.i(TAG, "SMS to +" + areaCode + " " + phone + ": your verification code is " + code);
		List<EventHandler> current;
		synchronized (SMSSDK.class) {
			current = new ArrayList<EventHandler>(handlers);
		}
		// Handlers run at once on the calling thread, before getVerificationCode returns; the real
		// SDK asks its server and calls back later on another thread.
		for (EventHandler handler : current) {
			handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, code);
		}
	}
}
