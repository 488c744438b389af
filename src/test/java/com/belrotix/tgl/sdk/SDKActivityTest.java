/*
 * Drives the launched CMCCMMActivity under Robolectric the way the Unity game would. The tests
 * check the messages it sends back to Unity, its pay dialogs and toasts, its pay-point data, a
 * browser intent and a test button. Unity messages are read from the log through TestSupport, and
 * each check looks at the latest one. Dialogs, toasts and some callbacks come through the main
 * looper, so tests idle it before asserting. The Purchase answer lives in one static instance and
 * is reset after each test.
 */
package com.belrotix.tgl.sdk;

import static com.zm.njzt.jsc2.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zm.njzt.jsc2.CMCCMMActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mm.purchasesdk.Purchase;

/** The jobs that the Unity game calls on the launched activity. */
@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest {
	private ActivityController<CMCCMMActivity> controller;
	private CMCCMMActivity activity;

	@Before
	public void launch() {
		// Clearing the log before launch leaves only this activity's messages in unityMessages.
		ShadowLog.clear();
		// setup runs create, start and resume, so the OnResume message is already logged when a
		// test begins.
		controller = Robolectric.buildActivity(CMCCMMActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void unpaid() {
		// Without this reset, a paid answer set by one test would carry over to the next, since
		// getInstance returns the same object.
		Purchase.getInstance().answerForTest(Purchase.UNPAID);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastUnityMessage() {
		// Fails if nothing was logged; the OnResume from launch makes sure there is at least one
		// message.
		return unityMessages().get(unityMessages().size() - 1);
	}

	@Test
	public void startLoadsBothFilesAndTellsUnity() {
		assertEquals(3, activity.getMessageLen());
		assertEquals("30000000000001", activity.msgs[0].get(SDKActivity.PAY_CODE));
		assertEquals("300000000000", activity.strings.get("APPID"));
		// Messages go to the object "Android" until setLinker names another; the pause that
		// follows shows the new name in use.
		assertEquals("Android.OnResume()", lastUnityMessage());
		activity.setLinker("Game");
		controller.pause();
		assertEquals("Game.OnPause()", lastUnityMessage());
	}

	@Test
	public void unityCallbackReachesUnity() {
		activity.unityCallback("Shop", "Refresh", "7");
		assertEquals("Shop.Refresh(7)", lastUnityMessage());
	}

	@Test
	public void orderAnswersFailWhenUnpaidAndSuccessWhenPaid() {
		activity.sendSDKMessage(0);
		// The order's answer is not delivered synchronously. Only after idling does the UNPAID
		// answer arrive as FailCallBack.
		assertFalse(lastUnityMessage().contains("CallBack"));
		idle();
		assertEquals("Android.FailCallBack()", lastUnityMessage());
		// Both 102 and 104 count as paid. With the two-argument form, the success is expected
		// without idling.
		for (int paid : new int[] { 102, 104 }) {
			Purchase.getInstance().answerForTest(paid);
			activity.sendSDKMessage(1, false);
			assertEquals("Android.SuccessCallBack()", lastUnityMessage());
		}
	}

	@Test
	public void payDialogShowsThePayPointAndItsButtonsWork() {
		activity.showSDKMessage(0, true);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("金币礼包", shadowOf(dialog).getTitle().toString());
		assertEquals("花费2元购买2000金币?", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("返回", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Confirming orders pay point 0, and the unpaid answer comes back to Unity as
		// FailCallBack.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Android.FailCallBack()", lastUnityMessage());

		// The String[] overload shows other button labels. Its negative button sends
		// CancelCallBack and closes the dialog.
		activity.showSDKMessage(1, new String[0]);
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("解锁关卡", shadowOf(dialog).getTitle().toString());
		assertEquals("购买", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Android.CancelCallBack()", lastUnityMessage());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void toastsShowTextOrTheStringOfAKey() {
		activity.makeText("你好", Toast.LENGTH_SHORT);
		idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		activity.makeTextByKey("pay_ok", Toast.LENGTH_LONG);
		idle();
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		activity.makeTextByKey("missing", Toast.LENGTH_SHORT);
		idle();
		// A key with no string still shows a toast, whose text is "null".
		assertEquals("null", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payPointQueriesReadPayPointFile() {
		assertTrue(activity.isRepeatMessage(0));
		assertFalse(activity.isRepeatMessage(1));
		// the third pay point has no 编号: its position becomes its id
		assertEquals(Arrays.asList("0", "1", "2"), Arrays.asList(activity.msgs[0].get(SDKActivity.PAY_ID),
				activity.msgs[1].get(SDKActivity.PAY_ID), activity.msgs[2].get(SDKActivity.PAY_ID)));
	}

	@Test
	public void enterWebSiteStartsAView() {
		activity.enterWebSite("http://127.0.0.1/more");
		// getNextStartedActivity hands over the intent the activity started and removes it from
		// the queue.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/more", intent.getDataString());
	}

	@Test
	public void testButtonOrdersOrCallsItsListener() {
		// With an int, the button orders that pay point and Unity hears the unpaid answer. After
		// the listener overload, child 0 of the content view must be the new button.
		activity.setTestButton(1);
		contentButton().performClick();
		assertEquals("Android.FailCallBack()", lastUnityMessage());
		final boolean[] clicked = { false };
		activity.setTestButton(new View.OnClickListener() {
			public void onClick(View v) {
				clicked[0] = true;
			}
		});
		contentButton().performClick();
		assertTrue(clicked[0]);
	}

	private Button contentButton() {
		// Reads the first view added under android.R.id.content, where the test button is
		// expected.
		return (Button) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
