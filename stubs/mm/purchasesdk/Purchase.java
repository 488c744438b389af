/*
 * Stand-in for the billing SDK, which can't be had here. It charges nobody: init reports
 * INIT_DONE, and every order answers UNPAID (neither 102 nor 104). Only a test's own call to
 * answerForTest makes it answer another code.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_DONE = 100, UNPAID = 401;
	private static final Purchase instance = new Purchase();
	private int answer = UNPAID;

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_DONE);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		listener.onBillingFinish(answer, result);
	}

	/** For tests only: the code that later orders answer with. */
	public void answerForTest(int code) {
		answer = code;
	}
}
