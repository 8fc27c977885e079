/*
 * Runs the account centre (AccountActivity) the way a player does, against the server from
 * AppTestBase. Each test first registers a fresh player through signIn. It switches pages by
 * tapping the pager indicator's titles, types into fields, and checks each step by the toast that
 * expect waits for. A changed password is finally proven by logging in again with assertLogin. The
 * rules test calls the account, password and phone validators, the cipher and the saved-info
 * reader directly.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberio.sh921.jdzz.MainActivity;
import com.priberio.sh921.jdzz.R;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.CyptoUtils;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.AccountActivity;
import com.telmerel.sdk.widget.AutoLoginDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account centre and its pages, and the rules these rest on. */
public class AccountCentreTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void accountCentreFromTheFloatMenuAndChangePassword() throws Exception {
		MainActivity game = signIn("centre01", "secret01");
		User user = AppConfig.getUser();
		startFx();
		menu("ll_account");
		FragmentActivity centre = open(AccountActivity.class);
		ViewGroup titles = (ViewGroup) view(root(centre), "pagerindicator");
		assertEquals(4, titles.getChildCount());
		// Opened from the float menu, the centre starts on the bind-phone page.
		assertEquals("绑定手机", text(titles.getChildAt(pager(centre).getCurrentItem())));
		// Page 3 shows the logged-in user's loginname and systemname.
		View home = page(centre, 3);
		assertEquals(user.getLoginname(), text(view(home, "loginname")));
		assertEquals(user.getSystemname(), text(view(home, "systemname")));
		view(root(centre), "black").performClick();
		assertTrue(centre.isFinishing());
		// A second centre, built without an intent, for the change-password page.
		centre = Robolectric.buildActivity(AccountActivity.class).setup().get();

