package com.dalmevik.dataDefine;

import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.utils.ToolsUtil;

import java.io.UnsupportedEncodingException;

/*
	请求	long(current)	sizeof(long)
	char[]	用户账户	32
	请求GuardEnd	long	sizeof(long)
*/
public class AliveData {
	/**
	 * Wire layout is a 4-byte start guard, a 32-byte GBK user field, then a 4-byte end guard, 40
	 * bytes in all.
	 */
	public static int length = 4+MSG_TYPE.DATA_USER_SIZE+4;
	public  byte[] buf = new byte[length];
	public int GuardStart = 0;
	public String User = "";
	public int GuardEnd = 0;
	public AliveData( String User)
	{
		this.GuardStart = MSG_TYPE.ALIVE_GUARD_START;	
		this.User = User;	
		this.GuardEnd = MSG_TYPE.ALIVE_GUARD_END;
		byte[] temp;
	 
		temp = ToolsUtil.toLH(GuardStart);
		System.arraycopy(temp,0, buf,0, 4);
		try {
			temp = User.getBytes("gbk");
			// User is cut to 32 GBK bytes; shorter names leave the rest of the field zero.
			System.arraycopy(temp,0, buf,4, Math.min(temp.length, MSG_TYPE.DATA_USER_SIZE));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = ToolsUtil.toLH(GuardEnd);
		System.arraycopy(temp,0, buf,36, temp.length);
	}	
	public static  AliveData getAliveData_msg(byte[] data)
	{
		//User
		String User =  ToolsUtil.toStr(data,4,MSG_TYPE.DATA_USER_SIZE); 
		// Only User is carried over; the new object writes this class's fixed guards.
		return new AliveData(User);
	}
	public byte[] getBuf(){
		return buf;
	}

}
