/* Stand-in for the Alipay SDK's PayTask (a billing SDK that no registry serves). It never takes money:
 * an order string answers "6001" (the user left the cashier, not paid), an empty one "4000" (order
 * error). Only a test's own call to answerNext may make the next payment answer otherwise (e.g. 9000). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String next;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Tests only: the resultStatus that the next pay() call answers (one call, then unpaid again). */
	public static synchronized void answerNext(String resultStatus) {
		next = resultStatus;
	}

	private static synchronized String takeNext() {
		String status = next;
		next = null;
		return status;
	}

	/** Blocking in the SDK; returns the SDK's raw result "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Unlike the SDK, which blocks while its cashier page is shown, this returns at once and
		// ignores isShowPayLoading.
		if (orderInfo == null || orderInfo.length() == 0)
			return "resultStatus={4000};memo={订单信息错误};result={}";
		String status = takeNext();
		if (status == null)
			return "resultStatus={6001};memo={用户中途取消};result={}";
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
