/*
 * Keeps an in-memory list of LessonInfo rows that mirrors an xUtils database table, behind one
 * shared instance. The constructor loads every stored row once, and after that the list and the
 * table are changed together by removeLesson and addLesson. stopPlay only writes the given object
 * back to the table.
 */
package com.dalmevik.lesson;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LessonManager {
    private Context mContext = null;
    private DbUtils db = null;
    private List<LessonInfo>lessonInfoList = null;
    private static LessonManager lessonManager = null;
    /**
     * The shared instance is built from whichever context is passed first, and later contexts are
     * ignored.
     */
    public static LessonManager getLessonManager(Context context){
        if(lessonManager==null){
            lessonManager = new LessonManager(context);
        }
        return lessonManager;
    }

    LessonManager(Context context){
        mContext=context;
        db = DbUtils.create(mContext);
        try {
            lessonInfoList = db.findAll(Selector.from(LessonInfo.class));
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        // If the query throws or finds nothing, the list is empty instead of null, so the count
        // and lookup methods never see null.
        if(lessonInfoList == null){
            lessonInfoList = new ArrayList<LessonInfo>();
        }
    }
    public int  getLessonInfoListCount(){
        return lessonInfoList.size();
    }
    public LessonInfo getLessonInfo(int index){
        // An index outside 0..count-1 throws IndexOutOfBoundsException.
        return lessonInfoList.get(index);
    }
    public void removeLessonInfo(int index) throws DbException {
        LessonInfo lessonInfo = lessonInfoList.get(index);
        removeLesson(lessonInfo);
    }
    public synchronized void removeLesson(LessonInfo lessonInfo) throws DbException {
        // The row is deleted before the list entry is removed, so if the delete throws, the list
        // keeps the entry.
        db.delete(lessonInfo);
        lessonInfoList.remove(lessonInfo);
    }
    public synchronized void stopPlay(LessonInfo lessonInfo) throws DbException {
        db.saveOrUpdate(lessonInfo);
    }
    public synchronized void addLesson(String url,String name) throws DbException {
        LessonInfo lessonInfo = new LessonInfo();
        lessonInfo.setUrl(url);
        lessonInfo.setFileName(name);
        if(lessonInfoList!=null){
            boolean flag = false;
            // File names act as the key: a lesson whose name is already in the list is neither
            // added nor saved.
            for(LessonInfo lessonInfo1:lessonInfoList){
                if(lessonInfo1.getFileName().equals(lessonInfo.getFileName()))
                {
                    flag = true;
                }
            }
            if(!flag)
            {
                // The entry joins the list before the save, so if saveBindingId throws, the list
                // still holds it.
                lessonInfoList.add(lessonInfo);
                db.saveBindingId(lessonInfo);
            }
        }
    }
    public List<LessonInfo> getLessonInfoList(){
        // Returns the live list, not a copy.
        return lessonInfoList;
    }
}
