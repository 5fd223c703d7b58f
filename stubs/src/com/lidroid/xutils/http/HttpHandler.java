// Stand-in for xUtils 2 (not served by any registry): downloads a URL to a file on a background
// thread and reports each step to its callback on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {
	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)");

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String url;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled = false;

	/**
	 * autoResume asks for the rest of an existing target file with a Range header; autoRename
	 * renames the file to the name in the reply's Content-Disposition.
	 */
	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	/**
	 * Runs on a new thread each time, where real xUtils uses its shared task pool.
	 */
	public HttpHandler<T> start() {
		new Thread(this).start();
		return this;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		report(State.STARTED, 0, 0, null, null);
		File file = new File(target);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			long current = autoResume && file.exists() ? file.length() : 0;
			if (current > 0) {
				conn.setRequestProperty("Range", "bytes=" + current + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				// The server sent the whole file: start over.
				current = 0;
			}
			long total = current + conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, current > 0);
			try {
				byte[] buffer = new byte[4096];
				int count;
				while (!cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					current += count;
					// Reports after every chunk of up to 4096 bytes, where real xUtils calls
					// onLoading no more often than its callback's rate.
					report(State.LOADING, total, current, null, null);
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				report(State.CANCELLED, 0, 0, null, null);
				return;
			}
			String disposition = conn.getHeaderField("Content-Disposition");
			Matcher matcher = FILE_NAME.matcher(disposition == null ? "" : disposition);
			if (autoRename && matcher.find()) {
				File renamed = new File(file.getParentFile(), matcher.group(1));
				if (file.renameTo(renamed)) {
					file = renamed;
				}
			}
			report(State.SUCCESS, 0, 0, (T) file, null);
		} catch (IOException e) {
			report(cancelled ? State.CANCELLED : State.FAILURE, 0, 0, null, e);
		}
	}

	private void report(final State newState, final long total, final long current, final T result,
			final Exception error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				state = newState;
				switch (newState) {
				case STARTED:
					callBack.onStart();
					break;
				case LOADING:
					callBack.onLoading(total, current, false);
					break;
				case SUCCESS:
					callBack.onSuccess(result);
					break;
				case CANCELLED:
					callBack.onCancelled();
					break;
				default:
					callBack.onFailure(error, error.getMessage());
					break;
				}
			}
		});
	}
}
