/*
 * Called when the game should close; MainActivity finishes itself here.
 */
package com.onenine.game.lib.callback;

public interface OneNineGameExitCallback {
	void exitGame();
}
