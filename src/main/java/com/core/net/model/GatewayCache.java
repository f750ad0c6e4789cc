/*
 * Process-wide singleton that keeps the list of known gateways and the currently selected one.
 * setGatewayWiFiDevList rebuilds the list from a device list and reuses existing Gateway objects
 * whose device MAC matches, so their state carries over. getGatewayForMac looks gateways up by
 * MAC.
 */
package com.core.net.model;

import com.velvinix.model.http.WiFiDev;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GatewayCache {
    private List<Gateway> gatewayList = new ArrayList<Gateway>();
    private Gateway currentGateway = null;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches LazyHolder, and JVM class
     * initialization creates it exactly once.
     */
    private static class LazyHolder {
        private static final GatewayCache INSTANCE = new GatewayCache();
    }

    public static final GatewayCache getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void setGatewayList(List<Gateway> gatewayList) {
        this.gatewayList = gatewayList;
    }

    public Gateway getCurrentGateway() {
        return currentGateway;
    }

    public void setCurrentGateway(Gateway currentGateway) {
        this.currentGateway = currentGateway;
    }

    public List<Gateway> getGatewayList() {
        return gatewayList;
    }

    /**
     * 把传入的设备列表和 gatewayList 中已有的网关同步到 gatewayList，并按类型排序
     */
    public void setGatewayWiFiDevList(List<WiFiDev> list) {
        List<Gateway> serverGatewaylist = new ArrayList<>();
        for (WiFiDev wiFiDev : list) {
            boolean isContains = false;
            // A match needs an attached WiFiDev with an equal MAC. Old entries without a device,
            // and entries whose device is missing from the new list, are dropped.
            for (Gateway g : gatewayList) {
                if (g.getDev() != null && g.getDev().getMacAddress().equals(wiFiDev.getMacAddress())) {
                    serverGatewaylist.add(g);
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                Gateway g = new Gateway();
                g.setDev(wiFiDev);
                serverGatewaylist.add(g);
            }
        }

        // Sorts ascending by getType, which may parse and cache a device type here.
        // Collections.sort is stable, so gateways of the same type keep the order of the input
        // list.
        Collections.sort(serverGatewaylist, new Comparator<Gateway>() {
            @Override
            public int compare(Gateway lhs, Gateway rhs) {
                return new Integer(lhs.getType()).compareTo(new Integer(rhs.getType()));
            }
        });
        // Replaces the reference rather than editing the old list, so lists returned earlier by
        // getGatewayList keep their old contents.
        gatewayList = serverGatewaylist;
    }

    /**
     * Returns the first gateway whose getMac equals the argument exactly, case included. Returns
     * null for a null argument or when nothing matches.
     */
    public Gateway getGatewayForMac(String mac) {
        if (mac == null)
            return null;

        for (Gateway gateway : gatewayList) {
            if (mac.equals(gateway.getMac()))
                return gateway;
        }
        return null;
    }


}
