/*
 * A row that keeps one download record and redraws itself: update swaps in a record and then calls
 * refresh, while setDownloadInfo takes total and current byte counts.
 */
package com.dalmevik.download;

/**
 * 下载列表行: DownloadRequestCallBack通过它刷新行
 */
public abstract class BaseDownloadHolder {
	protected DownloadInfo downloadInfo;

	public BaseDownloadHolder(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public void update(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
		refresh();
	}

	public abstract void refresh();

	public abstract void setDownloadInfo(long total, long current);
}
