/*
 * Shows the list of active downloads, one row per DownloadInfo, with its name, percentage,
 * progress bar and a status button. getView binds a Holder to each row and attaches it, through a
 * weak reference, to the download's request callback, so progress reported by the handler can
 * reach the row on screen. Button clicks go back to the DownloadManager to pause, resume or remove
 * a download, then ask the list to redraw.
 */
package com.dalmevik.download;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalmevik.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadingAdapter extends BaseAdapter{

	private DownloadManager downloadManager;
	private List<DownloadInfo> downloadingInfo;
	private Context context;
	/**
	 * The adapter reads from the list it is given, and remove edits that same list in place.
	 */
	public DownloadingAdapter(Context context, DownloadManager downloadManager, List<DownloadInfo> downloadingInfo){
		this.context=context;
		this.downloadManager=downloadManager;
		this.downloadingInfo=downloadingInfo;
		initData();
	}
	public void initData() {
	}
	/**
	 * This only swaps the backing list; the caller must call notifyDataSetChanged for the rows to
	 * change.
	 */
	public void resetData(List<DownloadInfo> downloadingInfo){
		this.downloadingInfo=downloadingInfo;
	}
	@Override
	public int getCount() {
		return downloadingInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadingInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadInfo downloadInfo = downloadingInfo.get(position);
		Holder holder = null;

		if (convertView == null) { // 初始化convertView
			// The context is cast to Activity here, so the adapter must be built with an Activity.
			convertView=View.inflate((Activity)context, R.layout.downloading_item, null);
			holder = new Holder(downloadInfo);
			ViewUtils.inject(holder,convertView);
			convertView.setTag(holder);
			holder.refresh();
		} else {
			holder = (Holder) convertView.getTag();
			// A recycled row keeps its Holder; update hands it this row's DownloadInfo instead of
			// building a new one.
			holder.update(downloadInfo);
		}

		// 设置对象，更新界面
		HttpHandler<File> handler = downloadInfo.getHandler();
		// Downloads without a handler get no callback wiring. Otherwise a default
		// DownloadRequestCallBack is installed once, and the user tag is reset on every bind,
		// because rows are recycled and the callback must point at the Holder now showing this
		// download. The weak reference lets the row be dropped without the callback holding it.
		if (handler != null) {
			DownloadManager.ManagerCallBack callBack = (DownloadManager.ManagerCallBack) handler.getRequestCallBack();
			if (callBack.getBaseCallBack() == null) {
				callBack.setBaseCallBack(new DownloadRequestCallBack());
			}
			callBack.setUserTag(new WeakReference<Holder>(holder));
		}
		return convertView;
	}
	public class Holder extends BaseDownloadHolder {

        @ViewInject(R.id.imageView1)
        public ImageView imageView;

        @ViewInject(R.id.lesson_name)
        public TextView label;

        @ViewInject(R.id.lesson_size)
        public TextView lessonPercent;

        @ViewInject(R.id.delete_button)
        public Button removeBtn;

        @ViewInject(R.id.status_button)
        public Button stopBtn;

        @ViewInject(R.id.download_progress)
        public ProgressBar progressBar;

        public Holder(DownloadInfo downloadInfo) {
            super(downloadInfo);
        }
        
        @Override
        public void setDownloadInfo(long total, long current) {
            if (downloadInfo != null) {
                downloadInfo.setFileLength(total);
                downloadInfo.setProgress(current);
            }
        }

        @Override
        public void refresh() {
            String filename = downloadInfo.getFileName();
            label.setText(filename);
            
            // Percent is progress times 100 divided by length, truncated: 512 of 2048 bytes gives
            // 25. An unknown or zero length shows 0% instead of dividing by zero.
            if (downloadInfo.getFileLength() > 0) {
            	int percent = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
		          	progressBar.setProgress(percent);
		            lessonPercent.setText(percent + "%");
		            notifyDataSetChanged();
	         
            } else {
                progressBar.setProgress(0);
                lessonPercent.setText("0%");
               
            }
            
            // The button is made visible and relabelled each time because a recycled row may have
            // been hidden for a finished download. The label then follows the state, and SUCCESS
            // hides the button.
            stopBtn.setVisibility(View.VISIBLE);
            stopBtn.setText("暂停");
            HttpHandler.State state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                    stopBtn.setText("暂停");
                    break;
                case STARTED:
                    stopBtn.setText("开始");
                    break;
                case LOADING:
                    stopBtn.setText("下载中");
                    break;
                case CANCELLED:
                    stopBtn.setText("继续");
                    break;
                case SUCCESS:
                    stopBtn.setVisibility(View.INVISIBLE);
                    break;
                case FAILURE:
                    stopBtn.setText("重试");
                    break;
                default:
                    break;
            }
        }

        @OnClick(R.id.status_button)
        public void stopStatus(View view) {
            try {
                // STARTED, CANCELLED and FAILURE resume with a fresh callback, and LOADING stops.
                // WAITING and SUCCESS change nothing but still redraw.
                if (downloadInfo.getState() == HttpHandler.State.STARTED
                        || downloadInfo.getState() == HttpHandler.State.CANCELLED
                        || downloadInfo.getState()== HttpHandler.State.FAILURE) {
                	//继续下载
                	downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                } else if (downloadInfo.getState() == HttpHandler.State.LOADING) {
                	// 暂停下载
                	downloadManager.stopDownload(downloadInfo);
                }
                
                initData();
                notifyDataSetChanged();
                
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        @OnClick(R.id.delete_button)
        public void remove(View view) {
            try {
            	// The manager entry is removed first; if that throws, the row stays listed and the
            	// saved file is kept.
            	downloadManager.removeDownload(downloadInfo);
            	downloadingInfo.remove(downloadInfo);
            	File file = new File(downloadInfo.getFileSavePath());
            	
                if (file.exists())
                	file.delete();
                
            	notifyDataSetChanged();
            } catch (DbException e) {
            	LogUtils.e(e.getMessage(), e);
            }
        }

        @OnClick(R.id.status_button)
        public void play(View view) {
            // Here WAITING, STARTED and LOADING stop the download, and CANCELLED or FAILURE resume
            // it; only the resume path redraws the list.
            HttpHandler.State state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                case LOADING:
                    try {
                    	downloadManager.stopDownload(downloadInfo);
                    } catch (DbException e) {
                    	LogUtils.e(e.getMessage(), e);
                    }
                    break;
                case CANCELLED:
                case FAILURE: 
                    try {
                    	downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
	}
}
