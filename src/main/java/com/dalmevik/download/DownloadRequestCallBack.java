/*
 * Redraws the list row of a download on each event; the row's holder comes from the user tag as a
 * WeakReference, so a row that is gone is skipped and the callback does not keep it alive.
 * Progress events pass the byte counts to the holder before the redraw.
 */
package com.dalmevik.download;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 每个下载事件刷新用户标记中的行
 */
public class DownloadRequestCallBack extends RequestCallBack<File> {

	@SuppressWarnings("unchecked")
	private BaseDownloadHolder holder() {
		Object tag = getUserTag();
		// The tag must be a WeakReference to a BaseDownloadHolder, or the cast throws; get returns
		// null once the holder has been collected.
		return tag == null ? null : ((WeakReference<BaseDownloadHolder>) tag).get();
	}

	private void refreshListItem() {
		BaseDownloadHolder holder = holder();
		if (holder != null) {
			holder.refresh();
		}
	}

	@Override
	public void onStart() {
		refreshListItem();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		BaseDownloadHolder holder = holder();
		if (holder != null) {
			holder.setDownloadInfo(total, current);
			holder.refresh();
		}
	}

	@Override
	public void onSuccess(File result) {
		refreshListItem();
	}

	@Override
	public void onFailure(Exception error, String msg) {
		refreshListItem();
	}

	@Override
	public void onCancelled() {
		refreshListItem();
	}
}
