// Stand-in for China Mobile MM billing (its SDK and service can't be had here). An order is
// unpaid unless a test sets billingCode to a paid code (102, 104 or 1001).
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Purchase {

	private static final String TAG = "Purchase";
	public static final int INIT_OK = 100;
	public static final int NOT_PAID = 401;

	// The code that the next order answers; only a test sets it.
	public static int billingCode = NOT_PAID;

	private static Purchase instance;
	private String appId;

	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	private static boolean isPaid(int code) {
		return code == 102 || code == 104 || code == 1001;
	}

	public static String getReason(int code) {
		if (code == INIT_OK) {
			return "init ok";
		}
		return isPaid(code) ? "paid" : "not paid (" + code + ")";
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		Log.i(TAG, "init " + appId);
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		Log.i(TAG, "order " + payCode);
		HashMap<String, String> result = null;
		if (isPaid(billingCode)) {
			result = new HashMap<String, String>();
			result.put("Paycode", payCode);
			result.put("TradeID", Long.toString(System.currentTimeMillis()));
		}
		listener.onBillingFinish(billingCode, result);
	}
}
