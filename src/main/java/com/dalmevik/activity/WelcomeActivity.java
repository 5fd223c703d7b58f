/*
 * Runs the startup screen as a chain of handler messages. The processing step checks the "unzip"
 * flag in the settings preferences; on first run, unziping copies assets on a thread. Next,
 * updateFree downloads Free.cfg, and updating sets the flag and starts a version check through
 * NetService. Finally, down or error opens MainActivity and finishes. Work threads report back
 * only by posting to the handler, and NetService is given the same handler. The static isFirst
 * allows one retry of the download, with changeIp called on later attempts.
 */
package com.dalmevik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalmevik.BaseActivity;
import com.dalmevik.R;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.network.NetService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WelcomeActivity extends BaseActivity {

	protected static final String TAG = "WelcomeActivity";
	private Handler handler;
	/**
	 * Message codes for the handler. The steps run in this order: processing, unziping (first run
	 * only), updateFree, updating, then down or error.
	 */
	public static final int processing = 0;
	public static final int unziping = 1;
	public static final int updating = 2;
	public static final int down = 3;
	public static final int error = 4;
	public static final int updateFree = 5;
	private Context mContext;
	/**
	 * Static, so it lasts across instances in the same process. It is true until the first failed
	 * Free.cfg download.
	 */
	private static boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mContext = this;
        ApplicationData.getInstance().initData(mContext);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// The handler is created on the main thread in onCreate, so handleMessage runs there and
		// may show dialogs and start activities.
		handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				/**1 处理数据**/
				case processing:
					showLoadingDialog("正在解压");
					SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
					int unzip = sp.getInt("unzip", 0);
					// 0 means the assets were never copied; the updating step stores 1, so later
					// launches skip straight to updateFree.
					if(unzip == 0){
						Message unzipMsg = new Message();
						unzipMsg.what = unziping;
						handler.sendMessage(unzipMsg);
					}else{
						Message updateFreeMsg = new Message();
						updateFreeMsg.what = updateFree;
						handler.sendMessage(updateFreeMsg);
					}
					break;
				case updateFree:
					// After a failure isFirst is false, so a retry switches the address before
					// downloading again.
					if(!isFirst){
						ApplicationData.getInstance().changeIp();
					}
					updateFreeRes();
					break;
				/**2 解压**/
				case unziping:
					unzip();
					break;
				/**3 版本更新**/
				case updating:
					// The flag is written only once the flow reaches updating, after the copy and
					// the Free.cfg attempt.
					SharedPreferences sp3 = mContext.getSharedPreferences("settings", MODE_PRIVATE);
					SharedPreferences.Editor editor3 = sp3.edit();
					editor3.putInt("unzip", 1);
					editor3.commit();
					showLoadingDialog("正在更新");
					updating();
					break;
				/**4 进入程序**/
				case down:
					dismissLoadingDialog();
					// Both down and error lead to MainActivity; error only shows its message
					// briefly before dismissing it.
					ApplicationData.getInstance().getFreePath();
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					defaultFinish();
					break;
				case error:
					showLoadingDialog("连接服务器异常,更新资源失败");
					dismissLoadingDialog();
					ApplicationData.getInstance().getFreePath();
					Intent intent2 = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent2);
					defaultFinish();
					break;

				default:
					break;
				}
			};
		};
		// Lets NetService post to this same handler, which keeps the message chain going after the
		// version request.
		NetService.getInstance().setVersionHandler(handler);
	}

	@Override
	protected void initEvents() {
		Message msg = new Message();
		msg.what = processing;
		handler.sendMessage(msg);
	}

	/**
	 * Copies the assets and writes the initial config off the main thread, then continues with
	 * updateFree.
	 */
	public void unzip() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ApplicationData.getInstance().copyAssets();
				ApplicationData.getInstance().setInitFilecfg();
				Message msg = new Message();
				msg.what = updateFree;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	public void updating(){
		new Thread(new Runnable() {

			@Override
			public void run() {
					NetService.getInstance().onInit(getApplicationContext());
					NetService.getInstance().setupConnection();
					// When connected, nothing is posted here, so the next step depends on
					// NetService posting to the handler. When not connected, the flow goes
					// straight to down.
					if (NetService.getInstance().isConnected()){
						NetService.getInstance().SendVersionData(ApplicationData.clientVersion);
					}else
					{
						Message msg = new Message();
						msg.what = down;
						handler.sendMessage(msg);
					}
			}
		}).start();
	}
	
	/**
	 * Downloads Free.cfg from the update URL into the app data path in 4 KB chunks, and on success
	 * moves on to updating.
	 */
	public void updateFreeRes(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ApplicationData.getInstance().setInitFilecfg();
					if(!isFirst){
						ApplicationData.getInstance().changeIp();
					}
					URL url = new URL(ApplicationData.getInstance().getmUpdateUrl()+"XHKZFree/"+"Free.cfg");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
					conn.setConnectTimeout(3000);
		            conn.setReadTimeout(2000);
		            // getResponseCode sends the request; getInputStream then throws for error
		            // statuses, which sends the flow to the catch blocks.
		            conn.getResponseCode();
		            InputStream input = conn.getInputStream();
		            String file = ApplicationData.getInstance().getAppDataPath()+"Free.cfg";
		            File f = new File(file);
		            // createNewFile leaves an existing file in place; FileOutputStream then
		            // truncates it, so the new download replaces the old copy.
		            f.createNewFile();
		            FileOutputStream output = new FileOutputStream(f);
		            byte[] buffer = new byte[1024*4];
		            int count = 0;
		            while((count = input.read(buffer)) != -1){
		            	output.write(buffer, 0 , count);
		            }
		            output.flush();
		            output.close();
		            input.close();
		            conn.disconnect();
		            
					Message msg = new Message();
					msg.what = updating;
					handler.sendMessage(msg);

				} catch (MalformedURLException e) {
					// Both catch blocks act the same way: the first failure retries through
					// updateFree, and any later failure moves on to updating, so a failed download
					// never stops startup.
					if(isFirst){
						isFirst = false;
						Message msg = new Message();
						msg.what = updateFree;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = updating;
						handler.sendMessage(msg);
					}
				} catch (Exception e){
					if(isFirst){
						isFirst = false;
						Message msg = new Message();
						msg.what = updateFree;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = updating;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	
}
