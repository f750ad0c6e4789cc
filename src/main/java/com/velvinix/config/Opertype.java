/*
 * Lists object codes and operation codes for device commands and joins one of each with
 * getOpertype into a single int, the object shifted left by 8 and the operation in the low bits.
 * All object codes except OBJ_APP fit in one byte, while operation codes run from 1 to 602. The
 * values must match whatever side decodes them, so changing a number changes every opertype built
 * from it.
 */
package com.velvinix.config;

public class Opertype {

	/**
	 * Object codes run from 0x1 to 0xf with 0xa unused.
	 */
	public static final int OBJ_ROOM = 0x1;
	public static final int OBJ_DEVICE = 0x2;
	public static final int OBJ_SCENE = 0x3;
	public static final int OBJ_SCENE_TASK = 0x4;
	public static final int OBJ_PLAN_TASK = 0x5;
	public static final int OBJ_TRANS_TASK = 0x6;
	public static final int OBJ_SYSTEM = 0x7;
	public static final int OBJ_LOGIN = 0x8;
	public static final int OBJ_HOME = 0x9;
	public static final int OBJ_PLAN_TRANS = 0xb;
	public static final int OBJ_CTRL_FAILED = 0xc;
	public static final int OBJ_ALARM = 0xd;
	public static final int OBJ_ENERGY = 0xe;
	public static final int OBJ_PARTNER = 0xf;

	/**
	 * These codes break the 0x1 to 0xf run: 0xc9 is 201, 0x16 is 22 and 0x14 is 20.
	 */
	public static final int OBJ_LANG_SEND = 0xc9;
	public static final int OBJ_GW = 0x16;
	public static final int OBJ_LOG = 0x14;
	/**
	 * 0x258 is 600, wider than a byte, so shifted by 8 it gives 153600.
	 */
	public static final int OBJ_APP = 0x258;

	// second argument goes into the high byte
	public static int getOpertype(int opt, int optResource) {
		// Example: getOpertype(OPT_GET_ALL, OBJ_DEVICE) is (2 << 8) | 2 = 0x0202 = 514; for
		// getOpertype(OPT_APP_KEEPALIVE, OBJ_APP), 0x25800 | 0x259 = 0x25A59 (154201), because opt
		// is not masked.
		return ((optResource << 8) | opt);
	}

	public static final int OPT_CTL = 1;
	public static final int OPT_GET_ALL = 2;
	public static final int OPT_GET_ONE = 3;
	public static final int OPT_ADD = 4;
	public static final int OPT_CHANGE = 5;
	public static final int OPT_DELETE = 6;
	public static final int OPT_DEV_LEARN = 7;
	public static final int OPT_TRANS_LEARN = 8;
	public static final int OPT_CHANGE_ENABLE = 9;
	public static final int OPT_SET = 10;
	public static final int OPT_ADD_TEMP_DEV = 11;
	public static final int OPT_CONFIRM_ADD_DEV = 12;
	public static final int OPT_CANCEL_ADD_DEV = 13;
	public static final int OPT_GET_DEV_STATUS = 14;
	public static final int OPT_GET_DEV_SCENE = 15;
	public static final int OPT_DELETE_ALL = 16;
	public static final int OPT_GET_ALL_DEVS_CTRL = 18;
	public static final int OPT_GET_ALL_DEVS_SET = 19;
	public static final int OPT_GET_ALL_ROOMS_ALL_DEVS_CTRL = 20;
	public static final int OPT_GET_ALL_ROOMS_ALL_DEVS = 21;
	public static final int OPT_GET_ONE_ROOM_ALL_DEVS = 22;
	public static final int OPT_GET_ALL_SCENES_ALL_TASKS = 23;
	public static final int OPT_GET_ONE_SCENE_ALL_TASKS = 24;
	public static final int OPT_GET_ALL_SCENES_CTL = 27;
	/**
	 * Declared after 41 and 42 but numbered higher; only the values matter, not the order.
	 */
	public static final int OPT_CTL_ALL_SWITCH = 43;
	public static final int OPT_CTL_ALL_DIMMER = 44;
	public static final int OPT_GET_ALL_S_D = 45;
	public static final int OPT_GET_ALL_P_T_D_S = 46;
	public static final int OPT_GET_ALL_S_R_D = 41;
	public static final int OPT_GET_ALL_P_T_R_D_S = 42;
	public static final int OPT_GET_HOME_ALL = 30;
	public static final int OPT_CHANGE_NETWORK = 31;
	public static final int OPT_CHANGE_USERNAME = 32;
	public static final int OPT_CHANGE_PASSWORD = 33;
	public static final int OPT_GET_TIME = 34;
	public static final int OPT_CHANGE_TIME = 35;
	public static final int OPT_DOWNLOAD_FILE = 36;
	public static final int OPT_UPLOAD_FILE = 37;
	public static final int OPT_SET_SYSTEM_ID = 38;
	public static final int OPT_SET_LANGUAGE = 39;
	public static final int OPT_ADJUST_TIME = 40;
	public static final int OPT_RESTART_SYSTEM = 200;
	
