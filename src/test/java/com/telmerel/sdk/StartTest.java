package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.app.yjy.game.OneNineGame;
import com.priberio.sh921.jdzz.MainActivity;
import com.priberio.sh921.jdzz.R;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class StartTest extends AppTestBase {
	private static final String SERVER_PAYWAYS = "alipay,upmp,kqxyk,yeepaympay,tenpay,19youcoin";

	@Test
	public void appStartActivatesTheDevice() throws Exception {
		idleUntil(() -> !server.requests(10000).isEmpty() && SERVER_PAYWAYS.equals(AppConfig.getPayways()));
		assertTrue(AppConfig.display);
		JSONObject request = server.requests(10000).get(0);
		assertEquals("1001", request.getString("gameid"));
		assertEquals("19", request.getString("channelid"));
		assertEquals("100119", request.getString("packageid"));
	}

	@Test
	public void sdkStartFromTheGameShowsTheFloatIcon() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int before = server.requests(10000).size();
		Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> server.requests(10000).size() >= before + 1);
		Intent started = shadowOf(app).peekNextStartedService();
		assertEquals(FxService.class.getName(), started.getComponent().getClassName());

		startFx();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
		MyFloatView icon = (MyFloatView) views.get(views.size() - 1);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.float_n, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void splashShowsTheLogoForAboutTwoSeconds() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		long start = System.currentTimeMillis();
		OneNineGame.splash(activity, false);
		Dialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		View logo = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.logo_l, shadowOf(logo.getBackground()).getCreatedFromResId());
		idleUntil(() -> !dialog.isShowing());
		assertTrue(System.currentTimeMillis() - start >= 1900);
		assertFalse(dialog.isShowing());
	}
}
