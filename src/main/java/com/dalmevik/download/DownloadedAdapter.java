/*
 * Adapter for finished downloads: each row shows the file name and size, a play button that hands
 * the saved file to PlayerUtils, and a delete button that removes the record, the list entry and
 * the file, then refreshes. Rows are inflated once and reused through Holder, which xUtils
 * ViewUtils fills from its annotations.
 */
package com.dalmevik.download;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalmevik.R;
import com.dalmevik.manager.PlayerUtils;

import java.io.File;
import java.util.List;

/**
 * 已完成的下载: 名称和大小, 播放和删除
 */
public class DownloadedAdapter extends BaseAdapter {
	private Context context;
	private DownloadManager downloadManager;
	/**
	 * The adapter keeps the caller's list object, so remove shrinks that same list in place.
	 */
	private List<DownloadInfo> downloadedInfo;

	public DownloadedAdapter(Context context, DownloadManager downloadManager, List<DownloadInfo> downloadedInfo) {
		this.context = context;
		this.downloadManager = downloadManager;
		this.downloadedInfo = downloadedInfo;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do that after swapping the data.
	 */
	public void reSetData(List<DownloadInfo> downloadedInfo) {
		this.downloadedInfo = downloadedInfo;
	}

	@Override
	public int getCount() {
		return downloadedInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadedInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.download_manager_item, null);
			holder = new Holder();
			// Fills label and size from the ViewInject ids and binds the OnClick methods to the
			// row's buttons, once per new row.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The holder's record is replaced on every bind, so a reused row's buttons act on the item
		// shown now.
		holder.downloadInfo = downloadedInfo.get(position);
		holder.label.setText(holder.downloadInfo.getFileName());
		// fileLength is the byte total saved from onLoading, formatted for display.
		holder.size.setText(Formatter.formatFileSize(context, holder.downloadInfo.getFileLength()));
		return convertView;
	}

	private class Holder {
		@ViewInject(R.id.lesson_name)
		public TextView label;

		@ViewInject(R.id.lesson_size)
		public TextView size;

		public DownloadInfo downloadInfo;

		@OnClick(R.id.status_button)
		public void play(View view) {
			// context must be an Activity, or the cast throws.
			PlayerUtils.getInstance().play((Activity) context, downloadInfo.getFileSavePath(), downloadInfo.getFileName());
		}

		@OnClick(R.id.delete_button)
		public void remove(View view) {
			try {
				// The manager goes first; if it throws DbException, the list, file and view stay
				// as they were and the error is only logged.
				downloadManager.removeDownload(downloadInfo);
				downloadedInfo.remove(downloadInfo);
				// The result of delete is ignored, so a file that is already gone is not treated
				// as an error.
				new File(downloadInfo.getFileSavePath()).delete();
				notifyDataSetChanged();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
