/*
 * Creates one DownloadManager on first use and returns it for the whole process, built on the
 * application context so it holds no activity.
 */
package com.dalmevik.download;

import android.content.Context;

/**
 * 全应用共用的下载管理器
 */
public class DownloadService {
	private static DownloadManager downloadManager;

	public static DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context.getApplicationContext());
		}
		return downloadManager;
	}
}
