/*
 * Notified after logout succeeds; MainActivity clears its uid and shows the logged-out text.
 */
package com.onenine.game.lib.callback;

public interface OneNineGameLogoutListener {
	void onLogoutSuccess();
}
