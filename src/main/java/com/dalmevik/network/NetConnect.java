/*
 * Opens one TCP socket to ApplicationData.IP and Port with a 3 second connect timeout; the result
 * is kept in a flag that callers read through getIsConnected.
 */
package com.dalmevik.network;

import com.dalmevik.bean.ApplicationData;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 按配置文件中的IP和端口连接服务器
 */
public class NetConnect {
	private Socket mSocket;
	private boolean mIsConnected = false;

	public void startConnect() {
		try {
			mSocket = new Socket();
			// Port is a string, so a non-numeric value throws here and is caught like a failed
			// connect, leaving the flag false and the socket unconnected.
			mSocket.connect(new InetSocketAddress(ApplicationData.IP, Integer.parseInt(ApplicationData.Port)), 3000);
			mIsConnected = true;
		} catch (Exception e) {
			e.printStackTrace();
			mIsConnected = false;
		}
	}

	public boolean getIsConnected() {
		return mIsConnected;
	}

	public Socket getSocket() {
		return mSocket;
	}
}
