/*
 * Wraps a version number in a 12-byte message between fixed version guards. The constructor writes
 * buf. getVersionData_msg reads only the integer at offset 4, so received guards are discarded and
 * replaced by the fixed ones.
 */
package com.dalmevik.dataDefine;

import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.utils.ToolsUtil;

public class VersionData {
	public static int length = 4+4+4;
	public  byte[] buf = new byte[length];
	public int GuardStart = 0;
	public int Version = 0;
	public int GuardEnd = 0;
	public VersionData(int Version)
	{
		this.GuardStart = MSG_TYPE.VERSION_GUARD_START;	
		this.Version = Version;	
		this.GuardEnd = MSG_TYPE.VERSION_GUARD_END;
		byte[] temp;
		temp = ToolsUtil.toLH(GuardStart);
		System.arraycopy(temp,0, buf,0, temp.length);
		temp = ToolsUtil.toLH(Version);
		System.arraycopy(temp,0, buf,4, temp.length);
		temp = ToolsUtil.toLH(GuardEnd);
		System.arraycopy(temp,0, buf,8, temp.length);
	}	
	public static VersionData getVersionData_msg(byte[] data)
	{
		byte[] temp=new byte[4];
		//Version
		System.arraycopy(data, 4, temp, 0, 4);
		int Version =  ToolsUtil.vtohh(temp); 
		return new VersionData(Version);
	}
	public byte[] getBuf(){
		return buf;
	}
}
