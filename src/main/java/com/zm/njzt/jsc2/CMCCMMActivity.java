/*
 * Connects an in-app purchase library and a score upload to the superclass hooks. `onCreate` sets
 * up the `Purchase` singleton with the APPID and APPKEY values from `strings` and a listener that
 * turns billing results into `sendSuccess` or `sendFail`. `sendSDKMessage` orders the pay code
 * taken from `thisMsg`. `ShowTop` stores a score and posts a message, and `analyzeHandlerMessage`
 * then uploads that score.
 */
package com.zm.njzt.jsc2;

import android.os.Bundle;
import android.os.Message;

import com.game.main.EP;
import com.game.main.EPListener;
import com.belrotix.tgl.sdk.SDKActivity;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class CMCCMMActivity extends SDKActivity {
	static final byte Top=3;
	OnPurchaseListener listener;
	Purchase purchase;
	/**
	 * Written by `ShowTop` and read when the message is handled; a second call made before then
	 * overwrites the first score.
	 */
	int soc=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		purchase = Purchase.getInstance();
		purchase.setAppInfo(strings.get("APPID"), strings.get("APPKEY"));
		listener = new OnPurchaseListener() {
			public void onInitFinish(int code) {
			}

			public void onBillingFinish(int code, HashMap arg1) {
				// Only codes 102 and 104 count as success; every other code calls `sendFail`.
				switch (code) {
				case 102:
				case 104:
					sendSuccess();
					break;
				default:
					sendFail();
					break;
				}
			}

			public void onQueryFinish(int arg0, HashMap arg1) {

			}

			public void onUnsubscribeFinish(int arg0) {

			}

			public void onAfterApply() {

			}

			public void onAfterDownload() {

			}

			public void onBeforeApply() {

			}

			public void onBeforeDownload() {

			}
		};
		// The listener must be built before this call because `init` receives it.
		purchase.init(context, listener);
	}

	protected void analyzeHandlerMessage(Message msg) {
		switch(msg.what){
		case Top:
			// Both upload outcomes are ignored.
			EP.UploadScore4Show(CMCCMMActivity.this,soc, new EPListener(){
				@Override public void EPSuccess() {
				}
				@Override public void EPFailed() { }
			});
			break;
			default: break;
		}
	}
	protected void moreGame() {
	}

	protected void sendSDKMessage() {
		System.out.println("paycode = " + thisMsg.get("\u77ed\u4ee3"));
		purchase.order(context, thisMsg.get("\u77ed\u4ee3"), listener);
	}
	protected void ShowTop(int no){
		System.out.print("<------------------------------------------ShowTop-----------------1------------------------------>");
		this.soc=no;
		// `soc` is set before the message is sent, so the handler uploads the score passed to this
		// call.
		handlerMessage = obtainMessage();
		handlerMessage.what = Top;
		handlerMessage.sendToTarget();
		System.out.print("<------------------------------------------ShowTop------------------2----------------------------->");
	}
}
