/*
 * Holds process-wide static settings: two framing header bytes, timeout and packet length values,
 * default system and room ids, local and remote server endpoints, multicast and broadcast
 * discovery ports, gateway type codes and string key names. Every field is public and non-final,
 * so any code can overwrite a value at runtime and every later reader sees the change.
 * getServerIpConfig lazily builds one shared ServerIpConfig holder on its first call.
 */
package com.velvinix.config;

public class Config {
    /**
     * The casts are required because 0xff and 0xee are int literals above Byte.MAX_VALUE; they are
     * stored as -1 and -18.
     */
    public static byte[] CHECK_HEADER = new byte[]{(byte)0xff, (byte)0xee};
    public static int TIMEOUT = 10;
    public static int DEF_CHUN = 1;
    public static int PACKAGE_LENGTH = 22;
    public static String DEF_SYSTEMID = "kang";
    public static int DEF_ROOMID = 900;
    public static String NET_SERVER_IP = "203.0.113.10";
    public static int NET_SERVER_PORT = 58180;
    public static int NET_SERVER_PORT433 = 58168;
    public static String YUN_NET_SERVER_IP = "192.168.100.104";
    public static int YUN_NET_SERVER_PORT = 51180;
    public static int NET_TYPE_VALUE = 1;

    public static String AES_KEY = "AES_KEY_PLACEHOLDER";

    /**
     * A multicast group address, kept apart from the limited-broadcast address below; the group
     * send and receive ports differ (8168 and 8167).
     */
    public static String UDP_GROUP_HOST = "224.0.88.88";
    public static String UDP_HOST = "255.255.255.255";
    public static int UDP_GROUP_SEND_PORT = 8168;
    public static int UDP_GROUP_RECEIVE_PORT = 8167;

    // 433无应答
    public static int GATEWAY_TYPE_NO_MSG_433 = 2;
    // 433有应答
    public static int GATEWAY_TYPE_MSG_433 = 3;
    // 868无应答
    public static int GATEWAY_TYPE_NO_MSG_868 = 4;
    // 868有应答
    public static int GATEWAY_TYPE_MSG_868 = 5;


    public static String SEARCH_GATEWAY_INSTRUCTION = "FDGATEWAY&ANDROID&1.0";

    public static String CONFIG_WIFI_DEV_LAN_CACHE_KEY = "CONFIG_WIFI_DEV_LAN_CACHE_KEY";
    public static String CONFIG_MODEL_CACHE_KEY = "configModelCache_KEY";
    public static String CONFIG_POWER_FARE_KEY = "pwoerFare_KEY";
    public static String CONFIG_POWER_CURRENCY_KEY = "pwoerCurrency_KEY";
    public static String EXPORT_CONFIG_FILE_DATA_KEY = "EXPORT_CONFIG_FILE_DATA_KEY";
    public static String YUN_NET_SERVER_IP_KEY = "YUN_NET_SERVER_IP_KEY";
    public static String YUN_NET_SERVER_PORT_KEY = "YUN_NET_SERVER_PORT_KEY";
    public static String YUN_NET_SERVER_HTTP_HOST_KEY = "YUN_NET_SERVER_HTTP_HOST_KEY";
    public static String NET_TYPE_VALUE_KEY = "NET_TYPE_VALUE_KEY";

    private static ServerIpConfig serverIpConfig;

    /**
     * Creates the holder only while the static field is still null and sets its host, so every
     * later call returns that same instance and a host changed through it is seen by all callers.
     */
    public static ServerIpConfig getServerIpConfig() {
        if (serverIpConfig == null) {
            serverIpConfig = new ServerIpConfig();
            serverIpConfig.serverHost = "https://iot.example";
        }
        return serverIpConfig;
    }

    public static class ServerIpConfig {
        public String serverHost;

    }
}
