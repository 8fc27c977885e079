/*
 * Opens the float menu's boutique, gift and notice lists, and checks paging, row contents, icon
 * loading, downloads, gift codes and the notice page. floatMenu starts the game and FxService and
 * taps the icon. open clicks a menu item, builds the activity from the intent it asked to start,
 * and waits for the first page in its ListView. Paging is driven by showing the last row and
 * sending the list's scroll listener an idle state. nextPageAfterAFailure points sdk.url at an
 * address that answers 404, then back, to show that a failed page can be asked for again.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.sh921.jdzz.MainActivity;
import com.telmerel.sdk.bean.Gamebean;
import com.telmerel.sdk.down.DownloadFileService;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.view.BoutiqueActivity;
import com.telmerel.sdk.view.GiftActivity;
import com.telmerel.sdk.view.NoticeActivity;
import com.telmerel.sdk.view.WebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The float menu's boutique, gifts and notices against the stand-in server. */
public class ListsTest extends AppTestBase {
	/**
	 * Its shadow queues the activities and services the SDK asked to start, which the tests take
	 * in order.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by floatMenu and kept so the gift test can log the player in after the list is open.
	 */
	private MainActivity game;

	/** Starts the game (MainActivity starts FxService) and taps the float icon: the menu. */
	private View floatMenu() throws Exception {
		// Waits until a 10000 request has reached the server and AppConfig.display is true before
		// the game is built.
		idleUntil(() -> !server.requests(10000).isEmpty() && AppConfig.display);
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		startFx();
		MyFloatView icon = FxService.mFloatLayout;
		tap(icon);
		assertTrue(icon.popupWindow.isShowing());
		return icon.popupWindow.getContentView();
	}

	/** Taps a menu item and starts the activity it asked for; waits for the first page. */
	private <T extends Activity> ListView open(View menu, String item, Class<T> type, int rows) throws Exception {
		// Each menu item must be visible before it is clicked.
		assertEquals(View.VISIBLE, view(menu, item).getVisibility());
		view(menu, item).performClick();
		// The click only asks for an activity, so the test builds it from the recorded intent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ListView lv = (ListView) view(activity.getWindow().getDecorView(), "listView");
		// A page of 10 rows gives a count of 11. getChildCount above 0 waits until the rows have
		// been laid out.
		idleUntil(() -> lv.getCount() == rows + 1 && lv.getChildCount() > 0); // rows and the footer
		return lv;
	}

	/** Scrolls the row into sight, as a player does, and gives its view. */
	private static View row(ListView lv, int position) {
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are numbered from the first visible row. For example, position 11 with first
		// visible position 8 is child 3.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String text(View row, String name) {
		return ((TextView) view(row, name)).getText().toString();
	}

