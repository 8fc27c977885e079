/*
 * Constructing it has no effect; the context is not kept.
 */
package com.telmerel.sdk.utils;

import android.content.Context;

/**
 * 图片加载：列表图片由 BitmapHelp 加载，这里不另做缓存
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
