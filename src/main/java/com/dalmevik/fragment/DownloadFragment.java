/*
 * Shows the download manager's entries in two lists, finished and not finished, with two buttons
 * that switch which list is visible. onCreate gets the manager and splits its entries with
 * initData. onCreateView builds one adapter for each of the two ArrayLists and registers a Watcher
 * with the manager. Each time the manager notifies the watcher, initData rebuilds both lists and
 * each adapter is reset and refreshed. onDestroyView removes the watcher, so notifications stop
 * once the views are gone.
 */
package com.dalmevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.http.HttpHandler;
import com.dalmevik.R;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.download.DownloadInfo;
import com.dalmevik.download.DownloadManager;
import com.dalmevik.download.DownloadService;
import com.dalmevik.download.DownloadedAdapter;
import com.dalmevik.download.DownloadingAdapter;
import com.dalmevik.download.Watcher;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends Fragment {
    private ListView downloaded_list;
    private ListView downloading_list;
    private List<DownloadInfo> downloadInfoList;
    /**
     * Entries whose state is SUCCESS, in reverse of the manager's order.
     */
    private List<DownloadInfo> downloadFinishInfos;
    /**
     * Entries in any other state, also in reverse of the manager's order.
     */
    private List<DownloadInfo> downloadingInfos;
    private DownloadManager downloadManager;
    private DownloadedAdapter downloadedAdapter;
    private DownloadingAdapter downloadingAdapter;
    private Button btn_downloaded;
    private Button btn_downloading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadFinishInfos = new ArrayList<DownloadInfo>();
        downloadingInfos = new ArrayList<DownloadInfo>();
        if (downloadManager == null) {
            // Uses the context held in ApplicationData rather than the hosting activity.
            downloadManager = DownloadService.getDownloadManager(ApplicationData.mContext);
        }
        initData();
    }

    /**
     * Clears and refills the two lists in place instead of replacing them, so the adapters built
     * in onCreateView keep pointing at the same list objects. Example: manager order A (SUCCESS),
     * B (LOADING), C (SUCCESS) gives finished [C, A] and downloading [B], because every add goes
     * to index 0 and so reverses the order.
     */
    public void initData() {
        downloadInfoList = downloadManager.getDownloadInfoList();
        downloadFinishInfos.clear();
        downloadingInfos.clear();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (downloadInfo.getState() == HttpHandler.State.SUCCESS) {
                downloadFinishInfos.add(0, downloadInfo);
            } else {
                downloadingInfos.add(0, downloadInfo);
            }
        }
    }

    /**
     * Calls methods on both adapters, so it must not be notified before onCreateView has built
     * them.
     */
    private Watcher watcher = new Watcher() {
        @Override
        public void notifyDownloadDataChange() {
            initData();
            downloadedAdapter.reSetData(downloadFinishInfos);
            downloadedAdapter.notifyDataSetChanged();
            downloadingAdapter.resetData(downloadingInfos);
            downloadingAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        downloaded_list = view.findViewById(R.id.downloaded_list);
        downloading_list = view.findViewById(R.id.downloading_list);
        btn_downloaded = view.findViewById(R.id.downloaded);
        // Each button swaps the two background drawables so the tapped button looks pressed, then
        // shows only its own list.
        btn_downloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_downloading.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.btn_downloading_normal));
                btn_downloaded.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.btn_downloading_pressed));
                downloading_list.setVisibility(View.GONE);
                downloaded_list.setVisibility(View.VISIBLE);
            }
        });
        btn_downloading = view.findViewById(R.id.downloading);
        btn_downloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_downloading.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.btn_downloading_pressed));
                btn_downloaded.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.btn_downloading_normal));
                downloading_list.setVisibility(View.VISIBLE);
                downloaded_list.setVisibility(View.GONE);
            }
        });
        downloadedAdapter = new DownloadedAdapter(getActivity(), downloadManager, downloadFinishInfos);
        downloaded_list.setAdapter(downloadedAdapter);
        downloadingAdapter = new DownloadingAdapter(getActivity(), downloadManager, downloadingInfos);
        downloading_list.setAdapter(downloadingAdapter);
        // The finished list is shown first; the button backgrounds start as the layout defines
        // them.
        downloading_list.setVisibility(View.GONE);
        downloaded_list.setVisibility(View.VISIBLE);
        // Registered last, after both adapters exist, because a notification uses them at once.
        downloadManager.addObserver(watcher);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addObserver in onCreateView; without it the manager would keep the watcher
        // and keep calling it for adapters whose views are destroyed.
        downloadManager.deleteObserver(watcher);
    }

}
