/*
 * Runs a single draggable floating button above other apps for as long as the service lives. On
 * creation it builds window layout parameters and restores the last saved position from the
 * "sdk_location" preferences, which MyFloatView writes when a drag ends. It then adds the shared
 * MyFloatView to the window manager, hiding it when Utils.isOpen returns false. Each start command
 * shows the button again, resets its icon and restarts its two-second hide timer. Destruction
 * removes the button from the window and recycles its bitmap.
 */
package com.telmerel.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.Utils;

public class FxService extends Service {
	private final static String TAG = "FxService";
	WindowManager mWindowManager;// wm
	WindowManager.LayoutParams wmParams;// 布局
	/**
	 * Static and holding the MyFloatView singleton, so it refers to the same view object across
	 * service restarts within one process.
	 */
	public static MyFloatView mFloatLayout;
	private boolean visible = true;

	@Override
	public void onCreate() {
		super.onCreate();
		createFloatView();
		// onCreate runs once per service instance, so this check only sets the initial state;
		// later starts are handled by onStartCommand.
		if (!Utils.isOpen(this)) {
			mFloatLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 创建浮动窗口的方法
	 */
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// TYPE_PHONE lets this window sit above other applications' windows.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗口至左上角
		// 以屏幕左上角为原点，设置x、y初始值
		Display localDisplay = mWindowManager.getDefaultDisplay();
		SharedPreferences sp = getSharedPreferences("sdk_location", MODE_PRIVATE);
		// On first run nothing is saved, so the button starts at the left edge at half the display
		// height; for example, a 1920-pixel-tall display gives y = 960.
		wmParams.x = sp.getInt("x", 0);
		wmParams.y = sp.getInt("y", localDisplay.getHeight() / 2);
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// If the singleton already exists, getInstance returns it with the params and window
		// manager it was first built with, not the ones made here.
		mFloatLayout = MyFloatView.getInstance(this, wmParams, mWindowManager);
		mWindowManager.addView(mFloatLayout, wmParams);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mFloatLayout is static and is not cleared here, so it still refers to the removed view
		// after this call.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout.setBitmapRecycle();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When Utils.isOpen is false, a start command leaves the button as it is.
		if (Utils.isOpen(this)) {
			if (mFloatLayout != null) {
				mFloatLayout.setVisibility(View.VISIBLE);
				mFloatLayout.setImageResource(ResourceUtil.getDrawableId(this, "float_n"));
				mFloatLayout.startTimer();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
