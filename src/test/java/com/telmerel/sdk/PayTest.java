/*
 * Takes payments from the game's pay call through PayActivity into the pay web page and back, and
 * checks orders that are refused before any page opens. loggedIn waits until AppConfig holds the
 * server's pay ways and logs a player in. openPay calls OneNineGame.pay and builds the PayActivity
 * it started. Child screens are started for a result, so the tests build them from the recorded
 * intent, then pass their result code and intent back with handBack. pageData reads the order that
 * the web page was loaded with: it URL-decodes the data parameter and decrypts it with CyptoUtils.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.yjy.game.OneNineGame;
import com.onenine.game.lib.callback.OneNineGameCallback;
import com.priberio.sh921.jdzz.MainActivity;
import com.telmerel.sdk.utils.CyptoUtils;
import com.telmerel.sdk.view.PayActivity;
import com.telmerel.sdk.view.WebViewActivity;
import com.telmerel.sdk.view.YBPayActivity;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {
	/**
	 * The pay ways the server hands out, in the same order as AppConfig.getPayways once loaded.
	 */
	private static final List<String> SERVER_PAYWAYS = Arrays.asList("alipay,upmp,kqxyk,yeepaympay,tenpay,19youcoin".split(","));
	/**
	 * Each pair is a pay row's view name and its pay way. A row is expected to be shown only when
	 * its way is in SERVER_PAYWAYS.
	 */
	private static final String[][] ROWS = { { "ll_zfb", "alipay" }, { "ll_yl", "upmp" }, { "ll_kq", "kqxyk" },
			{ "ll_yb", "yeepaympay" }, { "ll_cft", "tenpay" }, { "ll_pt", "19youcoin" } };

	/** The game's callback: what it was told. */
	static class Result implements OneNineGameCallback {
		/**
		 * Null until a success, which lets the left-page case assert that none came.
		 */
		String success;
		boolean failed;

		public void onOneNineGameSucess(String result) { success = result; }
		public void onOneNineGameFailure() { failed = true; }
		public void onOneNineGameCancel() { }
	}

	private static String orderId(String tag) {
		// nanoTime keeps order ids unique, so only the test that reuses one on purpose sends a
		// duplicate.
		return tag + System.nanoTime();
	}

	/** The game screen with a player logged in by one-key registration. */
	private static MainActivity loggedIn() throws Exception {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the pay ways are loaded, because PayActivity shows its rows according to
		// them.
		idleUntil(() -> SERVER_PAYWAYS.equals(Arrays.asList(AppConfig.getPayways().split(","))));
		oneKeyLogin(game);
		return game;
	}

	private static void pay(MainActivity game, String orderId, String productId, String desc, String name,
			String content, Result result) {
		// Amount 600 reaches the order request unchanged; the pay screen shows it as 6元 and the
		// page data as amount 6, that is 600 divided by 100.
		OneNineGame.pay(game, "" + AppConfig.getUser().getId(), orderId, 600, productId, desc, name, "60", "0", 1,
				"无", "10001", "勇士", "1", "一区", content, "0", "示例游戏", result);
	}

	/** Pays through OneNineGame and opens the PayActivity it starts. */
	private static PayActivity openPay(MainActivity game, String orderId, Result result) throws Exception {
		// Clears the queue so that the wait below sees only the activity this payment starts.
		shadowOf(game).clearNextStartedActivities();
		pay(game, orderId, "1", "60元宝", "元宝", "demo", result);
		// The pay screen is not started within the pay call itself, so it is waited for.
		idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	/** Builds the activity the parent started for a result. */
	private static <T extends Activity> T child(Activity parent, Class<T> cls, IntentForResult started) {
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Hands the finished child's result back to the parent, as the system does. */
	private static void handBack(Activity parent, IntentForResult started, Activity child) {
		// The child must already have finished before its result is handed back.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	private static JSONObject pageData(WebView webView) throws Exception {
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://pay.example/apis?data="));
		// The offset of 5 skips the five characters of data= itself.
		String data = URLDecoder.decode(url.substring(url.indexOf("data=") + 5), "UTF-8");
		return new JSONObject(CyptoUtils.decrypt(data));
	}

	private static WebView webView(Activity page) {
		return (WebView) view(page.getWindow().getDecorView(), "webView");
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a.getWindow().getDecorView(), name)).getText().toString();
	}

	@Test
	public void webPaySucceedsOnTheSuccessAddressAndFailsWhenLeft() throws Exception {
		MainActivity game = loggedIn();
		String paid = orderId("web");
		Result result = new Result();
		PayActivity pay = openPay(game, paid, result);
		// The latest 10012 request is this payment's order.
		JSONObject order = server.requests(10012).get(server.requests(10012).size() - 1);
		assertEquals(paid, order.getString("orderid"));
		assertEquals(600, order.getInt("amount"));
		assertEquals("账号：" + AppConfig.getUser().getLoginname(), text(pay, "tv_account"));
		assertEquals("游戏：示例游戏", text(pay, "tv_gameName"));
		assertEquals("金额：6元", text(pay, "tv_money"));
		for (String[] row : ROWS) {
			int shown = SERVER_PAYWAYS.contains(row[1]) ? View.VISIBLE : View.GONE;
			assertEquals(row[0], shown, view(pay.getWindow().getDecorView(), row[0]).getVisibility());
		}

		view(pay.getWindow().getDecorView(), "ll_zfb").performClick();
		IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
		WebViewActivity page = child(pay, WebViewActivity.class, started);
		// The web pay path sets no type extra; the card path below sets yb.
		assertNull(started.intent.getStringExtra("type"));
		JSONObject data = pageData(webView(page));
		assertEquals(10013, data.getInt("protocol"));
		assertEquals(paid, data.getString("cporderid"));
		assertEquals("alipay", data.getString("payway"));
		assertEquals(6, data.getInt("amount"));
		assertEquals(AppConfig.getUser().getId(), data.getInt("userid"));
		// Sends the page to the success address, after which it must have finished with a result.
		shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), "http://pay.example/apis/success");
		handBack(pay, started, page);
		assertEquals("支付回调", result.success);
		assertFalse(result.failed);
		assertTrue(pay.isFinishing());

		Result left = new Result();
		PayActivity again = openPay(game, orderId("left"), left);
		view(again.getWindow().getDecorView(), "ll_zfb").performClick();
		started = shadowOf(again).getNextStartedActivityForResult();
		page = child(again, WebViewActivity.class, started);
		// Leaving the page with black gives no success. PayActivity stays open and fails the
		// payment only on back.
		view(page.getWindow().getDecorView(), "black").performClick();
		handBack(again, started, page);
		assertFalse(again.isFinishing());
		assertFalse(left.failed);
		again.onBackPressed();
		assertTrue(left.failed);
		assertNull(left.success);
	}

	@Test
	public void cardPayChoosesTheCardKindAndPassesSuccessBack() throws Exception {
		MainActivity game = loggedIn();
		String paid = orderId("card");
		Result result = new Result();
		PayActivity pay = openPay(game, paid, result);
		view(pay.getWindow().getDecorView(), "ll_yb").performClick();
		IntentForResult ybStarted = shadowOf(pay).getNextStartedActivityForResult();
		YBPayActivity yb = child(pay, YBPayActivity.class, ybStarted);
		// The hint text follows the chosen card kind: it contains 17 at first and （5） once the
		// second kind is picked.
		assertTrue(text(yb, "tv").contains("17"));

		view(yb.getWindow().getDecorView(), "iv_choice").performClick();
		PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(list.isShowing());
		ListView rows = (ListView) view(list.getContentView(), "listview");
		// Picking position 1 closes the list and fills tv_choice with the chosen kind.
		shadowOf(rows).performItemClick(1);
		assertFalse(list.isShowing());
		assertEquals("电信充值卡", text(yb, "tv_choice"));
		assertTrue(text(yb, "tv").contains("（5）"));

		view(yb.getWindow().getDecorView(), "pay").performClick();
		IntentForResult started = shadowOf(yb).getNextStartedActivityForResult();
		WebViewActivity page = child(yb, WebViewActivity.class, started);
		assertEquals("yb", started.intent.getStringExtra("type"));
		JSONObject data = pageData(webView(page));
		assertEquals(paid, data.getString("cporderid"));
		// The page data carries the chosen card kind as its payway instead of yeepaympay.
		assertEquals("TELECOM-NET", data.getString("payway"));
		shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), "http://pay.example/apis/success");
		handBack(yb, started, page);
		view(yb.getWindow().getDecorView(), "black").performClick();
		// YBPayActivity's back button hands the success on, so PayActivity reports it and
		// finishes.
		handBack(pay, ybStarted, yb);
		assertEquals("支付回调", result.success);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void refusedOrdersSendNothingOrFail() throws Exception {
		MainActivity game = loggedIn();
		int sent = server.requests(10012).size();
		// An empty productId is refused with a toast, before any request is sent.
		pay(game, orderId("np"), "", "d", "n", "c", new Result());
		assertEquals("productId参数不能为空", ShadowToast.getTextOfLatestToast());
		// Each set places a | or a $ in exactly one of the four checked fields.
		String[][] bad = { { "o|1", "d", "n", "c" }, { "o1", "d$", "n", "c" }, { "o1", "d", "n|", "c" },
				{ "o1", "d", "n", "$c" } };
		for (String[] b : bad) {
			// Reset so that a toast from the previous set cannot satisfy this check.
			ShadowToast.reset();
			pay(game, orderId(b[0]), "1", b[1], b[2], b[3], new Result());
			assertEquals("orderId、productDesc、productName、content参数不正确", ShadowToast.getTextOfLatestToast());
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// None of the refused payments sent an order request.
		assertEquals(sent, server.requests(10012).size());

		String used = orderId("used");
		// Opening the pay screen once has sent this order id, so paying with it again fails and
		// opens no screen.
		openPay(game, used, new Result());
		Result repeated = new Result();
		pay(game, used, "1", "d", "n", "c", repeated);
		idleUntil(() -> repeated.failed);
		assertNull(shadowOf(game).getNextStartedActivity());

		// A % or & in the order id passes the local checks but still ends in a toast and no pay
		// screen.
		for (String odd : new String[] { "%", "&" }) {
			pay(game, orderId("o" + odd), "1", "d", "n", "c", new Result());
			idleUntil(() -> "订单格式不正确".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(game).getNextStartedActivity());
			ShadowToast.reset();
		}
	}
}
