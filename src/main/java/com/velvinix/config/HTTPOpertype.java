/*
 * Holds HTTP object and operation codes and packs one of each into a single int with getOpertype.
 */
package com.velvinix.config;

public class HTTPOpertype {

	// second argument goes into the high byte
	public static int getOpertype(int opt, int optResource) {
		// opt is not masked, so an opt above 255 ORs into the shifted bits:
		// getOpertype(OPT_USER_LOGIN, OBJ_USER) is 0x12D | 0x1F00 = 0x1F2D (7981).
		return ((optResource << 8) | opt);
	}

	public static int OBJ_USER = 0x1f;
	public static int OBJ_GW = 0x20;
	public static int OBJ_REQ = 0x21;
	public static int OBJ_BACKUP = 0x22;

	public static int OPT_USER_REG = 300;
	public static int OPT_USER_LOGIN = 301;
	public static int OPT_USER_NEW_PWD = 302;
	public static int OPT_USER_FORGET_PWD = 303;

	public static int OPT_GW_ADD = 310;
	public static int OPT_GW_NEW_NAME = 311;
	public static int OPT_GW_DEL = 312;

	public static int OPT_REQ_USER_GW = 321;
	public static int OPT_REQ_GW_STATE = 320;

	public static int OPT_REQ_BACKUP = 330;
	public static int OPT_REQ_BACKUP_LIST = 331;
	public static int OPT_REQ_SPECIFIC_BACKUP = 332;
}
