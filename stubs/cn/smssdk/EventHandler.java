/*
 * A plain stand-in for the SMS verification SDK's event callback, which is outside this project.
 * Callers subclass it and override what they need; by default every event is ignored.
 */
package cn.smssdk;

public class EventHandler {

	/**
	 * Called after an SDK event, e.g. event SMSSDK.EVENT_GET_VERIFICATION_CODE with result
	 * SMSSDK.RESULT_COMPLETE once a code is sent; data is the event's detail.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