		View change = page(centre, 1);
		assertEquals("centre01", text(view(change, "et_account")));
		expect(view(change, "btn_submit"), "账号密码不能为空");
		set(change, "et_oldPwd", "secret01");
		set(change, "et_newPwd", "new-pwd1");
		expect(view(change, "btn_submit"), "新密码格式不对,请输入6-16位的字母或数字");
		// Both failures so far are local: no change-password request (10004) has reached the
		// server.
		assertTrue(server.requests(10004).isEmpty());
		set(change, "et_oldPwd", "wrong001");
		set(change, "et_newPwd", "secret02");
		// With a valid new password the request goes out, and the server refuses the wrong old
		// one.
		expect(view(change, "btn_submit"), "原密码错误");
		set(change, "et_oldPwd", "secret01");
		expect(view(change, "btn_submit"), "修改密码成功");
		assertLogin(game, "centre01", "secret02");
	}

	@Test
	public void bindPhoneThenRetrievePassword() throws Exception {
		MainActivity game = signIn("binder01", "secret01");
		ActivityController<AccountActivity> centre = Robolectric.buildActivity(AccountActivity.class).setup();
		View bind = page(centre.get(), 2);
		set(bind, "et_pwd", "secret01");
		set(bind, "et_phone", "1391234567");
		View send = view(bind, "btn_sendSms");
		expect(send, "手机号码格式错误");
		// A 10-digit phone is refused before any SMS request (10005), and the button stays usable.
		assertTrue(send.isEnabled() && server.requests(10005).isEmpty());
		set(bind, "et_phone", "13912345678");
		expect(send, "获取验证码成功");
		assertFalse(send.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// 1.5 s after a send, the button shows the countdown at 120 seconds.
		assertEquals("120秒后重发", text(send));
		set(bind, "et_smsCode", "12345");
		expect(view(bind, "btn_submit"), "验证码错误");
		set(bind, "et_smsCode", server.lastCode("13912345678"));
		expect(view(bind, "btn_submit"), "绑定手机号码成功");
		// 60 s later the countdown still blocks resending. Closing the centre and waiting 70 s
		// more makes 130 s in all, past the 120 s, so the button comes back with its first label
		// even though its activity is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertFalse(send.isEnabled());
		close(centre);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		assertTrue(send.isEnabled());
		assertEquals("发送验证码", text(send));

		view(loginDialog(game), "tx_forget_pwd").performClick();
		// The forget-password link opens the centre on page 0.
		ActivityController<AccountActivity> found = started(AccountActivity.class);
		assertEquals(0, pager(found.get()).getCurrentItem());
		assertEquals("找回密码", text(((ViewGroup) view(root(found.get()), "pagerindicator")).getChildAt(0)));
		View retrieve = page(found.get(), 0);
		set(retrieve, "et_account", "binder01");
		set(retrieve, "et_phone", "13800000000");
		send = view(retrieve, "btn_sendSms");
		expect(send, "手机号码与账号绑定的不一致");
		// A rejected phone gets no code from the server.
		assertNull(server.lastCode("13800000000"));
		// Lets 125 s pass, beyond the 120-s countdown, before sending again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
		set(retrieve, "et_phone", "13912345678");
		expect(send, "获取验证码成功");
		assertFalse(send.isEnabled());
		set(retrieve, "et_pwd", "secret03");
		set(retrieve, "et_smsCode", "12345");
		expect(view(retrieve, "btn_submit"), "验证码错误");
		set(retrieve, "et_smsCode", server.lastCode("13912345678"));
		expect(view(retrieve, "btn_submit"), "提交成功");
		close(found);
		// As on the bind page, the countdown ends and resets the label after its activity was
		// destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
		assertEquals("发送验证码", text(send));
		assertLogin(game, "binder01", "secret03");
	}

	@Test
	public void rules() {
		// Both validators accept 6 to 16 letters or digits, and refuse fewer, more, other
		// characters, empty and null.
		for (String ok : new String[] { "abc123", "ABCdef0123456789", "123456" }) {
			assertTrue(ok, Utils.CheckAccount(ok) && Utils.CheckPwd(ok));
		}
		for (String bad : new String[] { "abc12", "ABCdef01234567890", "abc_123", "abc 123", "账号账号账号", "", null }) {
			assertFalse(bad, Utils.CheckAccount(bad) || Utils.CheckPwd(bad));
		}
		// An 11-digit number starting with 1 passes; another first digit, 10 or 12 digits, a
		// letter or null fail.
		assertTrue(TelephoneUtils.rulesPhone("13912345678"));
		for (String bad : new String[] { "23912345678", "1391234567", "139123456789", "1391234567a", null }) {
			assertFalse(bad, TelephoneUtils.rulesPhone(bad));
		}
		assertEquals("a,b", CyptoUtils.decrypt(CyptoUtils.encrypt("a,b")));
		// decrypt returns null, not an exception, for input that isn't base64, doesn't decrypt, or
		// is null.
		assertNull(CyptoUtils.decrypt("not base64 !"));
		assertNull(CyptoUtils.decrypt("AAAAAAAAAAAAAAAAAAAAAA=="));
		assertNull(CyptoUtils.decrypt(null));
		// Unreadable saved data makes SaveInfo.getInfo return null.
		app.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("data", "garbage").commit();
		assertNull(SaveInfo.getInfo(app));
	}

	/** Starts the game and registers a player through the login dialog's register link. */
	private MainActivity signIn(String name, String pwd) throws Exception {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		view(loginDialog(game), "tx_reg").performClick();
		Dialog reg = latestDialog();
		type(reg, "et_account", name);
		type(reg, "et_pwd", pwd);
		view(reg, "reg").performClick();
		// Registration finishes on a background thread; a user appearing in AppConfig marks it
		// done.
		idleUntil(() -> AppConfig.getUser() != null);
		return game;
	}

	private static Dialog loginDialog(MainActivity game) {
		game.findViewById(R.id.login).performClick();
		// A saved account brings the auto-login dialog instead. btn_change cancels its pending
		// login and opens the normal one, so callers always get the plain login dialog.
		if (latestDialog() instanceof AutoLoginDialog) {
			view(latestDialog(), "btn_change").performClick();
		}
		return latestDialog();
	}

	private void assertLogin(MainActivity game, String name, String pwd) throws Exception {
		Dialog login = loginDialog(game);
		type(login, "et_account", name);
		type(login, "et_pwd", pwd);
		expect(view(login, "btn_login"), "登录成功");
		// The toast alone isn't enough: AppConfig must now hold that account.
		assertEquals(name, AppConfig.getUser().getLoginname());
	}

	/** Taps "black"; the system then destroys the finished centre, while its countdown may still run. */
	private static void close(ActivityController<AccountActivity> centre) {
		view(root(centre.get()), "black").performClick();
		assertTrue(centre.get().isFinishing());
		// The controller plays the system's part, taking the finished activity through pause, stop
		// and destroy.
		centre.pause().stop().destroy();
	}

	/** Taps the page's title and returns the view of the page then shown. */
	private static View page(FragmentActivity a, int index) {
		((ViewGroup) view(root(a), "pagerindicator")).getChildAt(index).performClick();
		// Idling lets the tap's page change and fragment creation run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(index, pager(a).getCurrentItem());
		// Finds the page's fragment by the tag android:switcher:<pager id>:<index>; with pager id
		// 7 and index 2 that is android:switcher:7:2.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager(a).getId() + ":" + index)
				.getView();
	}

	private static ViewPager pager(FragmentActivity a) {
		return (ViewPager) view(root(a), "pager");
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void set(View root, String name, String text) {
		((TextView) view(root, name)).setText(text);
	}

	/** Taps and waits for the next toast, which must say that. */
	private static void expect(View button, String toast) throws Exception {
		// The count is taken before the tap, so an older toast with the same text can't pass the
		// check.
		int before = ShadowToast.shownToastCount();
		button.performClick();
		idleUntil(() -> ShadowToast.shownToastCount() > before);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
