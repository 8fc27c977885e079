package com.telmerel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.priberio.sh921.jdzz.MainActivity;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.widget.MyAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check that starts with the SDK (OneNineGame.onCreate from MainActivity). */
public class UpdateTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final File apkFile = new File(Environment.getExternalStorageDirectory(), "Update/update.apk");
	private final Signature certificate = new Signature("3082010a0282010100c3a1f0");
	private String md5;
	private MainActivity game;

	@Before
	public void signTheApp() {
		assertEquals("", Utils.getMD5(app)); // Robolectric's package has no certificate
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { certificate };
		md5 = Utils.getMD5(app);
		assertEquals(32, md5.length());
	}

	/** What the system reads from the downloaded package: it is signed with that certificate. */
	private void signTheDownload(Signature signature) {
		PackageInfo apk = new PackageInfo();
		apk.signatures = new Signature[] { signature };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkFile.getPath(), apk);
	}

	/** Serves those bytes as update.apk of version 2 and taps 立即更新; the tap waits in the main looper. */
	private void offerTheUpdate(byte[] apk) throws Exception {
		server.putFile("update.apk", apk);
		server.setUpdate("2", md5);
		game = startGame();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("发现新版本，修复了若干问题，请更新。", shadowOf(notice).getMessage().toString());
		assertEquals("立即更新", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Starts the game and waits until the SDK has had the server's answer to the version check. */
	private MainActivity startGame() throws Exception {
		int before = server.requests(10001).size();
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> server.requests(10001).size() > before);
		assertEquals("1", server.requests(10001).get(before).getString("version"));
		for (int i = 0; i < 20; i++) {
			idleUntil(() -> true);
			Thread.sleep(20);
		}
		return game;
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		byte[] apk = new byte[1024 * 1024];
		new Random(2).nextBytes(apk);
		signTheDownload(certificate);
		offerTheUpdate(apk);
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		MyAlertDialog progress = (MyAlertDialog) latestDialog();
		assertFalse(progress.isShowing());
		assertEquals(100, progress.mProgress.getProgress());
		assertEquals("1.00MB/1.00MB", progress.mProgressText.getText().toString());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals(apkFile, file);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(game.isFinishing());
	}

	@Test
	public void aDownloadSignedByAnotherCertificateIsNotInstalled() throws Exception {
		signTheDownload(new Signature("3082010a0282010100d4b2e1"));
		offerTheUpdate(new byte[1024]);
		idleUntil(() -> "更新文件校验码不对".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cancellingTheDownloadInstallsNothing() throws Exception {
		signTheDownload(certificate);
		offerTheUpdate(new byte[1024 * 1024]);
		while (!(latestDialog() instanceof MyAlertDialog)) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the tap's own task, which starts the download
		}
		Dialog progress = latestDialog();
		view(progress, "rightButton").performClick(); // before the main looper hears how the download went
		assertFalse(progress.isShowing());
		assertTrue(game.isFinishing());
		for (int i = 0; i < 50; i++) { // longer than the whole download takes
			idleUntil(() -> true);
			Thread.sleep(20);
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		server.removeFile("update.apk");
		server.setUpdate("2", md5);
		MainActivity game = startGame();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(game.isFinishing());
	}

	@Test
	public void wrongMd5OffersNothing() throws Exception {
		server.setUpdate("2", "0123456789abcdef0123456789abcdef");
		startGame();
		assertEquals("更新文件校验码不对", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		server.setUpdate("1", md5);
		startGame();
		assertNotEquals("更新文件校验码不对", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
