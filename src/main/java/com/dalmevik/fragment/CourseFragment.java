/*
 * Shows a course tree in a ListView, loading it once from a compressed config file and afterwards
 * reusing the copy kept in the shared ApplicationData singleton. onCreateView looks up the loading
 * and list views, then initView decides what to do. If the cached leaf list is null or empty, or
 * mUpdate is false, it starts AsyncTaskLoading; otherwise it binds the cached leafs and leafData
 * right away. The task's doInBackground calls leafInit, which decompresses and parses the file,
 * stores the parsed lists into ApplicationData and sets mUpdate so later views skip the reload.
 * onPostExecute binds the adapter only when leafInit returned 1.
 */
package com.dalmevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalmevik.AsyncTaskBase;
import com.dalmevik.R;
import com.dalmevik.adapter.TreeLeafAdapter;
import com.dalmevik.adapter.TreeLeafItemClickListener;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.manager.PullParser;
import com.dalmevik.view.LoadingView;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class CourseFragment extends Fragment {
    /**
     * Log tag for the task's debug output.
     */
    public static String TAG = "CourseFragment";
    /**
     * Kept from onCreateView so the adapter, built later in initView or in onPostExecute, has an
     * inflater for its rows.
     */
    LayoutInflater inflater;
    TreeLeafAdapter leafAdapter;
    private LoadingView mLoadingView;
    ListView treeview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        // Both views must be found before initView runs, because the task takes mLoadingView and
        // both binding paths use treeview.
        mLoadingView = view.findViewById(R.id.loadingView);
        treeview = view.findViewById(R.id.tree_view);
        this.inflater = inflater;
        initView();
        return view;
    }

    private void initView() {
        // A null or empty cache forces a reload even when mUpdate says data is present, so the
        // else branch only ever binds a non-empty leaf list.
        if (ApplicationData.getInstance().leafs == null || ApplicationData.getInstance().leafs.size() == 0) {
            ApplicationData.getInstance().mUpdate = false;
        }
        if (!ApplicationData.getInstance().mUpdate) {
            // The argument 0 is not read by doInBackground.
            new AsyncTaskLoading(mLoadingView).execute(0);
        } else {
            // Same binding as in onPostExecute; the click listener is given the adapter it serves.
            leafAdapter = new TreeLeafAdapter(ApplicationData.getInstance().leafs, ApplicationData.getInstance().leafData, inflater);
            TreeLeafItemClickListener leafItemClickListener = new TreeLeafItemClickListener(leafAdapter);
            treeview.setAdapter(leafAdapter);
            treeview.setOnItemClickListener(leafItemClickListener);
        }
    }


    /**
     * Returns 0 only when opening, decompressing, parsing or storing throws. It returns 1 both
     * after a successful parse and when the file does not exist; in the second case nothing is
     * stored, so the tree binds to whatever ApplicationData already holds.
     */
    private int leafInit() {
        // The file name is joined to getAppDataPath with no separator, so that path is expected to
        // end with one.
        File file = new File(ApplicationData.getInstance().getAppDataPath() + "XHKZRes.cfg");
        if (file.exists()) {
            InputStream iis = null;
            try {
                InputStream is = new FileInputStream(file);
                // InflaterInputStream with its default Inflater expects zlib-compressed data and
                // decompresses it as the parser reads.
                iis = new InflaterInputStream(is);
                PullParser parser = new PullParser();
                parser.parse(iis);
                ApplicationData.getInstance().setListData(parser.getSourceData());
                ApplicationData.getInstance().leafs = parser.getListLeaf();
                ApplicationData.getInstance().leafData = parser.getSourceData();
                ApplicationData.getInstance().freeleafs = parser.getFreelistLeaf();
                ApplicationData.getInstance().freeleafData = parser.getFreesourceData();
            } catch (Exception e) {
                e.printStackTrace();
                // The finally block still runs before this return, so the stream is closed on
                // failure too.
                return 0;
            } finally {
                try {
                    // iis stays null if FileInputStream threw, and then nothing was opened;
                    // closing iis also closes the wrapped file stream.
                    if (iis != null)
                        iis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 1;
    }

    private class AsyncTaskLoading extends AsyncTaskBase<Integer, Integer, Integer> {

        public AsyncTaskLoading(LoadingView loadingView) {
            super(loadingView);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Stays -1 only if mUpdate was already true when the task ran, and onPostExecute then
            // binds nothing.
            int result = -1;
            if (!ApplicationData.getInstance().mUpdate) {
                result = leafInit();
                // Set even when leafInit returned 0; initView clears it again on a later view if
                // leafs is still null or empty, which starts a fresh load.
                ApplicationData.getInstance().mUpdate = true;
                Log.d(TAG, "true");
            }
            Log.d(TAG, "result:" + result);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.d(TAG, "result:" + result);
            // Example: a missing file gives 1 and binds whatever leafs already holds, while a
            // parse exception gives 0 and leaves the list without an adapter.
            if (result == 1) {
                leafAdapter = new TreeLeafAdapter(ApplicationData.getInstance().leafs, ApplicationData.getInstance().leafData, inflater);
                TreeLeafItemClickListener leafItemClickListener = new TreeLeafItemClickListener(leafAdapter);
                treeview.setAdapter(leafAdapter);
                treeview.setOnItemClickListener(leafItemClickListener);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
