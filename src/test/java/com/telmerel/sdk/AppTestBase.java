/*
 * Base for the Robolectric tests. Once per class it starts SdkServer and publishes its address in
 * the sdk.url system property, which is removed after the class. Before each test it clears the
 * float icon's singleton and FxService.mFloatLayout, so the icon is created anew. The helpers play
 * the player's part: starting the float service from the intent the game queued, one-key login,
 * touches and taps on the icon, menu clicks, picking up started activities, and waiting on the
 * main looper with idleUntil. Views are found by resource name through ResourceUtil.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priberio.sh921.jdzz.MainActivity;
import com.priberio.sh921.jdzz.R;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.utils.ResourceUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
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

	/** Each test is a new app process: the float icon, a process singleton, is made anew. */
	@Before
	public void newProcess() throws Exception {
		// The field is private, so it is set to null by reflection.
		Field instance = MyFloatView.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		FxService.mFloatLayout = null;
	}

	/** Starts FxService from the intent the game sent through OneNineGame.onCreate. */
	protected static ServiceController<FxService> startFx() {
		// A MainActivity must be set up first, because the intent comes from the application's
		// queue of started services. startCommand passes flags 0 and start id 1.
		return Robolectric.buildService(FxService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Logs a new player in from the game's login button with a one-key registration. */
	protected static void oneKeyLogin(MainActivity game) throws InterruptedException {
		// Clearing the user first keeps an earlier login from ending the wait at once.
		AppConfig.setUser(null);
		game.findViewById(R.id.login).performClick();
		view(latestDialog(), "tx_reg").performClick();
		view(latestDialog(), "oneKeyReg").performClick();
		idleUntil(() -> AppConfig.getUser() != null);
	}

	/** A touch at that screen point; the event's own x and y are relative to the icon's window. */
	protected static void touch(MyFloatView icon, int action, int rawX, int rawY) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
		// With the icon at x 90 and y 300, raw 100,310 gives the event x 10 and y 10.
		event.offsetLocation(-icon.params.x, -icon.params.y);
		icon.dispatchTouchEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the float icon, as a player's finger gives it. */
	protected static void tap(MyFloatView icon) {
		// Down and up land at the same point 10 px inside the icon, so the icon sees a tap with no
		// travel.
		touch(icon, MotionEvent.ACTION_DOWN, icon.params.x + 10, icon.params.y + 10);
		touch(icon, MotionEvent.ACTION_UP, icon.params.x + 10, icon.params.y + 10);
	}

	/** Taps an item of the float menu. */
	protected static void menu(String item) {
		// Clicks the item view directly, so the menu's content view must already exist.
		view(FxService.mFloatLayout.popupWindow.getContentView(), item).performClick();
	}

	/** Starts the activity the app asked for last, which must be of that class. */
	protected static <T extends Activity> T open(Class<T> cls) {
		return started(cls).get();
	}

	/** The same, with the controller that drives the activity's lifecycle. */
	protected static <T extends Activity> ActivityController<T> started(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails at once if the next started activity is of another class.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Idles first, then checks, with a 10-s limit; the 20 ms sleep gives background threads
		// time to work before the next idle.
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
