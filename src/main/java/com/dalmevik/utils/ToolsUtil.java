package com.dalmevik.utils;

import java.io.UnsupportedEncodingException;

/**
 * 网络消息的字节转换: 整数按低位在前(小端)写入和读出, 字符串为GBK编码、以0结尾的定长字段
 */
public class ToolsUtil {

	/** int转为4个字节, 低位在前 */
	public static byte[] toLH(int n) {
		// 0x12345678 gives the bytes 78 56 34 12.
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}

	/** 读回toLH写入的4个字节 */
	public static int vtolh(byte[] b) {
		// Each byte is masked before shifting so a negative byte does not spread sign bits; bytes
		// 78 56 34 12 give 0x12345678 again, and the array needs at least 4 bytes.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	/** 与vtolh相同: 消息头按低位在前读出 */
	public static int vtohh(byte[] b) {
		return vtolh(b);
	}

	/** toLH得到的字节还原为int, 登陆结果中的权限文件长度由此读出 */
	public static int big_bytesToInt(byte[] b) {
		return vtolh(b);
	}

	/** 从off开始最多len个字节的GBK字符串, 到第一个0为止 */
	public static String toStr(byte[] b, int off, int len) {
		int end = off;
		// Stops at the first 0 byte or after len bytes, whichever comes first, so a field with no
		// 0 is taken whole.
		while (end < off + len && b[end] != 0) {
			end++;
		}
		try {
			return new String(b, off, end - off, "gbk");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
