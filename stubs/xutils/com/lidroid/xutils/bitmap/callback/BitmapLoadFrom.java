// Stand-in for xUtils 2 (com.lidroid.xutils) in stubs/: only what the SDK's callers use.
package com.lidroid.xutils.bitmap.callback;

/** Where a shown picture came from. */
public enum BitmapLoadFrom {
	/** Fetched from its address (network or file path). */
	URI,
	/** Read from the cache folder. */
	DISK_CACHE
}