	/** Shows the last row, as a scroll to the bottom does, and ends the scroll. */
	private static void scrollToEnd(ListView lv) {
		// The last position is the footer, so showing it means the list is at its bottom.
		row(lv, lv.getCount() - 1);
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		// Calls the list's own scroll listener with the idle state, as the end of a real scroll
		// would.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The next page fails (the address answers 404) and comes with the next scroll to the end. */
	private static void nextPageAfterAFailure(ListView lv) throws Exception {
		// Every SDK request now goes to an address that answers 404.
		System.setProperty("sdk.url", server.fileUrl("none"));
		scrollToEnd(lv);
		// Stops waiting once the list is hidden or its tag reads 1. The assert below then requires
		// that it is still shown.
		idleUntil(() -> lv.getVisibility() != View.VISIBLE || Integer.valueOf(1).equals(lv.getTag()));
		System.setProperty("sdk.url", server.url());
		assertEquals(View.VISIBLE, lv.getVisibility());
		// The footer is back to its 加载更多 text, so another scroll to the end may ask for the page
		// again.
		assertEquals("加载更多", text(lv, "listview_foot_more"));
		scrollToEnd(lv);
		// 13 counts the 10 rows of page 1, the 2 rows of page 2, and the footer.
		idleUntil(() -> lv.getCount() == 13);
	}

	@Test
	public void boutiquePagesAndDownloadsAGame() throws Exception {
		// The row icon is served from the app's own logo resource, whose bitmap the test expects
		// to be 128 wide.
		server.putFile("icon1.png", Files.readAllBytes(Paths.get("src/main/res/drawable/logo_l.png")));
		ListView lv = open(floatMenu(), "ll_boutique", BoutiqueActivity.class, 10);
		assertEquals("星海远征", text(row(lv, 0), "tv_name"));
		assertEquals("角色扮演|12.5M", text(row(lv, 0), "tv_desc"));
		ImageView icon = (ImageView) view(row(lv, 0), "imv_icon");
		idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 128);

		nextPageAfterAFailure(lv);
		// Request 0 was page 1, and the failed attempt never reached this server, so request 1 is
		// the retried page 2.
		assertEquals(2, server.requests(10014).get(1).getInt("pageIndex"));
		scrollToEnd(lv); // the short page ended paging
		// Sleeping 300 ms gives any further page request time to arrive; the count must still be
		// 2.
		Thread.sleep(300);
		assertEquals(2, server.requests(10014).size());

		// 300000 bytes from a fixed seed, enough for the three 100000-byte ranges checked at the
		// end.
		byte[] apk = new byte[300000];
		new Random(1).nextBytes(apk);
		server.putFile("game12.apk", apk);
		// Row 11 is the second row of page 2.
		view(row(lv, 11), "down").performClick();
		assertEquals("开启下载", ShadowToast.getTextOfLatestToast());
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("魔塔探险", ((Gamebean) download.getSerializableExtra("bean")).getGame_name());
		// Runs the download service the click asked for; startCommand passes flags 0 and start id
		// 1.
		Robolectric.buildService(DownloadFileService.class, download).create().startCommand(0, 1);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = download.getComponent(); // what the system lists while the service runs
		// With the download service listed as running, the next click must refuse and start no
		// second service.
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
		view(row(lv, 11), "down").performClick();
		assertEquals("已有下载任务,请稍后点击下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		// When the download has finished, the SDK starts an install activity for the saved file.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/game12.apk"), file);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		List<String> ranges = server.ranges("game12.apk");
		// Sorted so that the check does not depend on the order in which the parts were asked for.
		// The bounds are inclusive, so each part is 100000 bytes.
		Collections.sort(ranges);
		assertEquals(Arrays.asList("bytes=0-99999", "bytes=100000-199999", "bytes=200000-299999"), ranges);
	}

	@Test
	public void giftsNeedALoginAndGiveCodes() throws Exception {
		// The gift list's first page holds 3 rows, so the count waited for is 4.
		ListView lv = open(floatMenu(), "ll_gift", GiftActivity.class, 3);
		assertEquals("新手礼包", text(row(lv, 0), "tv_name"));
		assertEquals("铜钱x10000，体力药水x5", text(row(lv, 0), "tv_desc"));
		scrollToEnd(lv); // a short first page: no more pages are asked for
		Thread.sleep(300);
		// Only the first page was ever requested.
		assertEquals(1, server.requests(10015).size());
		view(row(lv, 0), "receive").performClick();
		// Before any login, the click is refused with a toast and no code.
		assertEquals("请您先登录再点击领取", ShadowToast.getTextOfLatestToast());

		oneKeyLogin(game);

		// Run twice, because the same player claiming again gets the same code rather than a
		// refusal.
		for (int i = 0; i < 2; i++) {
			view(row(lv, 0), "receive").performClick();
			// Kept so that the wait below sees a newly shown dialog, not the one from the round
			// before.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("新手礼包", shadowOf(code).getTitle().toString());
			assertEquals("NEWA1B2C3", shadowOf(code).getMessage().toString());
			// The positive button copies the code to the clipboard and shows a toast.
			code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
			assertEquals("NEWA1B2C3", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0)
					.getText().toString());
		}

		for (int other = 901; other <= 902; other++) { // other players take the festival codes
			Map<String, Object> claim = new HashMap<String, Object>();
			claim.put("protocol", 10017);
			claim.put("cardid", 3);
			claim.put("userid", other);
			// Posts directly through NetManager, outside the UI, as claims by other user ids.
			assertTrue(NetManager.HttpPost(claim) != null);
		}
		// Row 2's gift, whose codes the claims above used up, answers only with the 礼包已领完 toast.
		view(row(lv, 2), "receive").performClick();
		idleUntil(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void noticeOpensInTheWebView() throws Exception {
		ListView lv = open(floatMenu(), "ll_notice", NoticeActivity.class, 10);
		nextPageAfterAFailure(lv);
		// As in the boutique test, request 1 is the retried page 2.
		assertEquals(2, server.requests(10016).get(1).getInt("pageIndex"));
		assertEquals("春节活动预告", text(row(lv, 11), "tv_name"));
		View row = row(lv, 1);
		assertEquals("新区开启预告", text(row, "tv_name"));
		// Clicking a notice row starts WebViewActivity with the row's name and page address.
		lv.performItemClick(row, 1, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("新区开启预告", intent.getStringExtra("name"));
		assertEquals(server.fileUrl("notice2.html"), intent.getStringExtra("url"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("新区开启预告", text(web.getWindow().getDecorView(), "title"));
		// The web view loads the notice address taken from the intent.
		assertEquals(server.fileUrl("notice2.html"), shadowOf((WebView) view(web.getWindow().getDecorView(), "webView"))
				.getLastLoadedUrl());
	}
}
