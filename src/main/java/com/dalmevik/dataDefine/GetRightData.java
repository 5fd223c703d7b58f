package com.dalmevik.dataDefine;

import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.utils.ToolsUtil;

import java.io.UnsupportedEncodingException;

/**
 * Same 40-byte layout as AliveData (start guard, 32-byte GBK user, end guard), with its own guard
 * values.
 */
public class GetRightData {
	public static int length = 4+MSG_TYPE.DATA_USER_SIZE+4;
	public  byte[] buf = new byte[length];
	public int GuardStart = 0;
	public String User = "";
	public int GuardEnd = 0;
	public GetRightData( String User)
	{
		this.GuardStart = MSG_TYPE.RIGHT_GUARD_START;	
		this.User = User;	
		this.GuardEnd = MSG_TYPE.RIGHT_GUARD_END;
		byte[] temp;
		temp = ToolsUtil.toLH(GuardStart);
		System.arraycopy(temp,0, buf,0, temp.length);
		try {
			temp = User.getBytes("gbk");
			// User is cut to 32 GBK bytes; unused bytes stay zero.
			System.arraycopy(temp,0, buf,4, Math.min(temp.length, MSG_TYPE.DATA_USER_SIZE));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = ToolsUtil.toLH(GuardEnd);
		System.arraycopy(temp,0, buf,36, temp.length);
	}	
	public static GetRightData getRightData_msg(byte[] data)
	{
		//User
		String User =  ToolsUtil.toStr(data,4,MSG_TYPE.DATA_USER_SIZE); 
		// Only User is carried over; the guards in data are not read.
		return new GetRightData(User);
	}
	public byte[] getBuf(){
		return buf;
	}

}
