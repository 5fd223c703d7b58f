/*
 * Starts viewing or playback of a file path and queues downloads through the system
 * DownloadManager. play picks a target by file type through FileType: documents open in
 * PdfViewActivity, video and audio go to an outside player through ACTION_VIEW, and anything else
 * shows a toast. download stores the id of an online-mode download in the static reference, which
 * DownloadReceiver compares and then clears when a download finishes. isIPConnect makes a blocking
 * HTTP request, so Android rejects it on the main thread.
 */
package com.dalmevik.manager;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dalmevik.activity.PdfViewActivity;
import com.dalmevik.activity.VideoPlayerActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PlayerUtils {
    private static PlayerUtils mInstance=null;
    /**
     * Id of the last online-mode download. It stays null until the first one, and DownloadReceiver
     * sets it to 0 once it has handled that download.
     */
    public static Long reference;
    private PlayerUtils(){
    }
    public static PlayerUtils getInstance(){
        if(mInstance==null){
            mInstance=new PlayerUtils();
        }
        return mInstance;
    }
    public void play(Activity context,String path,String title){
        if(FileType.isDocumentFileType(path)){
            openPdf(context,path,title);
        }else if(FileType.isVideoFileType(path)||FileType.isAudioFileType(path)){
            playVideo(context, path);
        }else{
            Toast.makeText(context,"文件格式不支持",Toast.LENGTH_SHORT).show();
        }
    }
    public void playVideo(Activity context,String path,String title){
        // Playback starts from position 0.
        playVideo(context, path, title, 0);
    }

    public void playVideo(Activity context,String path,String title, long position){
        Intent intent = new Intent(context,VideoPlayerActivity.class);
        Log.v("URI:::::::::", path);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        intent.putExtra("startPosition",position);
        context.startActivity(intent);
    }
    public void playVideo(Activity context,String path){
        Uri uri= Uri.parse(path.contains("http")?path:"file://"+path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.v("URI:::::::::",uri.toString());
        intent.setDataAndType(uri, "video/*");
        context.startActivity(intent);
    }
    public void playAudio(Activity context,String path){
        Uri uri= Uri.parse(path.contains("http")?path:"file://"+path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.v("URI:::::::::",uri.toString());
        intent.setDataAndType(uri, "audio/*");
        context.startActivity(intent);
    }
    /**
     * 下载文件并保存
     * @param context
     * @param filePath 下载地址
     * @param title 保存文件的名称
     * @param downMode 是否为在线状态
     */
    public void download(Activity context,String filePath,String title,boolean downMode){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(filePath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Online mode saves into the app's own external files directory, which Android clears when
        // the app is uninstalled. Offline mode saves into the public Downloads directory.
        if(downMode) {
            request.setDestinationInExternalFilesDir(context,
                    Environment.DIRECTORY_DOWNLOADS, title);
        }else{
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
        }
        Long id=downloadManager.enqueue(request);
        // Only online downloads are tracked, so DownloadReceiver ignores the completion of an
        // offline one.
        if(downMode){
            //当前为在线状态，记录下载id
            reference=id;
        }
    }

    public void openPdf(Context context,String filepath,String title){
        Intent intent = new Intent(context,PdfViewActivity.class);
        Bundle bundle = new Bundle();
        // The path and name travel as Bundle extras under the keys "pdf_path" and "pdf_name".
        bundle.putString("pdf_path",filepath);
        bundle.putString("pdf_name",title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public boolean isIPConnect(String urlPath){
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only status 200 counts as connected. Any other code, including other 2xx codes,
            // returns false.
            if(conn.getResponseCode()==200){
                return true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
