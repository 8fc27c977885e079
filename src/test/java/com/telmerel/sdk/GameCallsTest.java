/*
 * Drives the sample game screen as a player would and checks what the SDK does in response: role
 * reports reaching the server, the exit confirmation, the float icon across pause and resume, and
 * the float menu's logout. Each test builds MainActivity through Robolectric. Tests that need the
 * float icon start FxService through startSdk, which keeps its controller in fx so that stopSdk
 * can destroy it after the test. The role test replaces the server instance partway through and
 * points sdk.url at the new one.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.app.yjy.game.OneNineGame;
import com.priberio.sh921.jdzz.MainActivity;
import com.priberio.sh921.jdzz.R;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** The game's calls of OneNineGame, made as MainActivity (the sample game) makes them. */
public class GameCallsTest extends AppTestBase {
	/**
	 * Robolectric's application. Its shadow records the services asked to stop, which the exit
	 * test reads in order.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by startSdk. It stays null in tests that never start the service, so stopSdk has
	 * nothing to destroy.
	 */
	private ServiceController<FxService> fx;

	/** The game screen, with FxService started from the intent OneNineGame.onCreate sent. */
	private ActivityController<MainActivity> startGame() {
		return startSdk(Robolectric.buildActivity(MainActivity.class).setup());
	}

	/**
	 * Takes a game that is already set up, so a caller can run lifecycle steps on it, as the pause
	 * test does, before FxService starts.
	 */
	private ActivityController<MainActivity> startSdk(ActivityController<MainActivity> game) {
		fx = startFx();
		return game;
	}

	/** The system destroys the service once it is stopped, as it does at the game's exit. */
	@After
	public void stopSdk() {
		if (fx != null) {
			fx.destroy();
		}
	}

