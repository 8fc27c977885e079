/*
 * Splits one download over several threads. downloadFile first learns the total size and presizes
 * the target file. It then starts one thread per byte range and joins them all before reporting
 * exactly once. The worker threads share the error, cancelled and totalReadSize fields. A worker
 * failure is recorded and turned into downloadError after the join, and cancel makes the workers
 * stop reading and suppresses the final callback. getTotalReadSize can be polled from another
 * thread for progress.
 */
package com.telmerel.sdk.down;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 多线程分段下载：每个线程按 Range 取一段写入文件
 */
public class DownloadFileUtils {
	private String url;
	private File file;
	private int threadCount;
	private DownloadFileCallback callback;
	private long fileSize;
	private AtomicLong totalReadSize = new AtomicLong();
	private volatile Exception error;
	private volatile boolean cancelled;

	public DownloadFileUtils(String url, String filePath, String fileName, int threadCount,
			DownloadFileCallback callback) {
		this.url = url;
		this.file = new File(filePath, fileName);
		this.threadCount = threadCount;
		this.callback = callback;
	}

	/** 下载完成、失败或取消后才返回 */
	public void downloadFile() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// getContentLength returns -1 when the server sends no length, and the check below
			// rejects that.
			fileSize = conn.getContentLength();
			conn.disconnect();
			if (fileSize <= 0) {
				throw new Exception("文件大小未知");
			}
			file.getParentFile().mkdirs();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Presizing the file lets each thread seek to its own offset and write independently.
			raf.setLength(fileSize);
			raf.close();
			// Ceiling division: fileSize 10 with 3 threads gives block 4 and ranges 0-3, 4-7 and
			// 8-9.
			long block = (fileSize + threadCount - 1) / threadCount;
			Thread[] threads = new Thread[threadCount];
			for (int i = 0; i < threadCount; i++) {
				final long start = i * block;
				// With fileSize 2 and 3 threads, block is 1 and the third range runs from 2 to 1,
				// which download skips.
				final long end = Math.min(start + block, fileSize) - 1;
				threads[i] = new Thread(new Runnable() {
					@Override
					public void run() {
						download(start, end);
					}
				});
				threads[i].start();
			}
			for (Thread thread : threads) {
				thread.join();
			}
			if (cancelled) {
				return;
			}
			// Only the last recorded worker error is kept; throwing it sends it to the catch
			// below.
			if (error != null) {
				throw error;
			}
			callback.downloadSuccess(Long.valueOf(fileSize));
		} catch (Exception e) {
			e.printStackTrace();
			// The URL is passed as errorTag.
			callback.downloadError(e, url);
		}
	}

	private void download(long start, long end) {
		if (start > end) {
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			// A server that ignores Range answers 200 with the whole file, which would be written
			// at the wrong offset, so only 206 is accepted.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new Exception("不支持分段下载");
			}
			InputStream in = conn.getInputStream();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(start);
			byte[] buffer = new byte[8192];
			int len;
			// cancelled is checked before every read, so a cancel stops each worker within one
			// buffer.
			while (!cancelled && (len = in.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				totalReadSize.addAndGet(len);
			}
			raf.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			error = e;
		}
	}

	/** 停止下载：各线程停止读取，不再回调 */
	public void cancel() {
		cancelled = true;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getTotalReadSize() {
		return totalReadSize.get();
	}
}
