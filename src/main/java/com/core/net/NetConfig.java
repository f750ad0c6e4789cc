/*
 * Holds the protocol command codes and one lazily built, process-wide ServerIpConfig that the
 * network classes read and update. getServerIpConfig fills in defaults on its first call: the
 * default server host and port used to look up a work server, the TCP server address, keys, the
 * UDP port and vendor fields. Other code then changes the returned object in place, for example
 * OnLine writing the work server address it found, so every caller sees the same values.
 */
package com.core.net;

public class NetConfig {
	public static final String CHARSET_UTF8 = "UTF-8";
	public static final int PACKAGE_LENGTH = 18;

    /**
     * Command codes in one family share the high byte; for example every RF_DEV_SCENE_* code is
     * 0x07xx and every RF_DEV_TIMER_TASK_* code is 0x08xx.
     */
    public static final int RF_DEV_TRANS_TEMP = 0x060c;//温控仪命令
	public static final int RF_DEV_LIST = 0x0604;
	public static final int RF_DEV_ADD = 0x0605;
	public static final int RF_DEV_DEL = 0x0606;
	public static final int RF_DEV_EDIT = 0x0607;
	public static final int RF_DEV_TRANS_ONOFF = 0x0601;
	public static final int RF_DEV_CONTROLLER = 0x060b;
	public static final int RF_DEV_LINK_TASK_LIST = 0x0904;
	public static final int RF_DEV_LINK_TASK_ADD = 0x0905;
	public static final int RF_DEV_LINK_TASK_DEL = 0x0906;
	public static final int RF_DEV_LINK_TASK_EDIT = 0x0907;
	public static final int RF_DEV_TIMER_TASK_LIST = 0x0804;
	public static final int RF_DEV_TIMER_TASK_ADD = 0x0805;
	public static final int RF_DEV_TIMER_TASK_DEL = 0x0806;
	public static final int RF_DEV_TIMER_TASK_EDIT = 0x0807;

	public static final int RF_DEV_SCENE_LIST = 0x0704;//获取场景设备列表
	public static final int RF_DEV_SCENE_ADD = 0x0705;//添加场景设备
	public static final int RF_DEV_SCENE_DEL = 0x0706;//删除场景设备
	public static final int RF_DEV_SCENE_EDIT = 0x0707;
	public static final int RF_DEV_SCENE_CTL = 0x070b;//控制场景设备
	public static final int RF_DEV_SCENE_TASK_ADD = 0x070c;//添加场景任务
	public static final int RF_DEV_SCENE_TASK_DEL = 0x070d;//删除场景的任务
	public static final int RF_DEV_SCENE_TASK_EDIT = 0x070e;//修改场景的任务

	/**
	 * The 0x02xx codes cover server lookup, connection, keep-alive and pushed data; the 0x04xx
	 * codes address the gateway itself, such as search, keep-alive and host selection.
	 */
	public static final int KEEP_LIVE = 0x0203;// 保活
	public static final int TO_CONNECT = 0x0202;// tcp连接
	public static final int GET_WORK_SERVER = 0x0201;// 获取工作服务器
	public static final int GW_EVENT = 0x0204;
	public static final int GW_STATUS = 0x0205;
	public static final int SERVER_PUSH = 0x0206;// 推送数据
	public static final int GET_GW_VERSION = 0x0207;//网关版本信息

	public static final int SEARCH_GW = 0x040b;
	public static final int GW_UDP_KEEP_LIVE = 0x040d;
	public static final int GW_UP = 0x040f;
	public static final int GW_INFO = 0x0410;
	public static final int GW_SERVER_HOST = 0x0412;
	public static final int GW_SERVER_SELECT_HOST = 0x0414;

	public static final int GW_SET_DEF = 0x0417;
	public static final int GW_AP_SET = 0x0418;
	
