/*
 * Packs and unpacks a rights message: a start guard, a Size integer, a GBK Right string and an end
 * guard. Unlike the other records here, the guards come from the caller. getSendRightData_msg
 * reads them back from the received bytes and passes them through unchanged.
 */
package com.dalmevik.dataDefine;

import com.dalmevik.global.MSG_TYPE;
import com.dalmevik.utils.ToolsUtil;

import java.io.UnsupportedEncodingException;

public class SendRightData {
	public static int length = 4+4+MSG_TYPE.RIGHT_SIZE+4;
	public  byte[] buf = new byte[length];
	public int GuardStart = 0;
	public int Size = 0;
	public String Right = "";
	public int GuardEnd = 0;
	public SendRightData(int GuardStart, int Size, String Right,
			int GuardEnd)
	{
		this.GuardStart = GuardStart;
		// Size is stored as given; nothing checks it against the byte count of Right.
		this.Size = Size;
		this.Right = Right;
		this.GuardEnd = GuardEnd;
		  
		byte[] temp;
		temp = ToolsUtil.toLH(GuardStart);
		System.arraycopy(temp,0, buf,0, temp.length);
		temp = ToolsUtil.toLH(Size);
		System.arraycopy(temp,0, buf,4, temp.length);
		try {
			temp = Right.getBytes("gbk");
			System.arraycopy(temp,0, buf,8, temp.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		temp = ToolsUtil.toLH(GuardEnd);
		// The end guard sits at the fixed offset 2056, which presumes a 2048-byte Right field
		// after the 8 bytes of header.
		System.arraycopy(temp,0, buf,2056, temp.length);
	}	
	public static SendRightData getSendRightData_msg(byte[] data)
	{
		byte[] temp=new byte[4096];
		//GuardStart
		System.arraycopy(data,0, temp,0, 4);
		int GuardStart = ToolsUtil.vtohh(temp);  
		//Size
		System.arraycopy(data, 4, temp, 0, 4);
		int Size =  ToolsUtil.vtohh(temp); 
		//Right
		System.arraycopy(data, 8, temp, 0, MSG_TYPE.RIGHT_SIZE);
		String Right =  ToolsUtil.toStr(temp,0,MSG_TYPE.RIGHT_SIZE); 
		//GuardEnd
		System.arraycopy(data,2056, temp,0, 4);
		int GuardEnd = ToolsUtil.vtohh(temp);
		return new SendRightData(GuardStart, Size, Right,
				GuardEnd);
	}
	public byte[] getBuf(){
		return buf;
	}
}
