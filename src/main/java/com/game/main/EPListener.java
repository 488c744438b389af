/*
 * Callback that reports whether a dialog or registration step succeeded or failed.
 */
package com.game.main;

public interface EPListener {
	public abstract void EPSuccess();
	public abstract void EPFailed();
}
