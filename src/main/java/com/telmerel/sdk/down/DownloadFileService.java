/*
 * Started service that downloads one game package in the background. onStartCommand reads the
 * Gamebean and picks a target in the external Download folder named after the URL's last path
 * segment. It then runs DownloadFileUtils with three parts on a new thread. That thread blocks
 * until the download ends and then either opens the package installer or posts a failure toast.
 * Both paths post stopSelf with this start's id to the main thread.
 */
package com.telmerel.sdk.down;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telmerel.sdk.bean.Gamebean;
import com.telmerel.sdk.utils.Utils;

import java.io.File;

/**
 * 下载精品游戏：下载成功后打开安装界面，失败时提示，然后停止服务
 */
public class DownloadFileService extends Service {
	/**
	 * Callbacks arrive on the worker thread, so the toast and stopSelf are posted to the main
	 * thread through this handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Gamebean bean = (Gamebean) intent.getSerializableExtra("bean");
		final String url = bean.getGame_soft_url();
		final File file = new File(Environment.getExternalStorageDirectory() + "/Download",
				url.substring(url.lastIndexOf("/") + 1));
		new Thread(new Runnable() {
			@Override
			public void run() {
				new DownloadFileUtils(url, file.getParent(), file.getName(), 3, new DownloadFileCallback() {
					@Override
					public void downloadSuccess(Object obj) {
						Intent install = new Intent(Intent.ACTION_VIEW);
						// Required because the activity is started from a service, which has no
						// task of its own.
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						startActivity(install);
						finish(startId);
					}

					@Override
					public void downloadError(Exception e, String errorTag) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Utils.toast(DownloadFileService.this, "下载失败");
							}
						});
						finish(startId);
					}
				}).downloadFile();
			}
		}).start();
		// The service is not recreated after being killed, so an interrupted download is dropped.
		return START_NOT_STICKY;
	}

	private void finish(final int startId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// With a start id, the service stops only if no newer start request has arrived,
				// so a later download is not cut off.
				stopSelf(startId);
			}
		});
	}
}
