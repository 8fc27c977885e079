/*
 * Payment outcome with only success and cancel; there is no failure method.
 */
package com.telmerel.sdk.listener;

public interface PayListener {
	void onPaySuccess();

	void onPayCancel();
}
