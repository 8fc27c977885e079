package com.telmerel.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telmerel.sdk.utils.ResourceUtil;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

/** Starts the stand-in server before the app starts and points the app at it with sdk.url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static SdkServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SdkServer.start();
		System.setProperty("sdk.url", server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("sdk.url");
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static View view(View root, String name) {
		return root.findViewById(ResourceUtil.getId(RuntimeEnvironment.getApplication(), name));
	}

	protected static View view(Dialog dialog, String name) {
		return dialog.findViewById(ResourceUtil.getId(RuntimeEnvironment.getApplication(), name));
	}

	protected static void type(Dialog dialog, String name, String text) {
		((TextView) view(dialog, name)).setText(text);
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
