/*
 * Holds the current server's sn, which has a getter but no setter.
 */
package com.velvinix.config;

/**
 * 当前服务器，sn 用于报文中的网关SN码
 */
public class ServerModel {
    private String sn;

    public String getSn() {
        return sn;
    }
}
