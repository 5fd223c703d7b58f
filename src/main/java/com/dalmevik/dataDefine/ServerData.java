/*
 * Carries a 16-byte server reply of four integers: start guard, Type, Result and end guard, each
 * in its own 4-byte slot. The constructor writes all four into buf. getServerData_msg reads each
 * slot from a received buffer and rebuilds the object, keeping the received guards rather than
 * fixed ones.
 */
package com.dalmevik.dataDefine;

import com.dalmevik.utils.ToolsUtil;

public class ServerData {
	public static int length = 4+4+4+4;
	public  byte[] buf = new byte[length];
	public int GuardStart = 0;
	public int Type = 0;
	public int Result = 0;
	public int GuardEnd = 0;
	public ServerData(int GuardStart,int Type,  int Result, int GuardEnd)
	{	
		this.GuardStart = GuardStart;	
		this.Type = Type;
		this.Result = Result;
		this.GuardEnd = GuardEnd;
		byte[] temp;
	  
		temp = ToolsUtil.toLH(GuardStart);
		System.arraycopy(temp,0, buf,0, temp.length);		
		temp = ToolsUtil.toLH(Type);
		System.arraycopy(temp,0, buf,4, temp.length);	
		temp = ToolsUtil.toLH(Result);
		System.arraycopy(temp,0, buf,8, temp.length);	
		temp = ToolsUtil.toLH(GuardEnd);
		System.arraycopy(temp,0, buf,12, temp.length);
	}	
	public static ServerData getServerData_msg(byte[] data)
	{
		// The 4-byte scratch array is overwritten for each slot in turn before it is decoded.
		byte[] temp=new byte[4];
		//GuardStart
		System.arraycopy(data,0, temp,0, 4);
		int GuardStart = ToolsUtil.vtohh(temp);
		//Type
		System.arraycopy(data, 4, temp, 0, 4);
		int Type =  ToolsUtil.vtohh(temp); 
		//Result
		System.arraycopy(data, 8, temp, 0, 4);
		int Result =  ToolsUtil.vtohh(temp); 
		//GuardEnd
		System.arraycopy(data,12, temp,0, 4);
		int GuardEnd = ToolsUtil.vtohh(temp);	
		return new ServerData(GuardStart,Type, Result, GuardEnd);
	}
}
