/*
 * Checks the server for a newer app version, asks the user, downloads the package with a progress
 * dialog, and hands it to the system installer. checkVersion stores the context and runs
 * CheckAsyncTask. An accepted notice calls init and then showDownloadDialog, which starts the
 * download on its own thread plus a timer that posts progress ticks. The download callback posts
 * success or error to the handler, so every dialog, toast and install step runs on the handler's
 * thread.
 */
package com.telmerel.sdk.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerel.sdk.down.DownloadFileCallback;
import com.telmerel.sdk.down.DownloadFileUtils;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.widget.MyAlertDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private String apkUrl = "";
	/**
	 * Expected MD5 sent by the server. It is compared with Utils.getMD5(context) before the update
	 * is offered, and with the downloaded package's first signature before installing.
	 */
	private String md5;
	private MyAlertDialog downloadDialog;
	private Context context;
	private String msg;
	private DownloadFileUtils downloadFileUtils;
	private ProgressBar mProgress;
	private Timer timer;
	private TimerTask task;
	private String filePath;
	private String fileName;
	private TextView mProgressText;
	private String apkFileSize;
	private String tmpFileSize;
	/**
	 * Message codes for handler: timer tick, finished download, failed download.
	 */
	private final int updateProgress = 1;
	private final int downloadSuccess = 2;
	private final int downloadError = 3;

	/**
	 * Lazily created shared instance returned by getUpdateManager; the public constructor still
	 * allows separate instances.
	 */
	private static UpdateManager updateManager;

	/**
	 * The context must be set before the task is built, because the CheckAsyncTask constructor
	 * reads it for the version, game and channel ids.
	 */
	public void checkVersion(Context context) {
		this.context = context;
		new CheckAsyncTask().execute();
	}

	public UpdateManager() {

	}

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("版本更新");
		// Not cancelable, so the dialog closes only through one of its two buttons; choosing
		// cancel leaves no download state set up.
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// init must run first, because showDownloadDialog needs filePath, fileName, timer
				// and task.
				init();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	protected void init() {
		filePath = Environment.getExternalStorageDirectory() + "/Update";
		fileName = getFileName(apkUrl);
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(updateProgress);
			}
		};
	}

	/**
	 * Returns everything after the last slash, so "/files/game.apk" gives "game.apk"; with no
	 * slash, lastIndexOf gives -1 and the whole url comes back.
	 */
	public String getFileName(String url) {
		int index = url.lastIndexOf("/");
		return url.substring(index + 1);
	}

	private void showDownloadDialog() {
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		downloadDialog = new MyAlertDialog(context);
		downloadDialog.setDialogTitle("正在下载新版本");
		downloadDialog.showProgress();
		mProgress = downloadDialog.mProgress;
		mProgressText = downloadDialog.mProgressText;
		downloadDialog.setCanceledOnTouchOutside(false);
		// Cancel stops the progress timer and the download, then finishes the hosting activity, so
		// context must be an Activity.
		downloadDialog.setOneButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				if (downloadFileUtils != null) {
					downloadFileUtils.cancel();
				}
				downloadDialog.dismiss();
				downloadDialog = null;
				((Activity) context).finish();
			}
		});
		downloadDialog.show();
		// The download blocks, so it runs on a plain thread; downloadFileUtils is assigned there,
		// and the progress ticks read it through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadFileUtils = new DownloadFileUtils(apkUrl, filePath,
						fileName, 3, callback);
				downloadFileUtils.downloadFile();
			}
		}).start();
		// The first tick comes after 500 ms, then one every 500 ms until success, error or cancel
		// stops the timer.
		timer.schedule(task, 500, 500);
	}

	class CheckAsyncTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> map = new HashMap<String, Object>();

		public CheckAsyncTask() {
			super();
			map.put("protocol", 10001);
			map.put("version", TelephoneUtils.getCurrentVersion(context));
			map.put("gameid", TelephoneUtils.getGameId(context));
			map.put("channelid", TelephoneUtils.getChannelId(context));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			String json = Utils.decode(context, result);
			if (json != null && !TextUtils.isEmpty(json)) {
				try {
					JSONObject jObject = new JSONObject(json);
					int code = jObject.optInt("result");
					// The update is offered only when result and flag are both 1 and the server
					// MD5 matches Utils.getMD5(context); a mismatch shows a toast instead.
					if (1 == code) {
						int upDateCode = jObject.optInt("flag");
						if (1 == upDateCode) {
							apkUrl = jObject.optString("filepath");
							msg = jObject.optString("msg");
							md5 = jObject.optString("filemd5");
							if (Utils.getMD5(context).equals(md5)) {
								System.out.println(Utils.getMD5(context));
								showNoticeDialog();
							} else {
								Utils.toast(context, "更新文件校验码不对");
							}
						}
					}
				} catch (final JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = NetManager.HttpPost(map);
			return result;
		}
	}

	/**
	 * Called from the download thread; it only forwards to handler, passing obj on success, which
	 * the handler reads as the total size in bytes.
	 */
	DownloadFileCallback callback = new DownloadFileCallback() {

		@Override
		public void downloadSuccess(Object obj) {
			Message msg = new Message();
			msg.what = downloadSuccess;
			msg.obj = obj;
			handler.sendMessage(msg);
		}

		@Override
		public void downloadError(Exception e, String errorTag) {
			handler.sendEmptyMessage(downloadError);
		}

	};

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this UpdateManager; that thread must have one, as the UI thread does.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == updateProgress) {
				long total = downloadFileUtils.getFileSize();
				long temp = downloadFileUtils.getTotalReadSize();
				// Skips ticks before any bytes arrive. For example, 5,242,880 of 10,485,760 bytes
				// gives 50.0 percent, bar value 50 and text "5.00MB/10.00MB".
				if (temp > 0) {
					float percent = temp * 100.0f / total;
					DecimalFormat df = new DecimalFormat("0.00");
					mProgress.setProgress((int) percent);
					apkFileSize = df.format(
							(float) total / 1024 / 1024)
							+ "MB";
					tmpFileSize = df.format(
							(float) temp / 1024 / 1024)
							+ "MB";
					mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				}
			} else if (msg.what == downloadSuccess && downloadDialog != null) {
				mProgress.setProgress(100);
				try {
					DecimalFormat df = new DecimalFormat("0.00");
					// The size text is wrapped in try, so a non-Long obj only skips the text and
					// the install still proceeds.
					long total = (Long) msg.obj;
					String apkFileSize = df.format((float) total / 1024
							/ 1024)
							+ "MB";
					mProgressText.setText(apkFileSize + "/" + apkFileSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The install starts before the timer and dialog are torn down and the activity is
				// finished.
				installApk();
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				if (downloadDialog != null) {
					downloadDialog.dismiss();
					downloadDialog = null;
				}
				((Activity) context).finish();
			} else if (msg.what == downloadError) {
				// On failure the dialog stays open at its last progress; only the timer stops.
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}

		private void installApk() {
			File apkfile = new File(filePath + "/" + fileName);
			if (!apkfile.exists()) {
				return;
			}
			// The downloaded package must carry the signing certificate whose MD5 the server sent.
			PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(apkfile.getPath(),
					PackageManager.GET_SIGNATURES);
			// Installs only when the archive parses, has at least one signature, and that first
			// signature's MD5 equals the server value; otherwise it shows a toast and stops.
			if (apk == null || apk.signatures == null || apk.signatures.length == 0
					|| !md5.equals(Utils.getMD5(apk.signatures[0]))) {
				Utils.toast(context, "更新文件校验码不对");
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}
	};

}
