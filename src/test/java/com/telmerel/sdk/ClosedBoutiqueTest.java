/*
 * Runs against a server that closeBoutique has told to turn the boutique off. The float menu must
 * hide ll_boutique while ll_gift stays. A boutique opened anyway must toast that it has no games
 * and keep its list hidden.
 */
package com.telmerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.priberio.sh921.jdzz.MainActivity;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.view.BoutiqueActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A server whose activation switches the boutique off (isShow 0) and that has no games. */
public class ClosedBoutiqueTest extends AppTestBase {

	@BeforeClass
	public static void closeBoutique() throws Exception {
		server.closeBoutique();
	}

	@Test
	public void theMenuHasNoBoutiqueAndTheBoutiqueHasNoGames() throws Exception {
		// Waits until the activation has arrived and cleared AppConfig.display before the game
		// starts.
		idleUntil(() -> !server.requests(10000).isEmpty() && !AppConfig.display);
		Robolectric.buildActivity(MainActivity.class).setup();
		startFx();
		MyFloatView icon = FxService.mFloatLayout;
		tap(icon);
		assertEquals(View.GONE, view(icon.popupWindow.getContentView(), "ll_boutique").getVisibility());
		assertEquals(View.VISIBLE, view(icon.popupWindow.getContentView(), "ll_gift").getVisibility());

		BoutiqueActivity boutique = Robolectric.buildActivity(BoutiqueActivity.class).setup().get();
		idleUntil(() -> "暂时无精品游戏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(view(boutique.getWindow().getDecorView(), "listView").isShown());
	}
}
