/*
 * Result of DownloadFileUtils.downloadFile, called on whichever thread ran downloadFile, not on
 * the main thread.
 */
package com.telmerel.sdk.down;

public interface DownloadFileCallback {
	/** obj 为文件大小（Long） */
	void downloadSuccess(Object obj);

	void downloadError(Exception e, String errorTag);
}
