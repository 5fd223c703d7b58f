/*
 * Lists lessons from LessonManager, each row with a name, a play button and a delete button.
 * onCreate gets the lesson and download managers, and onCreateView attaches MyAdapter, whose
 * constructor loads the lesson list into a field shared with the row holders. Rows are recycled
 * through Holder objects, whose views and click handlers xUtils ViewUtils injects from
 * annotations. Play uses a local file under ApplicationData.downloadPath when one exists and
 * otherwise falls back to the lesson URL. Delete removes the lesson through the manager, then from
 * the in-memory list, and refreshes the adapter.
 */
package com.dalmevik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dalmevik.R;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.download.DownloadInfo;
import com.dalmevik.download.DownloadManager;
import com.dalmevik.download.DownloadService;
import com.dalmevik.lesson.LessonInfo;
import com.dalmevik.lesson.LessonManager;
import com.dalmevik.manager.PlayerUtils;

import java.io.File;
import java.util.List;

public class LessonFragment extends Fragment {

    private LessonManager lessonManager;
    private List<LessonInfo> lessonInfoList;
    private ListView lesson_list;
    private MyAdapter myAdapter;
    private List<DownloadInfo> downloadInfoList;
    private DownloadManager downloadManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lessonManager = LessonManager.getLessonManager(getActivity());
        if (downloadManager == null) {
            downloadManager = DownloadService.getDownloadManager(getActivity());
        }
        downloadInfoList = downloadManager.getDownloadInfoList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lesson, container, false);
        lesson_list = view.findViewById(R.id.lesson_list);
        myAdapter = new MyAdapter();
        lesson_list.setAdapter(myAdapter);
        return view;
    }

    private class MyAdapter extends BaseAdapter {

        public MyAdapter() {
            // The shared list is reloaded each time onCreateView builds a new adapter;
            // getLessonInfoList must return a non-null list, because getCount calls size on it.
            lessonInfoList = lessonManager.getLessonInfoList();
        }

        @Override
        public int getCount() {
            return lessonInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return lessonInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when a lesson before it is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            LessonInfo lessonInfo = (LessonInfo) getItem(position);
            if (convertView == null) {
                // For a new row, xUtils fills the annotated fields and binds the @OnClick methods
                // to this holder; recycled rows reuse the holder kept in the tag.
                convertView = View.inflate(getActivity(), R.layout.my_course_lesson_item, null);
                holder = new Holder(lessonInfo);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Runs for new and recycled rows alike, so a recycled holder points at the current
            // position's lesson before any click uses it.
            holder.update(lessonInfo);

            return convertView;
        }

        private class Holder {

            @ViewInject(R.id.lesson_name)
            public TextView hori_lesson_text;

            @ViewInject(R.id.hori_lesson_play)
            public Button hori_lesson_play;

            @ViewInject(R.id.hori_lesson_delete)
            public Button hori_lesson_delete;

            public LessonInfo lessonInfo;

            public Holder(LessonInfo lessonInfo) {
                this.lessonInfo = lessonInfo;
            }

            public void update(LessonInfo lessonInfo) {
                this.lessonInfo = lessonInfo;
                refresh();
            }

            public void refresh() {
                hori_lesson_text.setText(lessonInfo.getFileName());
            }

            @OnClick(R.id.hori_lesson_play)
            public void play(View v) {
                // The path is downloadPath joined with the file name and no separator, so
                // downloadPath is expected to end with one.
                File f = new File(ApplicationData.downloadPath + lessonInfo.getFileName());
                if (f != null && f.exists()) {
                    // Casts the shared context to Activity, which requires
                    // ApplicationData.mContext to hold an activity.
                    PlayerUtils.getInstance().play(
                            (Activity) ApplicationData.mContext,
                            ApplicationData.downloadPath + lessonInfo.getFileName(),
                            lessonInfo.getFileName());
                } else {
                    // With no local copy, the lesson's URL is passed instead, with the same file
                    // name argument.
                    PlayerUtils.getInstance().play(
                            (Activity) ApplicationData.mContext,
                            lessonInfo.getUrl(),
                            lessonInfo.getFileName());
                }


            }

            @OnClick(R.id.hori_lesson_delete)
            public void delete(View v) {
                try {
                    // The database removal comes first; if it throws DbException, the in-memory
                    // list and the display stay unchanged.
                    lessonManager.removeLesson(lessonInfo);
                    lessonInfoList.remove(lessonInfo);
                    // Calls the enclosing MyAdapter's notifyDataSetChanged, since Holder is an
                    // inner class of it.
                    notifyDataSetChanged();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
