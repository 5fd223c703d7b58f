/*
 * Lists the free courses held in ApplicationData, parsing the course configuration file first when
 * the cached data is missing. initViews either shows freeleafData straight away or starts
 * AsyncTaskLoading. That task runs leafInit in the background, sets mUpdate, and on the UI thread
 * builds the adapter only when the result is 1. leafInit fills every shared list in
 * ApplicationData from a single parse, so later visits reuse those lists without reading the file
 * again.
 */
package com.dalmevik.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dalmevik.AsyncTaskBase;
import com.dalmevik.BaseActivity;
import com.dalmevik.R;
import com.dalmevik.adapter.ListAdapter;
import com.dalmevik.adapter.TreeLeafAdapter;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.bean.LeafDao;
import com.dalmevik.manager.PullParser;
import com.dalmevik.view.CornerListView;
import com.dalmevik.view.LoadingView;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

public class FreeCourseActivity extends BaseActivity{/////免费课程

    public static String TAG = "FreeCourseActivity";
    private ListAdapter adapter = null;
    private CornerListView cornerListView;

    private LoadingView mLoadingView;

    private List<LeafDao> listData = new ArrayList<LeafDao>();
    ListView treeview;

    TreeLeafAdapter leafAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);

        mLoadingView = this.findViewById(R.id.loadingView);
        cornerListView = this.findViewById(R.id.lv_files);

        initViews();
    }
    @Override
    protected void initViews() {
        // If either leafs or leafData is null or empty, a reload is forced even when mUpdate was
        // left true.
        if(ApplicationData.getInstance().leafs == null || ApplicationData.getInstance().leafs.size() == 0){
            ApplicationData.getInstance().mUpdate = false;
        }
        if(ApplicationData.getInstance().leafData == null || ApplicationData.getInstance().leafData.size() == 0){
            ApplicationData.getInstance().mUpdate = false;
        }


        if(!ApplicationData.getInstance().mUpdate){

            new AsyncTaskLoading(mLoadingView).execute(0);

        }else{
            listData = ApplicationData.getInstance().freeleafData;

            adapter = new ListAdapter(this, listData);
            cornerListView.setAdapter(adapter);
        }
    }

    @Override
    protected void initEvents() {

    }

    private class AsyncTaskLoading extends AsyncTaskBase<Integer, Integer, Integer> {

        public AsyncTaskLoading(LoadingView loadingView) {
            super(loadingView);
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            int result = -1;

            // mUpdate becomes true whatever leafInit returns. A failed parse is retried on a later
            // visit only if initViews finds the lists still empty and clears the flag.
            if(!ApplicationData.getInstance().mUpdate)
            {
                // 初始化配置文件
                result = leafInit();
                ApplicationData.getInstance().mUpdate = true;
                Log.d(TAG, "true");
            }
            Log.d(TAG, "result:" +result);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.d(TAG, "result:" +result);
            // Only 1 shows the list. A 0 from a parse failure, or -1 when mUpdate was already
            // true, leaves the list view without an adapter.
            if(result == 1){
                listData = ApplicationData.getInstance().freeleafData;

                adapter = new ListAdapter(FreeCourseActivity.this, listData);
                cornerListView.setAdapter(adapter);

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Returns 1 on success, and also 1 when the file is absent; in that case nothing is parsed and
     * the shared lists keep their current values. Returns 0 when opening or parsing throws.
     */
    private int leafInit(){
        int result = 1;
        File file = new File(ApplicationData.getInstance().getAppDataPath()
                + "XHKZRes.cfg");
        if (file.exists()) {
            InflaterInputStream iis = null;
            try {
                FileInputStream fis = new FileInputStream(file);
                // The file is read as zlib-compressed data and inflated as it streams into
                // PullParser.
                iis = new InflaterInputStream(fis);
                PullParser parser = new PullParser();
                parser.parse(iis);
                ApplicationData.getInstance()
                        .setListData(parser.getSourceData());

                ApplicationData.getInstance().leafs = parser
                        .getListLeaf();
                ApplicationData.getInstance().leafData = parser
                        .getSourceData();
                ApplicationData.getInstance().freeleafs = parser
                        .getFreelistLeaf();
                ApplicationData.getInstance().freeleafData = parser
                        .getFreesourceData();
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            } finally {
                try {
                    // Closing the inflater stream also closes the FileInputStream beneath it.
                    if (iis != null)
                        iis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
