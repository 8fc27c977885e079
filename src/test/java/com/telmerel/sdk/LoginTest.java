/*
 * Runs the login, registration, trial, saved-account and account-change flows through
 * OneNineGame's dialogs. It checks the game's callback, the server's 10003 requests, and what is
 * saved on the device. Each test starts MainActivity and calls OneNineGame.login or changeAccount
 * with a Game that records the callback, then clicks views by name in the newest dialog. Accounts
 * get unique names from name, so accounts never clash across tests and runs that share the server.
 * register drives the registration dialog reached from tx_reg until the callback hands back a uid.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.yjy.game.OneNineGame;
import com.onenine.game.lib.callback.OneNineGameCallback;
import com.priberio.sh921.jdzz.MainActivity;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.widget.AutoLoginDialog;
import com.telmerel.sdk.widget.LoginDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
	/**
	 * Shared by all tests, so two names made in the same millisecond still differ.
	 */
	private static int count;

	/** What the game's callback got. */
	static class Game implements OneNineGameCallback {
		/**
		 * Null until a success arrives; tests wait for it to become non-null.
		 */
		String uid;
		/**
		 * Counted rather than flagged, so a test can wait for exactly one failure.
		 */
		int failures, cancels;

		public void onOneNineGameSucess(String result) { uid = result; }
		public void onOneNineGameFailure() { failures++; }
		public void onOneNineGameCancel() { cancels++; }
	}

	private static String name(String prefix) {
		// Keeps the clock's last eight digits and appends the counter. For example, prefix log at
		// time ...12345678 with count 0 gives log123456780.
		return prefix + System.currentTimeMillis() % 100000000 + count++;
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void click(Dialog dialog, String name) {
		view(dialog, name).performClick();
	}

	private static String text(Dialog dialog, String name) {
		return ((TextView) view(dialog, name)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String savedPwd(String account) {
		// Reads from the SDK's account database and closes the helper before returning the
		// password.
		DataHelper helper = new DataHelper(RuntimeEnvironment.getApplication());
		String pwd = helper.getPwd(account);
		helper.close();
		return pwd;
	}

	/** Registers from the login dialog's tx_reg and waits for the game's callback. */
	private static String register(Dialog login, Game game, String account, String pwd) throws Exception {
		click(login, "tx_reg");
		// After the tx_reg click, the registration dialog is the newest one.
		Dialog reg = latestDialog();
		type(reg, "et_account", account);
		type(reg, "et_pwd", pwd);
		click(reg, "reg");
		idleUntil(() -> game.uid != null);
		return game.uid;
	}

	@Test
	public void loginChecksTheFieldsAndLogsInARegisteredAccount() throws Exception {
		MainActivity a = start();
		Game cancelled = new Game();
		OneNineGame.login(a, cancelled);
		Dialog login = latestDialog();
		// Cancelling reports one cancel to the game and closes the dialog.
		click(login, "iv_cancel");
		assertEquals(1, cancelled.cancels);
		assertFalse(login.isShowing());

		String account = name("log"), pwd = "secret1";
		Game registered = new Game();
		OneNineGame.login(a, registered);
		String uid = register(latestDialog(), registered, account, pwd);
		// the player clears the app's data, so nothing is saved on the phone
		a.deleteDatabase("sdk_account.db");
		// Clears the info preferences that SaveInfo reads, so no saved account is offered at the
		// next login.
		a.getSharedPreferences("info", 0).edit().clear().commit();

		Game game = new Game();
		OneNineGame.login(a, game);
		login = latestDialog();
		// Taken before the local checks, to show that neither check sends a 10003 request.
		int sent = server.requests(10003).size();
		click(login, "btn_login");
		assertEquals("账号密码不能为空", toast());
		// The form is filled, but this account text fails the SDK's own format check.
		type(login, "et_account", "ab-1");
		type(login, "et_pwd", pwd);
		click(login, "btn_login");
		assertEquals("账号格式不对", toast());
		assertEquals(sent, server.requests(10003).size());

		type(login, "et_account", account);
		type(login, "et_pwd", "wrong1");
		click(login, "btn_login");
		// A wrong password gives exactly one failure callback and leaves the dialog open for
		// another try.
		idleUntil(() -> game.failures == 1);
		assertEquals("账号或密码错误", toast());
		assertTrue(login.isShowing());

		type(login, "et_pwd", pwd);
		click(login, "btn_login");
		idleUntil(() -> game.uid != null);
		assertEquals(uid, game.uid);
		assertEquals(uid, "" + AppConfig.getUser().getId());
		assertEquals(account, AppConfig.getUser().getLoginname());
		assertEquals(pwd, savedPwd(account));
		// SaveInfo holds the last login as account and password joined by a comma.
		assertEquals(account + "," + pwd, SaveInfo.getInfo(a));
		assertFalse(login.isShowing());
	}

	@Test
	public void registerTypedTakenAndOneKey() throws Exception {
		MainActivity a = start();
		String account = name("reg"), pwd = "secret2";
		Game first = new Game();
		OneNineGame.login(a, first);
		Dialog login = latestDialog();
		String uid = register(login, first, account, pwd);
		assertFalse(login.isShowing());
		assertEquals(uid, "" + AppConfig.getUser().getId());
		assertEquals(account, AppConfig.getUser().getLoginname());
		assertEquals(pwd, savedPwd(account));
		assertEquals(account + "," + pwd, SaveInfo.getInfo(a));

		Game second = new Game();
		OneNineGame.login(a, second);
		// With an account saved, login first shows the auto-login dialog; its btn_change leads to
		// the login dialog and then to registration.
		click(latestDialog(), "btn_change");
		click(latestDialog(), "tx_reg");
		Dialog reg = latestDialog();
		type(reg, "et_account", account);
		type(reg, "et_pwd", "other2");
		click(reg, "reg");
		// A taken account is refused with a toast, and the game gets no uid.
		idleUntil(() -> "该账号已被注册".equals(toast()));
		assertNull(second.uid);

		// One-key registration makes an account itself, logs it in, and saves its name and
		// password.
		click(reg, "oneKeyReg");
		idleUntil(() -> second.uid != null);
		String[] saved = SaveInfo.getInfo(a).split(",");
		assertEquals(saved[0], AppConfig.getUser().getLoginname());
		assertEquals(saved[1], savedPwd(saved[0]));
		assertFalse(reg.isShowing());

		Game again = new Game();
		OneNineGame.login(a, again);
		login = latestDialog();
		// The next login dialog is prefilled with the saved account, so a plain click logs in the
		// same user.
		assertEquals(saved[0], text(login, "et_account"));
		click(login, "btn_login");
		idleUntil(() -> again.uid != null);
		assertEquals(second.uid, again.uid);
	}

	@Test
	public void trialPlayGivesTheDeviceItsTrialUser() throws Exception {
		MainActivity a = start();
		Game first = new Game();
		OneNineGame.login(a, first);
		Dialog login = latestDialog();
		click(login, "tx_try");
		idleUntil(() -> first.uid != null);
		assertEquals(first.uid, "" + AppConfig.getUser().getId());
		assertTrue(AppConfig.getUser().isTry());
		assertFalse(login.isShowing());

		Game again = new Game();
		OneNineGame.login(a, again);
		click(latestDialog(), "tx_try");
		idleUntil(() -> again.uid != null);
		// The device keeps its trial user: a second trial login returns the same uid.
		assertEquals(first.uid, again.uid);
	}

	@Test
	public void choiceListsSavedAccountsNewestFirstAndFillsThePicked() throws Exception {
		MainActivity a = start();
		String older = name("old"), newer = name("new");
		Game game = new Game();
		OneNineGame.login(a, game);
		register(latestDialog(), game, older, "secret4");
		Game next = new Game();
		OneNineGame.login(a, next);
		click(latestDialog(), "btn_change");
		register(latestDialog(), next, newer, "secret5");

		OneNineGame.login(a, new Game());
		Dialog login = latestDialog();
		click(login, "iv_choice");
		// Lets the popup list open before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) view(popup.getContentView(), "listview");
		assertEquals(2, list.getCount());
		// The newer account comes first, then the older.
		assertEquals(newer, ((TextView) view(list.getChildAt(0), "textView")).getText().toString());
		assertEquals(older, ((TextView) view(list.getChildAt(1), "textView")).getText().toString());
		// Picking position 1 fills both fields with the older account and its saved password, and
		// closes the popup.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(popup.isShowing());
		assertEquals(older, text(login, "et_account"));
		assertEquals("secret4", text(login, "et_pwd"));
	}

	@Test
	public void autoLoginAfterStartAndChangeOpensTheLoginDialog() throws Exception {
		Game registered = new Game();
		OneNineGame.login(start(), registered);
		String account = name("auto");
		register(latestDialog(), registered, account, "secret6");

		MainActivity b = start();
		Game game = new Game();
		OneNineGame.login(b, game);
		Dialog auto = latestDialog();
		// With an account saved from an earlier screen, login shows the auto-login dialog naming
		// that account.
		assertTrue(auto instanceof AutoLoginDialog);
		assertTrue(text(auto, "tv_loading_message").contains(account));
		// Lets two seconds of main-looper time pass before the automatic login is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idleUntil(() -> game.uid != null);
		assertEquals(registered.uid, game.uid);
		assertFalse(auto.isShowing());
		OneNineGame.login(b, new Game());
		// After an automatic login, calling login again shows the plain login dialog.
		assertTrue(latestDialog() instanceof LoginDialog);

		MainActivity c = start();
		Game changed = new Game();
		OneNineGame.login(c, changed);
		auto = latestDialog();
		// Counted before btn_change, to show that changing stops the automatic login from sending.
		int sent = server.requests(10003).size();
		click(auto, "btn_change");
		Dialog login = latestDialog();
		assertTrue(login instanceof LoginDialog);
		assertFalse(auto.isShowing());
		// Even three seconds of main-looper time later, no 10003 request has gone out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(sent, server.requests(10003).size());
		// The login dialog opened by the change still logs in the saved account.
		click(login, "btn_login");
		idleUntil(() -> changed.uid != null);
		assertEquals(registered.uid, changed.uid);
	}

	@Test
	public void changeAccountReplacesTheUser() throws Exception {
		MainActivity a = start();
		Game trial = new Game();
		OneNineGame.login(a, trial);
		click(latestDialog(), "tx_try");
		idleUntil(() -> trial.uid != null);

		Game change = new Game();
		OneNineGame.changeAccount(a, change);
		String account = name("chg");
		String uid = register(latestDialog(), change, account, "secret7");
		// changeAccount replaces the trial user with the newly registered one and clears its trial
		// flag.
		assertNotEquals(trial.uid, uid);
		assertEquals(uid, "" + AppConfig.getUser().getId());
		assertEquals(account, AppConfig.getUser().getLoginname());
		assertFalse(AppConfig.getUser().isTry());
	}
}
