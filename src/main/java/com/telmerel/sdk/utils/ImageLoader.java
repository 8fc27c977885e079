package com.telmerel.sdk.utils;

import android.content.Context;

/**
 * 图片加载：列表图片由 BitmapHelp 加载，这里只保留上下文
 */
public class ImageLoader {
	private Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}
}
