/*
 * Runs on its own thread, reading server messages and handing each decoded one to NetService. Each
 * pass reads a 4-byte header, reads the body whose length the type fixes, and dispatches it. A 10
 * second read timeout wakes the loop while idle so it can send heartbeats once logged in.
 */
package com.dalmevik.network;

import android.content.Context;

import com.dalmevik.bean.ApplicationData;
import com.dalmevik.dataDefine.SendRightData;
import com.dalmevik.dataDefine.ServerData;
import com.dalmevik.dataDefine.VersionData;
import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.utils.ToolsUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ClientListenThread extends Thread 
{

	private DataInputStream mDis;
	private static NetService mNetService = NetService.getInstance();

	private Socket mSocket = null;
	private Context mContext = null;
	/**
	 * Header and body share this buffer from offset 0, so every message must fit in 4096 bytes.
	 */
	private byte[] buf = new byte[4096];
	
	private boolean isStart = true;
	
	//构造函数--同时得到InputStream的值
	public ClientListenThread(Context context,Socket socket)
	{
		mContext = context;
		mSocket = socket;
		try 
		{
			mDis = new DataInputStream(mSocket.getInputStream());
			mSocket.setSoTimeout(10000);	//空闲10秒读超时, 以便按时发送心跳包
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//设定当前的Socket值
	public void setSocket(Socket socket)
	{
		mSocket 		= socket;
	}
	
	@Override
	public void run()
	{
		int msg_type;					//信息类型
		int result;						//获取的数据长度
		long tick_current,tick_last;	//循环次数之间的时间
		
		try 
		{
			isStart = true;
			tick_current=System.currentTimeMillis();	//记下第一次的
			
			while(isStart)
			{
				try {
					result = mDis.read(buf, 0, 4);	//先读消息头, 再按类型读完整条消息
				} catch (SocketTimeoutException e) {
					// A timeout counts as zero bytes: dispatch is skipped but the heartbeat check
					// below still runs.
					result = 0;
				}
				if(result < 0)
				{
					//服务器关闭了连接
					mNetService.onConnectionLost(mSocket);
					break;
				}
				if(result > 0)
				{
					// read may return 1 to 3 bytes; this finishes the header where it stopped,
					// e.g. result 3 reads one byte into buf[3].
					mDis.readFully(buf, result, 4 - result);
					msg_type = ToolsUtil.vtohh(buf);
					
					System.out.println("接受成功");
					System.out.println(msg_type);
					
					switch(msg_type)
					{
					//登陆密码验证
					case MSG_TYPE.SERVER_GUARD_START:
						mDis.readFully(buf, 4, ServerData.length - 4);
						ServerData pSData = ServerData.getServerData_msg(buf);
						mNetService.getServerData(pSData);
						break;
					//权限文件获取
					case MSG_TYPE.RIGHT_GUARD_START:
						mDis.readFully(buf, 4, SendRightData.length - 4);
						SendRightData pSRData = SendRightData.getSendRightData_msg(buf);
						mNetService.getSendRightData(pSRData);
						System.out.println(pSRData.Right);
						break;
					//版本检测
					case MSG_TYPE.VERSION_GUARD_START:
						mDis.readFully(buf, 4, VersionData.length - 4);
						VersionData pVData = VersionData.getVersionData_msg(buf);
						mNetService.getVersionData(pVData);
						break;
					}
				}
				
				if(ApplicationData.getInstance().getmIsLogin() && mNetService.isConnected())
				{
					tick_last = tick_current;
					tick_current=System.currentTimeMillis();
					// tick_current is refreshed only while logged in, so a read that idles out
					// after 10 s gives mTick near 10010 and sends a heartbeat, while steady
					// traffic keeps it under 10000.
					long mTick = tick_current - tick_last;
					if(mTick >= 10000)
					{
						NetService.getInstance().SendAlive(ApplicationData.getInstance().getAccount());
					}
				}
				
				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();			
		}
	}
	
	public void close()
	{
		// Checked only between passes; closeConnection also closes the socket so a blocked read
		// wakes sooner.
		isStart = false;
	}
}