	public static final int GW_COUNTDOWN_TASK_SELECT = 0x0512;
	public static final int GW_COUNTDOWN_TASK_ADD = 0x0513;
	public static final int GW_COUNTDOWN_TASK_DEL = 0x0514;
	public static final int GW_TIMER_TASK_LIST = 0x050e;
	public static final int GW_TIMER_TASK_ADD = 0x050f;
	public static final int GW_TIMER_TASK_DEL = 0x0510;
	public static final int GW_TIMER_TASK_UPDATE = 0x0511;
	public static final int GW_ANTI_THIEF_TASK_SELECT = 0x0515;
	public static final int GW_ANTI_THIEF_TASK_ADD = 0x0516;
	public static final int GW_ANTI_THIEF_TASK_DEL = 0x0517;

	public static final int GW_RUN_SET_SET = 0x051e;
	public static final int GW_RUN_SET_SELECT = 0x051f;
	public static final int GW_RUN_SET_SELECT_LOG = 0x0520;
	public static final int GW_RUN_SET_SELECT_LOG_DEL = 0x0521;

	public static final int GW_SWITCH_CTL = 0x050b;
	public static final int GW_SWITCH_STATUS = 0x050c;
	public static final int GW_SWITCH_STATUS_PUSH = 0x050d;
	
	public static final int GW_ALARM = 0x0A01;
	public static final int GW_ALARM_GET_INFO = 0x0A03;
	public static final int GW_ALARM_GET_SET = 0x0A0B;
	public static final int GW_ALARM_ADD_TIMER = 0x0A0F;
	public static final int GW_ALARM_EDIT_TIMER = 0x0A10;
	public static final int GW_ALARM_DEL_TIMER = 0x0A11;
	public static final int GW_ALARM_TIMER_LIST = 0x0A12;
	public static final int GW_ALARM_LOG_GET_NOT_READ = 0x0B0B;
	public static final int GW_ALARM_LOG_GET_ALL = 0x0B0C;
	public static final int GW_ALARM_LOG_DEL = 0x0B0D;
	public static final int GW_ALARM_LOG_ALL = 0x0B0E;

	public static ServerIpConfig getServerIpConfig() {
		// Built on the first call only; later calls return the same instance, including any fields
		// other code has changed since.
		if (serverIpConfig == null) {
			serverIpConfig = new ServerIpConfig();
			serverIpConfig.defTcpServerIp = "gateway.example";
			serverIpConfig.defTcpServerPort = 27531;
			serverIpConfig.tcpServerIp = "203.0.113.10";
			serverIpConfig.tcpServerPort = 27531;
			serverIpConfig.defEncryptKey = "YOUR_DEFAULT_KEY";
			// The TCP key stays null until something sets it; NetUtil.selectKey and OnLine's work
			// server request read it as it stands.
			serverIpConfig.tcpEncryptKey = null;
			serverIpConfig.tcpOnlineStatus = TcpOnlineStatus.NOONLINE;	
			serverIpConfig.factoryCode = 8;
			// 0x7668 is 30312, below the short maximum of 32767, so this constant can be assigned
			// to a short field without a cast.
			serverIpConfig.factorySign = 0x7668;
			serverIpConfig.udpPort = 28530;
			serverIpConfig.tcpType = 0;

		}
		return serverIpConfig;
	}

	/**
	 * Plain mutable holder whose public fields callers read and write directly; the defaults never
	 * set publicKey, so it starts null.
	 */
	public static class ServerIpConfig {
		public String defTcpServerIp;
		public int defTcpServerPort;
		public String tcpServerIp;
		public int tcpServerPort;
		public String defEncryptKey;// 默认密码
		public String tcpEncryptKey;// tcp密码
		public String publicKey;
		public int tcpType;
		public short factoryCode;
		public short factorySign;
		public TcpOnlineStatus tcpOnlineStatus;
		public int udpPort;
	}
	
	/**
	 * Connection state with a numeric type; each constant is a single shared instance, so setType
	 * changes the number that every user of that constant sees.
	 */
	public static enum TcpOnlineStatus {
		NOONLINE(0), ONLINEING(1), ONLINE(2);
		private  int type;
		private TcpOnlineStatus(int _type){
			type = _type;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * Starts null and is filled only by the first getServerIpConfig call; a static field can be
	 * used above its declaration.
	 */
	private static ServerIpConfig serverIpConfig;
}
