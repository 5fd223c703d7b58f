/*
 * Holds integer constants for the program's messages: start and end marker values for several
 * message kinds, result codes where 0 means success, request type codes and fixed field sizes. The
 * class has no state or behavior, and every field is a compile-time constant, so classes that read
 * them copy the values in when they are compiled.
 */
package com.dalmevik.global;

public class MSG_TYPE
{
	public static final int ALIVE_GUARD_START  = 0x44ABCDEF;
	public static final int ALIVE_GUARD_END    =0x44FEDCBA;

	public static final int SERVER_GUARD_START = 0xCCABCDEF;
	public static final int SERVER_GUARD_END = 0xCCFEDCBA;

	public static final int LOG_GUARD_START = 0x22ABCDEF;
	public static final int LOG_GUARD_END = 0x22FEDCBA;

	public static final int VERSION_GUARD_START = 0xBBABCDEF;
	public static final int VERSION_GUARD_END = 0xBBFEDCBA;

	public static final int USER_GUARD_START = 0x88ABCDEF;
	public static final int USER_GUARD_END = 0x88FEDCBA;

	public static final int RIGHT_GUARD_START = 0xAAABCDEF;
	public static final int RIGHT_GUARD_END = 0xBBFEDCBA;

	public static final int NET_OK = 0x0;
	public static final int ERROR_USER = 0x1;
	public static final int ERROR_PWD = 0x2;
	public static final int ERROR_UNKNOWN = 0x3;

	public static final int PWD_TYPE = 0xFEDCBA;
	public static final int LOGIN_TYPE = 0xABCDEF;
	/**
	 * One less than LOGIN_TYPE, so 0xABCDEE.
	 */
	public static final int LOGIN_TYPE_NEW = 0xABCDEF-1;
	public static final int EXIT_TYPE = 0xFDEBCA;

	public static final int DATA_USER_SIZE = 32;
	public static final int DATA_PWD_SIZE = 16;
	public static final int DATA_TIME_SIZE = 32;
	public static final int RIGHT_SIZE = 2048;
	public static final int DATA_FILE_SIZE = 128;
}