	private String content(MainActivity game) {
		// The content view is where the game writes what the SDK told it, such as the login result
		// and the logout text.
		return ((TextView) game.findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void roleReportsReachTheServerAndARefusedEnterServerShowsItsMessage() throws Exception {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		oneKeyLogin(game);
		// Skips the first six characters of the content text; what remains is the uid that every
		// report below must carry.
		String uid = content(game).substring(6);
		String systemname = AppConfig.getUser().getSystemname();

		OneNineGame.selectServer(game, uid, "s1", "一区", "示例游戏", OneNineGame.SELECTSERVER);
		OneNineGame.createRole(game, uid, "s1", "一区", "r1", "勇士", "1", "无", "示例游戏", "战士", "0", "0",
				OneNineGame.CREATEROLE, 1000, 1000);
		OneNineGame.enterGame(game, uid, "s1", "一区", "r1", "勇士", "1", "无", "示例游戏", "战士", "0", "0",
				OneNineGame.ENTERGAME, 1000, 1000);
		OneNineGame.levelChange(game, uid, "s1", "一区", "r1", "勇士", "2", "龙门", "示例游戏", "战士", "1", "5",
				OneNineGame.LEVELCHANGE, 1000, 2000);
		OneNineGame.exitGame(game, uid, "s1", "一区", "r1", "勇士", "2", "龙门", "示例游戏", "战士", "1", "5",
				OneNineGame.EXITGAME, 1000, 2000);
		// Each of the five calls yields one 10011 request and one 10010 request. Waiting for both
		// counts to reach 5 makes sure all ten have arrived before they are checked by index.
		idleUntil(() -> server.requests(10011).size() == 5 && server.requests(10010).size() == 5);
		// Row i is what the i-th report must carry. The server selection sends no role, so its
		// role fields read NULL and its times read 0. The last value counts 1 to 5 in call order.
		String[][] sent = { { "NULL", "NULL", "NULL", "NULL", "0", "0", "1" },
				{ "r1", "勇士", "1", "无", "1000", "1000", "2" }, { "r1", "勇士", "1", "无", "1000", "1000", "3" },
				{ "r1", "勇士", "2", "龙门", "1000", "2000", "4" }, { "r1", "勇士", "2", "龙门", "1000", "2000", "5" } };
		for (int i = 0; i < 5; i++) {
			assertRole(server.requests(10011).get(i), uid, "s1", "一区", sent[i]);
			JSONObject enter = server.requests(10010).get(i);
			assertEquals("s1", enter.getString("serverid"));
			assertEquals(systemname, enter.getString("systemname"));
		}
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast()); // accepted reports show nothing

		// The server's accounts are gone (a new instance): it no longer knows the logged-in user.
		server.stop();
		// A new instance starts with an empty request log, so the counts waited for below start
		// again from zero.
		server = SdkServer.start();
		// Without this the SDK would keep sending to the stopped instance.
		System.setProperty("sdk.url", server.url());
		OneNineGame.reportUserInfo(game, uid, "s2", "二区", "r2", "法师", "5", "公会", 3000, 4000);
		idleUntil(() -> server.requests(10011).size() == 1 && server.requests(10010).size() == 1
				&& "用户不存在，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject role = server.requests(10011).get(0);
		// reportUserInfo sends the role fields but no action key, hence the null in the last slot.
		assertRole(role, uid, "s2", "二区", new String[] { "r2", "法师", "5", "公会", "3000", "4000", null });
		assertEquals(systemname, server.requests(10010).get(0).getString("systemname"));
	}

	/**
	 * A null in v asserts that the key is absent: the ternary yields null for a missing key
	 * instead of optString's empty default.
	 */
	private static void assertRole(JSONObject r, String uid, String serverId, String serverName, String[] v) {
		String[] keys = { "roleid", "rolename", "level", "union", "roletime", "leveltime", "action" };
		assertEquals(uid, r.optString("uid"));
		assertEquals(serverId, r.optString("serverid"));
		assertEquals(serverName, r.optString("servername"));
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], v[i], r.has(keys[i]) ? r.optString(keys[i]) : null);
		}
	}

	@Test
	public void exitAsksFirstAndOnlyAConfirmationEndsTheGameAndStopsTheSdk() {
		MainActivity game = startGame().get();
		game.findViewById(R.id.exit).performClick();
		// Declining first: the game must not finish, no stop of FxService is requested, and the
		// float icon stays visible.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(game.isFinishing());
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals(View.VISIBLE, FxService.mFloatLayout.getVisibility());

		game.findViewById(R.id.exit).performClick();
		// Only the positive button finishes the game and asks for FxService to stop.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertEquals(FxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pauseHidesTheIconAndResumeShowsItAndHidesItAgainLater() throws Exception {
		FxService.mFloatLayout = null; // as in a fresh process, where the game runs before FxService made its icon
		// Pause and resume run before startFx creates the icon, so both meet the null layout set
		// above.
		ActivityController<MainActivity> game = startSdk(Robolectric.buildActivity(MainActivity.class).setup()
				.pause().resume());
		long started = System.currentTimeMillis();
		MyFloatView icon = FxService.mFloatLayout;
		// Waits for the first hide timer to swap in the left_hide drawable.
		idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.left_hide);
		Thread.sleep(Math.max(0, started + 2200 - System.currentTimeMillis())); // every earlier timer has fired
		shadowOf(getMainLooper()).idle();
		// Kept so the test can tell when resume's timer puts a new drawable in its place.
		Drawable hidden = icon.getDrawable();

		// Pausing hides the icon at once, and resuming shows it at once.
		game.pause();
		assertEquals(View.INVISIBLE, icon.getVisibility());
		long resumed = System.currentTimeMillis();
		game.resume();
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The drawable changes only when the timer that resume restarted fires. At least 1900 ms
		// must pass, so the icon stays shown that long before it hides again.
		idleUntil(() -> icon.getDrawable() != hidden);
		assertTrue(System.currentTimeMillis() - resumed >= 1900);
		assertEquals(R.drawable.left_hide, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void logoutInTheFloatMenuReachesTheGame() {
		MainActivity game = startGame().get();
		MyFloatView icon = FxService.mFloatLayout;
		// The tap opens the icon's popup menu, and menu then clicks its logout item.
		tap(icon);
		assertTrue(icon.popupWindow.isShowing());
		menu("ll_logout");
		// The logout choice made in FxService's menu ends in the game's own content text.
		assertEquals("已注销", content(game));
	}
}
