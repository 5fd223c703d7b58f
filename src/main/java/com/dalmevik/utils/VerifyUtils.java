/*
 * Checks account and password format with regexes that must match the whole string; a null
 * argument throws.
 */
package com.dalmevik.utils;

/**
 * 账号、密码格式检查: 报文中账号占32字节, 密码占16字节
 */
public class VerifyUtils {

	/** 1到32位字母、数字或下划线 */
	public static boolean matchAccount(String account) {
		return account.matches("\\w{1,32}");
	}

	/** 6到16位非空白字符 */
	public static boolean matchPassword(String password) {
		return password.matches("\\S{6,16}");
	}
}
