/*
 * A single floating ImageView that the user can drag or tap, and that switches to an edge icon
 * after two idle seconds. A touch cancels the hide timer and restores the normal icon through the
 * handler. Dragging moves the window live; on release the button snaps to the left or right screen
 * edge and saves its position to "sdk_location", which FxService reads on its next creation. A
 * short tap instead toggles a PopupWindow whose rows open SDK activities or report logout.
 * ScheduleRun's timer task posts HIDE to the handler, so icon changes run on the handler's thread
 * rather than the timer thread.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.listener.LogoutListener;
import com.telmerel.sdk.view.AccountActivity;
import com.telmerel.sdk.view.BoutiqueActivity;
import com.telmerel.sdk.view.DialogActivity;
import com.telmerel.sdk.view.GiftActivity;
import com.telmerel.sdk.view.NoticeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MyFloatView extends ImageView {
	/**
	 * One view per process; getInstance keeps the context, params and window manager passed on its
	 * first call.
	 */
	private static MyFloatView instance;
	/**
	 * A new Rect has top 0, so raw Y coordinates are used unchanged.
	 */
	public int TOOL_BAR_HIGH = new Rect().top;
	private SharedPreferences sp;
	private ScheduleRun scheduleRun;
	public PopupWindow popupWindow;
	/**
	 * Set from outside this class, and must be set before the logout row is tapped, since the
	 * click handler calls it directly.
	 */
	public static LogoutListener listener;

	/**
	 * mTouchX and mTouchY hold the finger's offset inside the view at ACTION_DOWN and keep the
	 * grab point under the finger while dragging; mStartX and mStartY hold the raw down point for
	 * tap detection.
	 */
	private float mStartX, mStartY, mTouchX, mTouchY;
	private float x, y, left;
	private Bitmap bitmap;

	public WindowManager wm;
	public WindowManager.LayoutParams params;
	private Context context;
	public final int VISIABLE = 0x01;
	public final int HIDE = 0x02;
	/**
	 * Bound to the looper of the thread that constructs the view, so the timer thread's messages
	 * are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == VISIABLE) {
				MyFloatView.this.setImageResource(ResourceUtil.getDrawableId(context, "float_n"));
			} else if (msg.what == HIDE) {
				// The icon is not swapped while the menu is open.
				if (popupWindow == null || !popupWindow.isShowing()) {
					// On a 1080-pixel-wide display, x = 0 gives the left icon and x = 1080 gives
					// the right one.
					if (params.x < wm.getDefaultDisplay().getWidth() / 2) {
						MyFloatView.this.setImageResource(ResourceUtil.getDrawableId(context, "left_hide"));
					} else {
						MyFloatView.this.setImageResource(ResourceUtil.getDrawableId(context, "right_hide"));
					}
					System.out.println(MyFloatView.this.getWidth());
					System.out.println(MyFloatView.this.getHeight());
				}
			}
		};
	};
	private View left_view;

	private MyFloatView(Context context, WindowManager.LayoutParams params, WindowManager paramWindowManager) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		setImageResource(ResourceUtil.getDrawableId(context, "float_n"));
		// The values are width 0 and height -2, the WRAP_CONTENT value.
		setLayoutParams(new WindowManager.LayoutParams(0, -2));
		wm = paramWindowManager;
		this.params = params;
		this.context = context;
		this.sp = context.getSharedPreferences("sdk_location", Context.MODE_PRIVATE);
		scheduleRun = new ScheduleRun();
		// Built once here; land replaces popupWindow with a new instance each time the menu opens.
		initPopupWindow();
	}

	public static MyFloatView getInstance(Context context, WindowManager.LayoutParams params,
			WindowManager paramWindowManager) {
		if (instance == null) {
			instance = new MyFloatView(context, params, paramWindowManager);
		}
		return instance;
	}

	private void jumpActicity(Class c) {
		// The menu is closed first, and the button stays invisible until something sets it visible
		// again, as FxService.onStartCommand does.
		if (popupWindow.isShowing())
			popupWindow.dismiss();
		this.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(context, c);
		// Required because context may be a service rather than an activity, and starting an
		// activity from a non-activity context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		left_view = inflater.inflate(ResourceUtil.getLayoutId(context, "float_layout"), null);

		popupWindow = new PopupWindow(left_view, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Only hides the row; its click listener below is still attached.
		if (!AppConfig.display) {
			left_view.findViewById(ResourceUtil.getId(context, "ll_boutique")).setVisibility(View.GONE);
		}
		left_view.findViewById(ResourceUtil.getId(context, "ll_boutique")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpActicity(BoutiqueActivity.class);
			}
		});
		left_view.findViewById(ResourceUtil.getId(context, "ll_gift")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpActicity(GiftActivity.class);
			}
		});
		left_view.findViewById(ResourceUtil.getId(context, "ll_account")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpActicity(AccountActivity.class);
			}
		});
		left_view.findViewById(ResourceUtil.getId(context, "ll_notice")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpActicity(NoticeActivity.class);
			}
		});
		left_view.findViewById(ResourceUtil.getId(context, "ll_logout")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onLogoutSucess();
			}
		});
		left_view.findViewById(ResourceUtil.getId(context, "ll_hide")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpActicity(DialogActivity.class);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch stops the pending hide; a new timer starts only after a drag release or when
		// the menu is dismissed.
		if (scheduleRun != null)
			scheduleRun.stop();
		mHandler.sendEmptyMessage(VISIABLE);

		x = event.getRawX();
		y = event.getRawY() - TOOL_BAR_HIGH;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();
			mStartX = x;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging is disabled while the menu is open.
			if (popupWindow == null || popupWindow.isShowing())
				break;
			updatePosition();
			break;
		case MotionEvent.ACTION_UP:
			// 移动距离很小时视为点击
			if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
				showPopupWindow();
			} else {
				if (popupWindow != null && !popupWindow.isShowing()) {
					// 松手后贴靠到屏幕左边或右边
					int juli = (int) (x - mTouchX);
					int width = wm.getDefaultDisplay().getWidth();
					if (juli > width / 2) {
						juli = width;
					} else {
						juli = 0;
					}
					params.x = juli;
					params.y = (int) (y - mTouchY);
					wm.updateViewLayout(this, params);
					// The timer was stopped at the top of this method, so a fresh one restarts the
					// two-second hide countdown.
					scheduleRun = new ScheduleRun();
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("x", juli);
					edit.putInt("y", (int) (y - mTouchY));
					// commit writes synchronously, so the position is on disk before the next
					// touch.
					edit.commit();
				}
			}
			mTouchY = mTouchX = 0;
			break;
		}
		return false;
	}

	private void showPopupWindow() {
		// A tap while the menu is open closes it and restarts the hide timer; otherwise the timer
		// stops and the menu opens.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			scheduleRun = new ScheduleRun();
		} else {
			scheduleRun.stop();
			land();
		}
	}

	private void land() {
		// Uses the same left-or-right test as the snap, with equality counting as left.
		int juli = (int) (x - mTouchX);
		int width = wm.getDefaultDisplay().getWidth();
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(this.getResources(), ResourceUtil.getDrawableId(context, "float_n"));
		if (juli <= width / 2) {
			left_view.setBackgroundResource(ResourceUtil.getDrawableId(context, "xf_left"));
			popupWindow = new PopupWindow(left_view, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// The offset is measured inward from the chosen screen edge, so the menu sits just
			// beside the button.
			popupWindow.showAtLocation(this, Gravity.LEFT, bitmap.getWidth(), 0);
		} else {
			left_view.setBackgroundResource(ResourceUtil.getDrawableId(context, "xf_right"));
			popupWindow = new PopupWindow(left_view, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.showAtLocation(this, Gravity.RIGHT, bitmap.getWidth(), 0);
		}
	}

	private void updatePosition() {
		// Keeps the grab point under the finger: grabbed 30 pixels into the view with the finger
		// at raw x 400, the window x becomes 370.
		params.x = (int) (x - mTouchX);
		params.y = (int) (y - mTouchY);
		wm.updateViewLayout(this, params);
	}

	// 2秒后发送隐藏消息
	private class ScheduleRun {
		/**
		 * Each ScheduleRun owns one Timer thread. A cancelled Timer cannot schedule again, so
		 * every restart builds a new ScheduleRun.
		 */
		Timer timer = new Timer();

		public ScheduleRun() {
			super();
			// One-shot, 2000 ms after construction.
			timer.schedule(new ScheduleRunTask(), 2000);
		}

		public void stop() {
			timer.cancel();
		}

		class ScheduleRunTask extends TimerTask {
			@Override
			public void run() {
				// Runs on the timer thread and only posts a message, leaving view changes to the
				// handler.
				mHandler.sendEmptyMessage(HIDE);
			}
		}
	}

	public void startTimer() {
		// Starts a fresh two-second countdown; FxService calls this when it shows the button.
		scheduleRun = new ScheduleRun();
	}

	public void setBitmapRecycle() {
		// Only the width-probe bitmap from land is recycled, and it exists only if the menu was
		// opened at least once.
		if (bitmap != null)
			bitmap.recycle();
	}
}
