// Stand-in for xUtils 2 (not served by any registry): receives an HttpHandler's events on the main
// thread and carries a tag for its caller.
package com.lidroid.xutils.http.callback;

public abstract class RequestCallBack<T> {
	private Object userTag;

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public void onCancelled() {
	}

	/**
	 * xUtils passes ResponseInfo<T> here, not the bare result.
	 */
	public abstract void onSuccess(T result);

	public abstract void onFailure(Exception error, String msg);
}
