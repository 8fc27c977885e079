// Stand-in for xUtils 2 (com.lidroid.xutils) in stubs/: only what the SDK's callers use.
package com.lidroid.xutils.bitmap;

import java.io.File;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

	private BitmapCommonUtils() {
	}

	/** The path of a folder named {@code dirName} under the app's cache dir (created if missing). */
	public static String getDiskCacheDir(Context context, String dirName) {
		File dir = new File(context.getCacheDir(), dirName);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The screen's size in pixels. */
	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new BitmapSize(dm.widthPixels, dm.heightPixels);
	}
}
