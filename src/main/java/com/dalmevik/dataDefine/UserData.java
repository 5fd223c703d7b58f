/*
 * Encodes a user request holding a Type code, a GBK user name and a password between fixed guards,
 * laid out at offsets 0, 4, 8, 40 and 56. Those offsets presume a 32-byte User field and a 16-byte
 * Pwd field.
 */
package com.dalmevik.dataDefine;

import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.utils.ToolsUtil;

import java.io.UnsupportedEncodingException;

public class UserData {
	public static int length = 4+4+MSG_TYPE.DATA_USER_SIZE+ MSG_TYPE.DATA_PWD_SIZE +4;
	public byte[] buf = new byte[length];
	public int GuardStart = 0;
	public int Type = 0;
	public String User = "";
	public String Pwd = "";
	public int GuardEnd = 0;
	public UserData(int Type, String User, String Pwd)
	{
		this.GuardStart = MSG_TYPE.USER_GUARD_START;
		this.Type = Type;
		this.User = User;
		this.Pwd = Pwd;
		this.GuardEnd = MSG_TYPE.USER_GUARD_END;
		byte[] temp;
		
		temp = ToolsUtil.toLH(GuardStart);
		System.arraycopy(temp,0, buf,0, temp.length);
		temp = ToolsUtil.toLH(Type);
		System.arraycopy(temp,0, buf,4, temp.length);
		try {
			temp = User.getBytes("gbk");
			System.arraycopy(temp,0, buf, 8, Math.min(temp.length, MSG_TYPE.DATA_USER_SIZE));
			temp = Pwd.getBytes("gbk");
			// Pwd longer than 16 GBK bytes is cut to its field.
			System.arraycopy(temp,0, buf,  40, Math.min(temp.length, MSG_TYPE.DATA_PWD_SIZE));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = ToolsUtil.toLH(GuardEnd);
		System.arraycopy(temp,0, buf, 56, temp.length);
	}	
	/**
	 * Being an instance method, this needs an existing UserData to call, yet it ignores that
	 * object and returns a new one. The guards in data are not read, so the result always carries
	 * the fixed guards.
	 */
	public UserData getUserData_msg(byte[] data)
	{
		byte[] temp=new byte[4];
		//Type
		System.arraycopy(data, 4, temp, 0, 4);
		int Type =  ToolsUtil.vtolh(temp); 	
		//User
		String User =  ToolsUtil.toStr(data,8,MSG_TYPE.DATA_USER_SIZE); 
		//Pwd
		String Pwd =  ToolsUtil.toStr(data,40,MSG_TYPE.DATA_PWD_SIZE);
		return new UserData( Type, User, Pwd);
	}
	public byte[] getBuf(){
		return buf;
	}
}
