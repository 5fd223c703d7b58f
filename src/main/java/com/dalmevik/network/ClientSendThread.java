/*
 * Writes ready-built message bytes to a socket's output stream and reports when the send finished.
 */
package com.dalmevik.network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class ClientSendThread 
{
	private Socket mSocket = null;
	private OutputStream os = null;
	private DataOutputStream dos = null;
	
	public ClientSendThread(Socket socket) 
	{
		mSocket = socket;
		try 
		{
			os = mSocket.getOutputStream();
			dos = new DataOutputStream(os);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 功能描述:	发送数据
	 * 参数说明:	@buf  发送的数据
	 * 返回值: 
	 * 			发送成功 返回时间   	发送 失败 返回-1
	 *
	*/
	public long sendMessage(byte[] buf)
	{
		// Stays -1 if write or flush throws, otherwise becomes the time in milliseconds after
		// flush returned.
		long t=-1;
		try 
		{
			dos.write(buf);
			dos.flush();
			t = System.currentTimeMillis();		//系统时间
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}
}
