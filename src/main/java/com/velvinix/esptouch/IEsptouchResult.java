package com.velvinix.esptouch;

import java.net.InetAddress;

/**
 * A device that answered the provisioning broadcast.
 */
public interface IEsptouchResult {

    /**
     * The device's BSSID (MAC) as "aa:bb:cc:dd:ee:ff".
     */
    String getBssid();

    /**
     * The address the device got on the network.
     */
    InetAddress getInetAddress();
}
