/*
 * Wraps one lazily created xUtils BitmapUtils that caches to an "images" disk directory with a
 * 20-thread pool. Three display overloads use it to load a URL into an ImageView asynchronously.
 * Each overload builds a fresh config that decodes as RGB_565, caps bitmap size at the screen size
 * and shows the given drawable while loading. Exceptions raised while setting up a load are
 * swallowed, so a bad drawable id or context leaves the view unchanged.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;

/**
 * Bitmap管理类
 */
public class BitmapHelp {

	/**
	 * Created on the first getBitmapUtils call and reused afterwards.
	 */
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		// Whichever context reaches this point first is the one bound to the shared instance;
		// contexts from later calls are ignored.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, getBitmapCacheDir(appContext));
			// 线程池线程最大的并发数
			bitmapUtils.configThreadPoolSize(20);
		}
		return bitmapUtils;
	}

	/**
	 * 获取图片缓存路径
	 */
	public static String getBitmapCacheDir(Context context) {
		// Stays null when the library lookup throws, and that null is what getBitmapUtils then
		// passes on.
		String bitmapdir = null;
		try {
			bitmapdir = BitmapCommonUtils.getDiskCacheDir(context, "images");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapdir;
	}

	/**
	 * 异步加载图片
	 */
	public static void display(Context appContext, ImageView container, String url, int loadingDrawableId,
			boolean isAnimation) {
		try {
			BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
			// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so decoded
			// images take half the memory.
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(appContext));
			bigPicDisplayConfig.setLoadingDrawable(appContext.getResources().getDrawable(loadingDrawableId));

			getBitmapUtils(appContext).display(container, url, bigPicDisplayConfig,
					new SimpleBitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView container, String url, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							// The default completion step runs only when a bitmap was decoded;
							// with null, the view keeps whatever it was showing.
							if (bitmap != null) {
								super.onLoadCompleted(container, url, bitmap, config, from);
							}
						}

					});

		} catch (Exception e) {
		}
	}

	/**
	 * 异步加载图片
	 */
	public static <T extends ImageView> void display(Context appContext, T container, String url, int loadingDrawableId,
			BitmapLoadCallBack<T> callBack) {
		try {
			BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(appContext));
			bigPicDisplayConfig.setLoadingDrawable(appContext.getResources().getDrawable(loadingDrawableId));
			// The caller's callback replaces the default completion handling, so the caller
			// decides what happens to the loaded bitmap.
			getBitmapUtils(appContext).display(container, url, bigPicDisplayConfig, callBack);
		} catch (Exception e) {
		}

	}

	/**
	 * 异步加载图片
	 */
	public static <T extends ImageView> void display(Context appContext, T container, String url, int loadingDrawableId,
			boolean isShowUrlPic, BitmapLoadCallBack<T> callBack) {
		try {
			// When false, no network request is made, the loading drawable becomes the final image
			// and callBack is never invoked.
			if (!isShowUrlPic) {// 如果不显示网络图片
				container.setImageResource(loadingDrawableId);
			} else {
				BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
				bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(appContext));
				bigPicDisplayConfig.setLoadingDrawable(appContext.getResources().getDrawable(loadingDrawableId));
				getBitmapUtils(appContext).display(container, url, bigPicDisplayConfig, callBack);
			}
		} catch (Exception e) {
		}

	}

}
