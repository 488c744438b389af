/*
 * Stand-in for the Unity engine's UnityPlayer, which can't be had here. UnitySendMessage reaches
 * no game: it logs each message under the tag "Unity" as object.method(parameter), so that the
 * example prints it and a test reads it (ShadowLog.getLogsForTag("Unity")).
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";

	public static void UnitySendMessage(String object, String method, String parameter) {
		Log.i(TAG, object + "." + method + "(" + parameter + ")");
	}
}
