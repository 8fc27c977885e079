/*
 * Drives MyFloatView through the AppTestBase touch helpers. A drag moves the icon by the finger's
 * travel, letting go snaps it to the nearer screen edge, and the position survives a new process
 * and service start. After 2 s without touches the icon folds to an edge picture for its side. A
 * tap restores it and toggles the menu, whose background matches that side. Hiding goes through
 * DialogActivity, and a confirmed hide keeps the icon GONE on the next start.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.priberio.sh921.jdzz.MainActivity;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.DialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The float icon as a player handles it: drag and snap, fold, the menu, and hiding it. */
public class FloatIconTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	private void assertPicture(String name, Drawable drawable) {
		assertEquals(name, app.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId()));
	}

	/** Waits out the fold timer (2 s after the last touch). */
	private static void waitForFold() throws InterruptedException {
		// Sleeps in real time past the 2-s fold, then idles the main looper so whatever was posted
		// meanwhile runs.
		Thread.sleep(2300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragMovesTheIconAndLettingGoSnapsItToTheNearerEdgeForTheNextStart() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ServiceController<FxService> fx = startFx();
		MyFloatView icon = FxService.mFloatLayout;
		int width = icon.wm.getDefaultDisplay().getWidth();
		int y = icon.params.y;
		touch(icon, MotionEvent.ACTION_DOWN, 10, y + 10);
		touch(icon, MotionEvent.ACTION_MOVE, 100, y + 60);
		// Down at x 10 and a move to x 100 shift the icon 90 right; y + 10 to y + 60 shifts it 50
		// down.
		assertEquals(90, icon.params.x);
		assertEquals(y + 50, icon.params.y);
		touch(icon, MotionEvent.ACTION_UP, width / 2 + 20, y + 60);
		// A release at width/2 + 20, right of the middle, snaps x to the full width.
		assertEquals(width, icon.params.x);
		assertEquals(y + 50, icon.params.y);

		fx.destroy();
		// A destroyed service and a reset singleton make a new process; the start below must bring
		// back the saved spot.
		newProcess();
		Robolectric.buildActivity(MainActivity.class).setup();
		startFx();
		icon = FxService.mFloatLayout;
		assertEquals(width, icon.params.x);
		assertEquals(y + 50, icon.params.y);
		touch(icon, MotionEvent.ACTION_DOWN, width + 10, y + 60);
		touch(icon, MotionEvent.ACTION_UP, width / 2, y + 60);
		// A release exactly at width/2 snaps left, so the middle counts toward the left edge.
		assertEquals(0, icon.params.x);
	}

	@Test
	public void theIconFoldsToItsSideAndATapTogglesTheMenuBesideIt() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		startFx();
		MyFloatView icon = FxService.mFloatLayout;
		int width = icon.wm.getDefaultDisplay().getWidth();
		int y = icon.params.y;
		assertPicture("float_n", icon.getDrawable());
		waitForFold();
		assertPicture("left_hide", icon.getDrawable());
		tap(icon);
		assertPicture("float_n", icon.getDrawable());
		assertTrue(icon.popupWindow.isShowing());
		assertPicture("xf_left", icon.popupWindow.getContentView().getBackground());
		tap(icon);
		assertFalse(icon.popupWindow.isShowing());

		touch(icon, MotionEvent.ACTION_DOWN, 10, y + 10);
		// Letting go at width - 10 puts the icon on the right side, so it folds to the right-hand
		// picture.
		touch(icon, MotionEvent.ACTION_UP, width - 10, y + 10);
		waitForFold();
		assertPicture("right_hide", icon.getDrawable());
		tap(icon);
		assertPicture("float_n", icon.getDrawable());
		assertPicture("xf_right", icon.popupWindow.getContentView().getBackground());
		tap(icon);
		assertFalse(icon.popupWindow.isShowing());
	}

	@Test
	public void hideTheFloatIcon() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		ServiceController<FxService> fx = startFx();
		MyFloatView icon = FxService.mFloatLayout;
		menu("ll_hide");
		// The menu item hides the icon at once, before the question is answered.
		assertEquals(View.INVISIBLE, icon.getVisibility());
		DialogActivity ask = open(DialogActivity.class);
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling shows the icon again and leaves the open setting true.
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertTrue(ask.isFinishing() && Utils.isOpen(app));

		menu("ll_hide");
		ask = open(DialogActivity.class);
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ask.isFinishing());
		assertFalse(Utils.isOpen(app));
		assertEquals(FxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		fx.destroy();
		Robolectric.buildActivity(MainActivity.class).setup();
		startFx();
		// With the open setting false, the next start keeps the icon GONE.
		assertEquals(View.GONE, FxService.mFloatLayout.getVisibility());
	}
}