	/**
	 * These four share 200 with OPT_RESTART_SYSTEM, so for the same object getOpertype gives the
	 * same int for each, and one switch cannot list two of them as separate cases.
	 */
	public static final int OPT_DELETE_FORCE = 200;
	public static final int OPT_RESTART_APP = 200;
	public static final int OPT_SET_TIME_BY_NTP = 200;
	public static final int OPT_SET_TIME_BY_LOCAL = 200;

	public static final int OPT_GET_ALL_FAILED_TASKS = 61;
	public static final int OPT_DELETE_ALL_FAILED_TASKS = 62;

	/**
	 * Values 214, 218 and 199 stand apart from the other operation ranges.
	 */
	public static final int OPT_GW_LOCK = 214;
	public static final int OPT_GW_CONFIG = 218;
	public static final int OPT_DEV_SECEDE_DELETE = 199;

	public static final int OPT_GET_LOG_NEW = 171; //获取最新的日志
	public static final int OPT_GET_LOG_RECENT = 172; //获取近期的日志
	public static final int OPT_GET_LOG_MORE = 173; //获取更旧的日志

	/**
	 * Alarm operations run from 71 to 96, with 76 and 79 unused.
	 */
	public static final int OPT_ALARM_ENABLE = 71;
	public static final int OPT_ALARM_DISABLE = 72;
	public static final int OPT_ALARM_SET_SPWD = 73;
	public static final int OPT_ALARM_ADD_PHONE = 74;
	public static final int OPT_ALARM_DELETE_PHONE = 75;
	public static final int OPT_ALARM_MSG_CHANGE_ENABLE = 77;
	public static final int OPT_ALARM_GET_ALL_LOGS = 78;
	public static final int OPT_ALARM_DEV_CHANGE_ENABLE = 80;
	public static final int OPT_ALARM_SOS_ADD_PHONE = 81;
	public static final int OPT_ALARM_SOS_DELETE_PHONE = 82;
	public static final int OPT_ALARM_SOS_CHANGE_PHONE = 83;
	public static final int OPT_ALARM_DES_DEV_STOP_ALARM = 84;
	public static final int OPT_ALARM_SET_SOS_MSG_PHONE = 85;
	public static final int OPT_ALARM_SET_SOS_MSG_TEXT = 86;
	public static final int OPT_ALARM_ALL_DES_OFF = 87;
	public static final int OPT_ALARM_PUSH_CHANGE_ENABLE = 88;
	public static final int OPT_ALARM_MAIL_CHANGE_ENABLE = 89;
	public static final int OPT_ALARM_MAIL_GET_SRC = 90;
	public static final int OPT_ALARM_MAIL_SET_SRC = 91;
	public static final int OPT_ALARM_MAIL_ADD_DES_ID = 92;
	public static final int OPT_ALARM_MAIL_DELETE_DES_ID = 93;
	public static final int OPT_ALARM_MAIL_CHANGE_DES_ID = 94;
	public static final int OPT_ALARM_MAIL_SET_DES_ID = 95;
	public static final int OPT_ALARM_SET_UNIVERSAL_MSG_TEX = 96;

	/**
	 * Energy operations are consecutive, 99 to 103, with day, month and year at 101, 102 and 103.
	 */
	public static final int OPT_GET_ALL_ENERGY_DEVS = 99;
	public static final int OPT_GET_ENERGY_STATUS = 100;
	public static final int OPT_GET_ENERGY_DAY = 101;
	public static final int OPT_GET_ENERGY_MONTH = 102;
	public static final int OPT_GET_ENERGY_YEAR = 103;

	/**
	 * Both values exceed 255, so getOpertype merges their high bits with the shifted object code.
	 */
	public static final int OPT_APP_KEEPALIVE = 601;
	public static final int OPT_APP_ONLINE = 602;
}
