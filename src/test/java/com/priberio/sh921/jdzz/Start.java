/*
 * Drives the app end to end under Robolectric against the SdkServer that AppTestBase runs,
 * printing what the player would see instead of asserting. It waits for the activation request
 * (protocol 10000), then opens the game and the float icon. It walks login, register and one-key
 * register (10002), sends the role report (10011) and prints what the server kept.
 */
package com.priberio.sh921.jdzz;


import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.AppTestBase;
import com.telmerel.sdk.service.FxService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (see README): the app under Robolectric against the stand-in server. Not a test;
 * run with mvn test -Dtest=Start.
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		idleUntil(() -> !server.requests(10000).isEmpty());
		// Logging the request and applying its answer happen at different times; a payways list
		// without bindcoin is taken as the sign that AppConfig holds the answer.
		idleUntil(() -> !AppConfig.getPayways().contains("bindcoin"));
		System.out.println("== server answered the activation: payways=" + AppConfig.getPayways()
				+ " boutique shown=" + AppConfig.display);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		startFx();
		System.out.println("== float icon shown: " + (FxService.mFloatLayout.getVisibility() == View.VISIBLE));
		print("game screen", activity.getWindow().getDecorView());

		activity.findViewById(R.id.login).performClick();
		Dialog login = latestDialog();
		print("login dialog", login.getWindow().getDecorView());
		view(login, "tx_reg").performClick();
		Dialog reg = latestDialog();
		view(reg, "oneKeyReg").performClick();
		// Waits both for the register request and for the register dialog to close, so the next
		// line reads the user after registering has finished.
		idleUntil(() -> !server.requests(10002).isEmpty() && !reg.isShowing());
		System.out.println("== server answered the one-key register: user " + AppConfig.getUser().getLoginname());

		activity.findViewById(R.id.repInfo).performClick();
		idleUntil(() -> !server.requests(10011).isEmpty());
		System.out.println("== role report the server stored: " + server.requests(10011).get(0));
		print("game screen", activity.getWindow().getDecorView());
	}

	private static void print(String title, View root) {
		System.out.println("== " + title + ":");
		printTexts(root);
	}

	/**
	 * Depth first: a view that isn't VISIBLE skips its whole subtree, and empty texts are left
	 * out.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
