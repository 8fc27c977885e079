/*
 * Login outcome: success carries the User; failure and cancel carry nothing.
 */
package com.telmerel.sdk.listener;

import com.telmerel.sdk.bean.User;

public interface LoginListener {
	void onLoginSucess(User user);

	void onLoginFailed();

	void onLoginCancelled();
}
