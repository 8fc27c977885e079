/*
 * Notified once logout has succeeded; it carries no data.
 */
package com.telmerel.sdk.listener;

public interface LogoutListener {
	void onLogoutSucess();
}
