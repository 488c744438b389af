package com.zm.njzt.jsc2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrotix.util.ContextMix;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the example share: Unity's messages, waiting, and reading the dialogs. */
public class TestSupport {

	/** Every UnitySendMessage so far, as object.method(parameter). */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) messages.add(item.msg);
		return messages;
	}

	/** Runs the main looper until the condition holds; false after ten seconds. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	public static <T extends View> T view(Dialog dialog, String name) {
		return dialog.findViewById(ContextMix.getId(dialog.getContext(), name));
	}

	public static String text(Dialog dialog, String name) {
		return TestSupport.<TextView>view(dialog, name).getText().toString();
	}

	/** The leaderboard's rows as "id name score", as rank_item shows them. */
	public static List<String> rows(Dialog rankBox) {
		ListView list = view(rankBox, "lv_rank");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(ContextMix.getId(row.getContext(), "tv_id"))).getText() + " "
					+ ((TextView) row.findViewById(ContextMix.getId(row.getContext(), "tv_name"))).getText() + " "
					+ ((TextView) row.findViewById(ContextMix.getId(row.getContext(), "tv_score"))).getText());
		}
		return rows;
	}
}
