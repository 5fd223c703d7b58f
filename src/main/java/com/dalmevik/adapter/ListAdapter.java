/*
 * Fills a list view with one row per LeafDao, showing the entry's name and a marker when that name
 * matches a saved lesson or download record. Rows are inflated once and then reused through a
 * ViewHolder, whose widgets and click handlers xUtils binds by annotation. The play button checks
 * access in order: free path first, then login, then rights. It then builds the resource URL,
 * records the item as a lesson and starts the player. The download button runs the same checks and
 * queues a download instead. The context and managers are static, so every instance shares those
 * of the adapter built last.
 */
package com.dalmevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalmevik.R;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.bean.FileInfo;
import com.dalmevik.bean.LeafDao;
import com.dalmevik.download.DownloadInfo;
import com.dalmevik.download.DownloadManager;
import com.dalmevik.download.DownloadRequestCallBack;
import com.dalmevik.download.DownloadService;
import com.dalmevik.lesson.LessonInfo;
import com.dalmevik.lesson.LessonManager;
import com.dalmevik.manager.FileType;
import com.dalmevik.manager.PlayerUtils;
import com.dalmevik.manager.ResManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListAdapter extends BaseAdapter {

	/**
	 * Static although each constructor sets it, so the latest adapter's context is used by every
	 * instance. That context is used for inflating rows, for toasts and for the Activity cast.
	 */
	private static Context context;
	private static ResManager resManager = new ResManager();
	private static DownloadManager downloadManager = null;
	private static LessonManager lessonManager = null;

	private UpdateCallback updateCallback;

	public UpdateCallback getUpdateCallback() {
		return updateCallback;
	}

	public void setUpdateCallback(UpdateCallback updateCallback) {
		this.updateCallback = updateCallback;
	}

	private List<LeafDao> listData = new ArrayList<LeafDao>();
	/**
	 * Both lists are snapshots taken by the two-argument constructor. The one-argument constructor
	 * leaves them null, so getView then marks no row.
	 */
	private List<DownloadInfo> downloadInfoList;
	private List<LessonInfo> lessonInfoList;
	public ListAdapter(Context context) {
		this.context = context;
		downloadManager = DownloadService.getDownloadManager(context);
		lessonManager = LessonManager.getLessonManager(context);
		
	}

	public ListAdapter(Context context, List<LeafDao> data) {
		this.context = context;
		this.listData = data;
		downloadManager = DownloadService.getDownloadManager(context);
		this.downloadInfoList = downloadManager.getDownloadInfoList();
		lessonManager = LessonManager.getLessonManager(context);
		this.lessonInfoList  = lessonManager.getLessonInfoList();
	}

	/**
	 * Appends to the same list that getCount and getView read, so the new row appears once
	 * notifyDataSetChanged redraws.
	 */
	public void addData(LeafDao leaf) {
		listData.add(leaf);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int pos) {
		return listData.get(pos);
	}

	/**
	 * Every row reports id 0, so rows can only be told apart by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup viewGroup) {
		final LeafDao data = listData.get(pos);
		ViewHolder viewHolder;
		// On first use of a row, inflate it, let xUtils fill the holder's @ViewInject fields and
		// bind its @OnClick methods, and keep the holder in the tag for reuse.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.file_list_item,
					null);
			ViewUtils.inject(viewHolder, view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Reset the row to unmarked first, because a recycled row may still show the marker of the
		// item it held before.
		viewHolder.update(data,false);
		if(lessonInfoList!=null){
			Iterator<LessonInfo> iterator = lessonInfoList.iterator();
			while(iterator.hasNext()){
				LessonInfo lessonInfo = iterator.next();
				 // This is a substring match: a leaf named "unit1.mp4" is marked by a record named
				 // "unit1.mp4" or "unit1". Several matches just set the marker again.
				 if(data.getContentLeaf().getInfo().getName().contains(lessonInfo.getFileName())){
					viewHolder.update(data,true);
				 }
			}
		}
		
		if(downloadInfoList!=null){
			Iterator<DownloadInfo> iterator = downloadInfoList.iterator();
			while(iterator.hasNext()){
				DownloadInfo downloadInfo = iterator.next();
				 // Same substring match against download records, so either kind of record sets
				 // the marker.
				 if(data.getContentLeaf().getInfo().getName().contains(downloadInfo.getFileName())){
					viewHolder.update(data,true);
				 }
			}
		}
		return view;
	}

	public class ViewHolder {
		@ViewInject(R.id.play_button)
		public Button playButton;

		@ViewInject(R.id.download_button)
		public Button downloadButton;

		@ViewInject(R.id.tv_system_title)
		public TextView tv;
		@ViewInject(R.id.haveDownlaod)
		public ImageView haveDownload;
		public LeafDao data;

		/**
		 * Rebinds the holder to the row's current item, so the click handlers act on what is shown
		 * now.
		 */
		public void update(LeafDao data,boolean download) {
			this.data = data;
			refresh(download);
		}

		public void refresh(boolean download) {
			// The cast requires the leaf's info to be a FileInfo; any other BaseInfo subtype
			// throws ClassCastException here.
			FileInfo fileInfo = (FileInfo) data.getContentLeaf().getInfo();

			if (download) {
				haveDownload.setVisibility(View.VISIBLE);
			}else{
				haveDownload.setVisibility(View.GONE);
			}
			// 设置网络文件名称
			tv.setText(data.getContentLeaf().getInfo().getName());
		}

		@OnClick(R.id.play_button)
		public void onlineOpen(View view) {
			String fileName = data.getContentLeaf().getInfo().getName();
			// Free paths skip the login and rights checks. isFree stays false for every path until
			// ApplicationData.getFreePath has filled its list.
			if (ApplicationData.getInstance()
					.isFree(data.getContentLeaf().getInfo().getPath())) {
				String urlAddress = ApplicationData.getInstance().getmUpdateUrl()
						+ ApplicationData.RES_SUB
						+ resManager.getDirPath(data.getContentLeaf()
								.getInfo().getPath());
				// The regex "\\\\" matches a single backslash, so "XHKZRes/video\a.mp4" becomes
				// "XHKZRes/video/a.mp4".
				urlAddress = urlAddress.replaceAll("\\\\", "/");
				// Documents are not streamed; the user is told to download them instead.
				if (FileType.isDocumentFileType(fileName)) {
					Toast.makeText(context, "文档需要下载观看", Toast.LENGTH_SHORT).show();
				}else{
					// If adding the lesson throws DbException, neither the toast nor play happens.
					try {
						lessonManager.addLesson(urlAddress, fileName);
						Toast.makeText(context, "已经添加到我的课程中", Toast.LENGTH_SHORT).show();
						// The cast requires the adapter's context to be an Activity.
						PlayerUtils.getInstance().play((Activity) context,urlAddress,fileName);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} else {
				// On a path that is not free, a logged-out user stops here, before hasRight reads
				// Right.cfg.
				if (!ApplicationData.getInstance().getmIsLogin()) {
					Toast.makeText(context, "请先登陆", Toast.LENGTH_SHORT).show();
				} else {
					if (!ApplicationData.getInstance().hasRight(
							data.getContentLeaf().getInfo().getPath())) {
						Toast.makeText(context, "您无权使用该资源",
								Toast.LENGTH_SHORT).show();
					} else {
						// In this branch the document check comes after the rights check, the
						// reverse of the free branch.
						if (FileType.isDocumentFileType(fileName)) {
							Toast.makeText(context, "文档需要下载观看", Toast.LENGTH_SHORT)
									.show();
						} else {
							String urlAddress = ApplicationData.getInstance()
									.getmUpdateUrl()
									+ ApplicationData.RES_SUB
									+ resManager.getDirPath(data
											.getContentLeaf().getInfo()
											.getPath());
							urlAddress = urlAddress.replaceAll("\\\\", "/");
							try {
								lessonManager.addLesson(urlAddress, fileName);
								Toast.makeText(context, "已经添加到我的课程中",
										Toast.LENGTH_SHORT).show();
								PlayerUtils.getInstance().play((Activity) context,urlAddress,fileName);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		@OnClick(R.id.download_button)
		public void download(View view) {
			String fileName = data.getContentLeaf().getInfo().getName();
			// Same access order as onlineOpen (free, login, rights), but there is no document
			// check, since documents may be downloaded.
			if (ApplicationData.getInstance()
					.isFree(data.getContentLeaf().getInfo().getPath())) {
				String urlAddress = ApplicationData.getInstance().getmUpdateUrl()
						+ ApplicationData.RES_SUB
						+ resManager.getDirPath(data.getContentLeaf()
								.getInfo().getPath());
				urlAddress = urlAddress.replaceAll("\\\\", "/");
				try {
					// Saves to ApplicationData.downloadPath, which initData sets, plus the leaf
					// name. A DbException skips the confirmation toast.
					downloadManager.addNewDownload(urlAddress, fileName,
							ApplicationData.downloadPath + fileName, true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
							true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
							new DownloadRequestCallBack());
					Toast.makeText(context, "已经添加到下载管理中", Toast.LENGTH_SHORT).show();
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				if (!ApplicationData.getInstance().getmIsLogin()) {
					Toast.makeText(context, "请先登陆", Toast.LENGTH_SHORT).show();
				} else {
					if (!ApplicationData.getInstance().hasRight(
							data.getContentLeaf().getInfo().getPath())) {
						Toast.makeText(context, "您无权使用该资源",
								Toast.LENGTH_SHORT).show();
					} else {
						// Same URL building as the free branch, reached only once the user is
						// logged in and hasRight matches the path.
						String urlAddress = ApplicationData.getInstance()
								.getmUpdateUrl()
								+ ApplicationData.RES_SUB
								+ resManager.getDirPath(data.getContentLeaf()
										.getInfo().getPath());
						urlAddress = urlAddress.replaceAll("\\\\", "/");
						try {
							downloadManager.addNewDownload(urlAddress,
									fileName,
									ApplicationData.downloadPath + fileName,
									true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
									true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
									new DownloadRequestCallBack());
							Toast.makeText(context, "已经添加到下载管理中",
									Toast.LENGTH_SHORT).show();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
