/*
 * Keeps the download list in memory and in the database, starts, stops and removes downloads
 * through xUtils HttpHandler, and notifies Observable watchers of changes. Every handler gets a
 * ManagerCallBack, which saves progress and state before passing each event on to the caller's
 * callback, so the UI always sees an updated record. Instances come from DownloadService, since
 * the constructor is package-private.
 */
package com.dalmevik.download;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 下载列表, 保存在数据库中; 下载状态改变时通知观察者(Watcher)
 */
public class DownloadManager extends Observable {
	private List<DownloadInfo> downloadInfoList;
	private DbUtils db;

	/**
	 * If the query throws or returns null, the list starts empty, so getDownloadInfoList never
	 * returns null.
	 */
	DownloadManager(Context context) {
		db = DbUtils.create(context);
		try {
			downloadInfoList = db.findAll(Selector.from(DownloadInfo.class));
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
	}

	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setAutoRename(autoRename);
		// Added before starting, because ManagerCallBack ignores any record not in this list; if
		// resumeDownload throws, the exception reaches the caller and observers are not notified.
		downloadInfoList.add(downloadInfo);
		resumeDownload(downloadInfo, callback);
		setChanged();
		notifyObservers();
	}

	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		// Every resume builds a new handler around the same record; an earlier handler is not
		// reused.
		HttpHandler<File> handler = new HttpHandler<File>(downloadInfo.getDownloadUrl(),
				downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(), downloadInfo.isAutoRename(),
				new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		// The state is taken from the handler and saved before start, so the database holds the
		// record before any byte arrives.
		downloadInfo.setState(handler.getState());
		db.saveOrUpdate(downloadInfo);
		handler.start();
	}

	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		// A live handler is only cancelled here, and ManagerCallBack records the state when the
		// handler reports; with no handler, such as a record loaded after a restart, CANCELLED is
		// set, saved and announced here.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
			db.saveOrUpdate(downloadInfo);
			setChanged();
			notifyObservers();
		}
	}

	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null) {
			handler.cancel();
		}
		// Once the record is out of the list, ManagerCallBack.save skips it, so later events
		// cannot write the deleted row back; observers are not notified of a removal.
		downloadInfoList.remove(downloadInfo);
		db.delete(downloadInfo);
	}

	/**
	 * 记录下载的状态、进度和长度并保存, 再把事件交给基础回调
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		/**
		 * The user tag is kept on the base callback, which is where DownloadRequestCallBack reads
		 * its row holder; with no base callback, the tag is dropped and reads give null.
		 */
		@Override
		public Object getUserTag() {
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		/** 已删除的下载不再保存; 返回是否继续交给基础回调 */
		private boolean save() {
			if (!downloadInfoList.contains(downloadInfo)) {
				return false;
			}
			// The handler is set in resumeDownload before start, which is the only place a
			// ManagerCallBack is made, so it is not null when events arrive.
			HttpHandler.State state = downloadInfo.getHandler().getState();
			// Observers hear only of state changes, not every progress tick: a run of onLoading
			// calls in one state notifies once, while each call is still saved.
			boolean changed = state != downloadInfo.getState();
			downloadInfo.setState(state);
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				// A failed save is only logged; the event still goes on to the base callback.
				LogUtils.e(e.getMessage(), e);
			}
			if (changed) {
				setChanged();
				notifyObservers();
			}
			return baseCallBack != null;
		}

		@Override
		public void onStart() {
			if (save()) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Length and progress are set before save, so they are stored with this event.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			if (save()) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(File result) {
			// Takes the path of the file the handler returned, so later plays and deletes use that
			// file rather than the requested target.
			downloadInfo.setFileSavePath(result.getPath());
			if (save()) {
				baseCallBack.onSuccess(result);
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			if (save()) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			if (save()) {
				baseCallBack.onCancelled();
			}
		}
	}
}
