// Stand-in for xUtils 2 (com.lidroid.xutils) in stubs/: only what the SDK's callers use.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/** Told on the UI thread how a load ended. */
public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	/** {@code drawable} is the config's loading drawable (may be null). */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
