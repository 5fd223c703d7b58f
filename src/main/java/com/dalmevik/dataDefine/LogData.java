/*
 * Builds and parses a fixed-size log record: a start guard, a 32-byte User field, a 128-byte File
 * field, a 4-byte download flag and an end guard, with strings in GBK. The constructor fills buf
 * at once, so the fields and buf match only as built. getLogData_msg reads the strings and flag
 * from a received buffer and rebuilds the record through the constructor.
 */
package com.dalmevik.dataDefine;

import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.utils.ToolsUtil;

import java.io.UnsupportedEncodingException;

public class LogData {
	public static int length = 4+MSG_TYPE.DATA_USER_SIZE+MSG_TYPE.DATA_FILE_SIZE+4+4;
	public  byte[] buf = new byte[length];
	public int GuardStart = 0;
	public String User = "";
	public String File = "";
	public boolean Download = false;
	public int GuardEnd = 0;
	public LogData( String User, String File, boolean Download)
	{	
		this.GuardStart = MSG_TYPE.LOG_GUARD_START;
		this.GuardEnd = MSG_TYPE.LOG_GUARD_END;
		
		this.User = User;
		this.File = File;
		this.Download = Download;
		byte[] temp;
		temp = ToolsUtil.toLH(GuardStart);
		System.arraycopy(temp,0, buf,0, temp.length);
		try {
			temp = User.getBytes("gbk");
			System.arraycopy(temp,0, buf,4, Math.min(temp.length, MSG_TYPE.DATA_USER_SIZE));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			temp = File.getBytes("gbk");
			// File is cut to 128 GBK bytes; unused bytes stay zero.
			System.arraycopy(temp,0, buf, 4+32, Math.min(temp.length, MSG_TYPE.DATA_FILE_SIZE));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The flag is written as the integer 1 or 0 at offset 164. getLogData_msg treats only an
		// exact 1 as true, so any other received value reads back as false.
		if(Download)
			temp = ToolsUtil.toLH(1);
		else 
			temp = ToolsUtil.toLH(0);
		System.arraycopy(temp,0, buf, 4+32+128, temp.length);
		
		temp = ToolsUtil.toLH(GuardEnd);
		System.arraycopy(temp,0, buf,4+32+128+4, temp.length);
		
	}	
	public static LogData getLogData_msg(byte[] data)
	{
		byte[] temp=new byte[4];
		//User
		String User =  ToolsUtil.toStr(data,4,MSG_TYPE.DATA_USER_SIZE); 
		//File
		String File =  ToolsUtil.toStr(data,4+32,MSG_TYPE.DATA_FILE_SIZE); 
		//Download
		boolean Download = false;
		System.arraycopy(data,4+32+128,temp, 0, 4);
		if(ToolsUtil.vtolh(temp)==1)
			Download = true;
		// The guards in data are not read; the new object writes its fixed ones.
		return new LogData(User, File, Download);
	}
	public byte[] getBuf(){
		return buf;
	}
}
