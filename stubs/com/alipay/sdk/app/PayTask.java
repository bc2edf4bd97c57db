/*
 * A plain stand-in for the payment client's PayTask, which is outside this project, so the billing
 * code compiles and runs. It takes no payment: every pay() answers unpaid, resultStatus 6001
 * (the user cancelled), in the "resultStatus={..};memo={..};result={..}" form that
 * com.melsavex.gamesdk.bean.PayResult reads.
 *
 * For tests only: setNextResultStatus(String) makes the next pay() answer another status
 * (e.g. "9000" paid, "8000" being confirmed, "4000" failed). Nothing in src/main calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "6001";

	private static String nextResultStatus = null;

	/**
	 * The activity is ignored; the real PayTask uses it to open the payment page.
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: the status the next pay() answers; that call uses it up and later calls
	 * answer unpaid again. Null goes back to unpaid.
	 */
	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	private static synchronized String takeResultStatus() {
		String status = nextResultStatus == null ? UNPAID : nextResultStatus;
		nextResultStatus = null;
		return status;
	}

	/**
	 * Answers at once, on the calling thread; showLoading is not used. A paid answer carries the
	 * order info as its result, any other answer an empty result.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		String status = takeResultStatus();
		String result = "9000".equals(status) && orderInfo != null ? orderInfo : "";
		return "resultStatus={" + status + "};memo={" + memoFor(status) + "};result={" + result + "}";
	}

	private static String memoFor(String status) {
		if ("9000".equals(status)) {
			return "支付成功";
		} else if ("8000".equals(status)) {
			return "正在处理中";
		} else if ("6001".equals(status)) {
			return "用户中途取消";
		}
		return "支付失败";
	}
}
