// Stand-in for China Unicom billing (its SDK and service can't be had here). A payment answers
// resultCode 2 (failed) unless a test sets payResult to 1 (paid) or 3 (cancelled).
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {

	private static final String TAG = "Utils";

	// The resultCode that the next payment answers; only a test sets it.
	public static int payResult = 2;

	private static Utils instance;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int resultCode, int leftday, String msg);
	}

	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		Log.i(TAG, "initSDK " + context.getPackageName());
	}

	public void pay(Context context, String vaccode, UnipayPayResultListener listener) {
		Log.i(TAG, "pay " + vaccode);
		listener.PayResult(vaccode, payResult, 0, payResult == 1 ? "paid" : "not paid");
	}
}
