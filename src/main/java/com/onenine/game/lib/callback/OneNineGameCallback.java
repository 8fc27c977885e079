/*
 * Callback with three outcomes: success with a result string, failure, or cancel.
 */
package com.onenine.game.lib.callback;

public interface OneNineGameCallback {
	void onOneNineGameSucess(String result);

	void onOneNineGameFailure();

	void onOneNineGameCancel();
}
