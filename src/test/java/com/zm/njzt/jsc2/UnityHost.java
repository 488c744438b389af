/*
 * Runs as a JUnit test but serves as a manual demo. It launches the activity, prints the pay-point
 * count and the Unity messages from a pause and resume. When given -Dpay or -Dscore, it also
 * drives one pay dialog or the leaderboard and prints what appears. Output goes to standard out
 * prefixed "UnityHost:", and it makes no assertions. Activity methods are reached by name through
 * reflection, as Unity reaches them.
 */
package com.zm.njzt.jsc2;

import static com.zm.njzt.jsc2.TestSupport.idleUntil;
import static com.zm.njzt.jsc2.TestSupport.rows;
import static com.zm.njzt.jsc2.TestSupport.text;
import static com.zm.njzt.jsc2.TestSupport.unityMessages;
import static com.zm.njzt.jsc2.TestSupport.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.belrotix.util.Constants;
import com.ixdarix.ShowRank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The example: plays the Unity game's part on the launched activity and prints what comes back.
 * mvn -q test -Dtest=UnityHost [-Dpay=N] [-Dscore=N -Drank.server=http://127.0.0.1:PORT/]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private CMCCMMActivity activity;
	/**
	 * Index of the first Unity message not yet printed, so each print shows only new messages.
	 */
	private int printed;

	@Test
	public void play() throws Exception {
		ActivityController<CMCCMMActivity> controller = Robolectric.buildActivity(CMCCMMActivity.class).setup();
		activity = controller.get();
		say("pay points: " + call("getMessageLen"));
		controller.pause().resume();
		printUnityMessages();
		if (System.getProperty("pay") != null) pay(Integer.parseInt(System.getProperty("pay")));
		if (System.getProperty("score") != null) showTop(Integer.parseInt(System.getProperty("score")));
	}

	private void pay(int msgId) throws Exception {
		try {
			call("showSDKMessage", msgId, true);
		} catch (ArrayIndexOutOfBoundsException e) {
			say("no pay point " + msgId + " (there are " + call("getMessageLen") + ")");
			return;
		}
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		say("dialog title: " + shadowOf(dialog).getTitle());
		say("dialog content: " + shadowOf(dialog).getMessage());
		say("buttons: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " / "
				+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		say("pressing " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		printUnityMessages();
	}

	private void showTop(int score) throws Exception {
		say("ShowTop(" + score + ") against " + System.getProperty("rank.server", "the game's own server"));
		activity.ShowTop(score);
		// Waits until the board shows its own line. On timeout it prints the retry text of
		// whatever dialog is showing, if any.
		if (!idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShowRank && text(ShadowDialog.getLatestDialog(), "tv_selfdes").length() > 0)) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			say("no leaderboard came" + (dialog == null ? "" : ": " + text(dialog, "tv_score_msg")));
			return;
		}
		Dialog board = ShadowDialog.getLatestDialog();
		for (String row : rows(board)) say("row: " + row);
		say("own line: " + text(board, "tv_selfdes"));
		view(board, "ib_ok").performClick();
		// ShowTop takes no listener here, so the outcome is inferred from Constants.IRQ_CODE:
		// IRQ_NONE is printed as EPSuccess, anything else as EPFailed.
		say("OK pressed: the listener hears " + (Constants.IRQ_CODE == Constants.IRQ_NONE ? "EPSuccess" : "EPFailed"));
	}

	/** Calls the activity's method by name, as Unity does, protected ones too. */
	private Object call(String name, Object... args) throws Exception {
		// getDeclaredMethods sees only one class's own methods, non-public ones included, so the
		// loop climbs superclasses and the first match wins.
		for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length
						&& (args.length != 2 || method.getParameterTypes()[1] == boolean.class)) {
					method.setAccessible(true);
					try {
						return method.invoke(activity, args);
					} catch (InvocationTargetException e) {
						// Unwraps the reflection wrapper so callers catch the target's real
						// exception.
						throw (Exception) e.getCause();
					}
				}
			}
		}
		// Reached when no class in the chain has a method of that name and argument count.
		throw new NoSuchMethodException(name);
	}

	private void printUnityMessages() {
		for (; printed < unityMessages().size(); printed++) say("UnitySendMessage " + unityMessages().get(printed));
	}

	private static void say(String line) {
		System.out.println("UnityHost: " + line);
	}
}
