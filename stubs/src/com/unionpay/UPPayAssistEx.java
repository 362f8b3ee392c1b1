/* Stand-in for the UnionPay payment plugin (a billing SDK that no registry serves). startPay takes no
 * money: it delivers "pay_result"="cancel" (the user closed the plugin) to the calling Activity's
 * onActivityResult, as the plugin does when it returns. Only a test's own call to answerNext may make the
 * next payment deliver another result (e.g. "success"). */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
	private static String next;
	/** The transaction number of the last startPay call. */
	public static String lastTn;

	/** Tests only: the pay_result that the next startPay call delivers (one call, then cancel again). */
	public static synchronized void answerNext(String payResult) {
		next = payResult;
	}

	/**
	 * spId, sysProvider and mode are ignored here, while the plugin uses mode to choose its test
	 * or production environment.
	 */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		final String result;
		synchronized (UPPayAssistEx.class) {
			result = next == null ? "cancel" : next;
			next = null;
		}
		lastTn = tn;
		final Activity activity = (Activity) context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", result);
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 10, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return 0;
	}
}
