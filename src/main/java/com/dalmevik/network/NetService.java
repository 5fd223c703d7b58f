/*
 * Single shared client for the server connection: setupConnection opens the socket and starts a
 * ClientSendThread for outgoing bytes and a ClientListenThread that calls back into the get*
 * methods for each reply. Send* methods build a message object and write its bytes, returning -1
 * or doing nothing before a connection exists. Replies are turned into Android Handler messages
 * for whichever screen registered a handler, and login or version replies may also fetch files
 * over HTTP into the app data path. onInit must run before setupConnection, since the listener
 * receives the stored Context.
 */
package com.dalmevik.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalmevik.activity.WelcomeActivity;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.dataDefine.AliveData;
import com.dalmevik.dataDefine.GetRightData;
import com.dalmevik.dataDefine.LogData;
import com.dalmevik.dataDefine.SendRightData;
import com.dalmevik.dataDefine.ServerData;
import com.dalmevik.dataDefine.UserData;
import com.dalmevik.dataDefine.VersionData;
import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.manager.ResManager;
import com.dalmevik.utils.IniFileUtil;
import com.dalmevik.utils.ToolsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetService 
{
	private static NetService mInstance = null;
	
	private Context					mContext;

	private Handler 				mLoginHandler;
	private Handler					mChgPwdHandler;
	private Handler					mPlayHandler;
	private Handler					mDownloadHandler;
	private Handler					mVersionHandler;
	
	private Socket 					mClientSocket;
	private ClientSendThread 		mClientSendThread;
	private ClientListenThread 		mClientListenThread;
	private NetConnect				mConnect;
	
	private boolean					mIsConnected = false;
	
	private NetService()
	{
		
	}
	public void onInit(Context context)
	{
		mContext		= context;
	}
	
	/**
	 * Created lazily on first call; ClientListenThread also reads this in a static field when its
	 * class loads.
	 */
	public static NetService getInstance()
	{
		if(mInstance == null)
			mInstance = new NetService();
			
		return mInstance;
	}
	
	public void setupConnection()
	{
		mConnect = new NetConnect();
		mConnect.startConnect();
		// The socket is stored and the threads started only when NetConnect reports a connection;
		// otherwise state stays disconnected.
		if(mConnect.getIsConnected())
		{
			mIsConnected = true;
			mClientSocket = mConnect.getSocket();
			startListen(mClientSocket);
		}
		else
			mIsConnected = false;
	}
	
	public boolean isConnected()
	{
		return mIsConnected;
	}
	
	public void startListen(Socket socket)
	{
		// The send wrapper is created before the listener starts, so replies that trigger further
		// sends, such as a rights request after login, find it ready.
		mClientSendThread 	= new ClientSendThread(socket);
		mClientListenThread = new ClientListenThread(mContext,socket);
		mClientListenThread.start();
	}
	
	//登陆检测
	public long SendLogin(String account,String password) throws IOException
	{
		UserData pData = null;
		long ret = -1;
		// Before startListen has run there is nothing to write to, so -1 is returned.
		if(mClientSendThread != null)
		{
			pData = new UserData(MSG_TYPE.LOGIN_TYPE_NEW,account, password);
			ret = mClientSendThread.sendMessage(pData.getBuf());	
		}
		return ret;
	}
	
	//更改用户信息(密码更改)
	public long SendChaPwd(String account, String password) throws IOException
	{
		long ret = -1;
		UserData pData = null;
		if(mClientSendThread != null)
		{
			pData = new UserData(MSG_TYPE.PWD_TYPE,account, password);
			ret = mClientSendThread.sendMessage(pData.getBuf());
		}
		return ret;
	}
	
	//获取权限文件
	public long SendGetRight(String account) throws IOException
	{
		GetRightData pData = null;
		if(mClientSendThread != null)
		{
			pData = new GetRightData(account);
			mClientSendThread.sendMessage(pData.getBuf());
		}
		return -1;
	}
	
	//版本检测
	public long SendVersionData(int versionCode)
	{
		VersionData pData = null;
		if(mClientSendThread != null)
		{
			pData = new VersionData(versionCode);
			mClientSendThread.sendMessage(pData.getBuf());
		}
		return -1;
	}
	
	//发送心跳包
	public void SendAlive(String account) throws IOException
	{
		AliveData pData = null;
		if(mClientSendThread != null)
		{
			pData = new AliveData(account);
			mClientSendThread.sendMessage(pData.getBuf());
		}
	}
	
	//记录详细
	public void SendPlay(String account, String file) throws IOException
	{
		LogData pData = null;
		if(mClientSendThread != null)
		{
			pData = new LogData(account, file,false);
			mClientSendThread.sendMessage(pData.getBuf());
		}
	}
	
	//记录下载
	public void SendDownload(String account, String file) throws IOException
	{
		LogData pData = null;
		if(mClientSendThread != null)
		{
			pData= new LogData(account, file, true);
			mClientSendThread.sendMessage(pData.getBuf());
		}
	}
	
	//获取权限文件
	public void getSendRightData(SendRightData pData)
	{
		// Reached through the listener when a RIGHT_GUARD_START reply arrives, usually after
		// SendGetRight.
		File file = new File(ApplicationData.getInstance().getAppDataPath() + "Right.cfg");

		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        FileOutputStream outStream = null;
        try 
        {
        	// Opened without append, so earlier contents of Right.cfg are replaced by the GBK
        	// bytes of the reply.
        	outStream = new FileOutputStream(file);
        	outStream.write(pData.Right.getBytes("gbk"), 0, pData.Right.getBytes("gbk").length);
		} catch (FileNotFoundException e) 
        {
			e.printStackTrace();
		} catch (IOException e) 
        {
			e.printStackTrace();
		}
        finally
        {
        	if(outStream != null)
        	{
        		try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
	}
	
	//服务器返回类型---登陆密码检测
	public void getServerData(ServerData pSData)
	{
		if(pSData.Type == MSG_TYPE.LOGIN_TYPE_NEW)
		{
			int type;
			byte[] temp;
			byte[] b;
			int resultType,resultType_lh;
			
			// Result goes through ToolsUtil byte-order conversion, and the upper 16 bits of the
			// converted value, converted again, form resultType.
			temp = ToolsUtil.toLH(pSData.Result);
			type = ToolsUtil.vtolh(temp);
			resultType_lh = (type>>16)&0xffff;
			b = ToolsUtil.toLH(resultType_lh);
			resultType = ToolsUtil.big_bytesToInt(b);

			// Nonzero means login accepted: the handler gets what 1 with arg1 0, then rights are
			// fetched.
			if(resultType != 0)
			{
				if(mLoginHandler != null)
				{
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = 0;
					mLoginHandler.sendMessage(msg);
				}
				
				// Small values ask the server for rights over the socket, with the answer coming
				// back through getSendRightData; larger ones download the rights file over HTTP on
				// the listener thread, which stops reading until the download ends.
				if(resultType <= MSG_TYPE.RIGHT_SIZE)
				{
					try 
					{
					SendGetRight(ApplicationData.getInstance().getAccount());
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
				else
				{
					downloadRightFile();
					System.out.println("to download right.cfg and save it success");
				}
				System.out.println("Login");
			}
			else
			{
				if(mLoginHandler != null)
				{
					Message msg = new Message();
					msg.what = 1;
					// On rejection the raw Result goes to the handler as arg1 instead of 0.
					msg.arg1 = pSData.Result;
					mLoginHandler.sendMessage(msg);
				}
				System.out.println("Login");
			}
		}
		else
		{
			// Every reply type other than a new login is treated as a password-change result.
			if(mChgPwdHandler != null)
			{
				Message msg = new Message();
				msg.what = 1;
				mChgPwdHandler.sendMessage(msg);
			}
			System.out.println("ChangePWD");
		}
	}
	
	//版本检测处理
	public void getVersionData(VersionData pData)
	{
		ApplicationData.ServiceVersion = pData.Version;
		if(ApplicationData.clientVersion != ApplicationData.ServiceVersion)
		{
			// The server version is zero-padded to three digits, so version 7 requests
			// XHKZVersion_007.zip under the update URL.
			String url = ApplicationData.getInstance().getmUpdateUrl() +  "XHKZVersion/XHKZVersion_" + String.format("%03d", ApplicationData.ServiceVersion) + ".zip";
			ResManager resManager = new ResManager();
			resManager.updateData(url);
			
			//version.zip解压完成，写入客户端的版本号
			ApplicationData.getInstance().setInitFilecfg();
		}
		// Sent whether or not an update ran, so the waiting screen always gets the down message.
		if(mVersionHandler != null)
		{
			Message msg = new Message();
			msg.what = WelcomeActivity.down;
			mVersionHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 信息回调函数，处理完消息后
	 */
	public void setLoginHandler(Handler handler)
	{
		mLoginHandler = handler;
	}
	
	public void setChgPwdHandler(Handler handler)
	{
		mChgPwdHandler = handler;
	}
	
	public void setPlayHandler(Handler handler)
	{
		mPlayHandler = handler;
	}
	
	public void setDownloadHandler(Handler handler)
	{
		mDownloadHandler = handler;
	}
	
	public void setVersionHandler(Handler handler)
	{
		mVersionHandler = handler;
	}
	
	//1、登陆时下载，区分权限并保存
	private void downloadRightFile()
	{
		// An empty UpdateFolder in the CONFIG section of XHKZServer.cfg skips the download and
		// leaves any existing Right.cfg.
		String updateRootUrl = IniFileUtil.GetPrivateProfileString(ApplicationData.getInstance().getAppDataPath() + "XHKZServer.cfg", "CONFIG", "UpdateFolder", "");
		if(!updateRootUrl.equals(""))
		{
			ResManager resManager = new ResManager();
			// The file name is the account passed through ResManager.encodeName with a .right
			// suffix.
			gethttp(updateRootUrl + "XHKZRight/" + resManager.encodeName(ApplicationData.getInstance().getAccount())+".right");
		}
	}
	
	private void gethttp(String url)
	{
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			// Only a 200 response touches Right.cfg; other statuses leave it unchanged.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				
				File file = new File(ApplicationData.getInstance().getAppDataPath() + "Right.cfg");
				if(!file.exists())
				{
					file.createNewFile();
				}
				
				// Overwrites the file, then copies the body in 2 KB chunks until read returns -1.
				FileOutputStream fos = new FileOutputStream(file);
				byte[] b = new byte[1024*2];
				int len;
				while((len = is.read(b)) != -1)
				{
					fos.write(b, 0, len);
				}
				fos.flush();
				is.close();
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//服务器关闭了连接: 若是当前连接, 标为断开
	public void onConnectionLost(Socket socket)
	{
		// Compared by identity so a listener still bound to an older socket cannot tear down a
		// newer connection.
		if(socket == mClientSocket)
			closeConnection();
	}
	
	public void closeConnection()
	{
		//如何关闭有所纠结
		if(mClientListenThread != null)
			mClientListenThread.close();
		
		try 
		{
			// Closing after the flag is cleared makes a read blocked in the listener fail, ending
			// its thread.
			if(mClientSocket != null)
				mClientSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mIsConnected = false;
		// mClientSendThread is not cleared, so later Send* calls still write to the closed socket
		// and get -1.
		mClientSocket = null;
	}
}
