package com.dalmevik.download;

import java.util.Observable;
import java.util.Observer;

/**
 * 抽象观察者
 * 
 * 监听下载状态变化
 * 
 */
public abstract class Watcher implements Observer {
	@Override
	public void update(Observable observable, Object data) {
		// Every Observable notification, whatever its data argument, becomes one
		// notifyDownloadDataChange call.
		notifyDownloadDataChange();
	}
	public abstract void notifyDownloadDataChange();
}
