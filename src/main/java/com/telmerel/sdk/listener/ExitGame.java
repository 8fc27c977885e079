/*
 * Single callback run when the game should close.
 */
package com.telmerel.sdk.listener;

public interface ExitGame {
	void exitGame();
}
