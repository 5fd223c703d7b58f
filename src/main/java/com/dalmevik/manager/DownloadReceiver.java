/*
 * Handles download broadcasts from the system DownloadManager: it reads the download id from the
 * intent, looks up that download's row and acts on its status. A successful download reaches
 * handlerLoad only when its id equals PlayerUtils.reference, the id that PlayerUtils.download
 * records in online mode. The reference is then set to 0, so a repeat broadcast for the same id is
 * ignored. A failed download is removed, and other states are only logged.
 */
package com.dalmevik.manager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class DownloadReceiver extends BroadcastReceiver {
    private Context context;
    @Override
    public void onReceive(Context c, Intent intent) {
        context = c;
        Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        Log.v("intent",intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)+"");
        queryDownloadStatus(c,id);
    }
    private void queryDownloadStatus(Context c,Long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        DownloadManager downloadManager = (DownloadManager)c.getSystemService(Context.DOWNLOAD_SERVICE);
        query.setFilterById(id);
            Cursor cursor = downloadManager.query(query);
            // If no row matches the id, the cursor is only closed.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //下载完成
                        Log.v("down","下载完成");
                        String filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        Uri uri = downloadManager.getUriForDownloadedFile(id);
                        // The cursor is closed here because the return below skips the close at
                        // the end of the method.
                        cursor.close();
                        // Long.equals returns false while reference is still null, so nothing
                        // happens before the first online download.
                        if(id.equals(PlayerUtils.reference)) {
                            PlayerUtils.reference=0L;
                            handlerLoad(uri,filename);
                        }
                        return;
                    case DownloadManager.STATUS_FAILED:
                        //下载失败
                        Log.v("down", "STATUS_FAILED");
                        // Removing the download deletes its record from DownloadManager together
                        // with any partial file.
                        downloadManager.remove(id);
                        break;
                    // Paused and pending have no break, so they fall through, log the later
                    // statuses too, and end at the shared break.
                    case DownloadManager.STATUS_PAUSED:
                        Log.v("down", "STATUS_PAUSED");
                    case DownloadManager.STATUS_PENDING:
                        Log.v("down", "STATUS_PENDING");
                    case DownloadManager.STATUS_RUNNING:
                        //正在下载，只记录日志
                        Log.v("down", "STATUS_RUNNING");
                        break;
                }
            }
            cursor.close();
    }

    public void handlerLoad(Uri uri,String filename){
        if(FileType.isDocumentFileType(filename)){
            //如果是文档
        }
    }
}
