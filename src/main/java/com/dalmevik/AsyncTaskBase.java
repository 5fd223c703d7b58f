/*
 * Shows the given LoadingView while the task runs: visible before doInBackground starts, and GONE
 * once the result is delivered, so it takes no layout space afterwards.
 */
package com.dalmevik;

import android.os.AsyncTask;
import android.view.View;

import com.dalmevik.view.LoadingView;

/**
 * 后台任务: 运行期间显示加载视图
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private LoadingView mLoadingView;

	/**
	 * The view must not be null, and subclasses that override either callback must call super, or
	 * the view is never shown or never hidden.
	 */
	public AsyncTaskBase(LoadingView loadingView) {
		mLoadingView = loadingView;
	}

	@Override
	protected void onPreExecute() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPostExecute(Result result) {
		mLoadingView.setVisibility(View.GONE);
	}
}
