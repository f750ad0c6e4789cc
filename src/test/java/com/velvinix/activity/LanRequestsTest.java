package com.velvinix.activity;

import static org.junit.Assert.assertNull;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.velvinix.Phone;
import com.velvinix.PhoneApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LAN mode: requests to the gateways started together each go out and get their answer; a request
 * to a gateway that does not answer gets an error.
 */
@RunWith(RobolectricTestRunner.class)
public class LanRequestsTest {

    @Test
    public void lanRequestsStartedTogetherAllGetTheirAnswers() {
        Phone.lanLogin();
        String[] macs = {Phone.GW_SOCKET, Phone.GW_SECURITY};
        boolean[] answered = new boolean[16];
        for (int i = 0; i < answered.length; i++) {
            int request = i;
            Gateway gw = GatewayCache.getInstance().getGatewayForMac(macs[i % 2]);
            short num = SendDataController.getNumCache();
            NetProxy.sendData(Gateway.gatewaySwitchStatus(num, gw), num, new NetCallBack() {
                @Override
                public void success(Object obj, ReceiveDataController.ReceiveDataObj r) {
                    answered[request] = true;
                }

                @Override
                public void error(Integer code) {
                }
            }, 5, gw);
        }
        Phone.waitFor("all relay reads answered", () -> {
            for (boolean a : answered) {
                if (!a) return false;
            }
            return true;
        }, 20000);

        // The socket gateway no longer answers at the address the phone knows: the request ends
        // with an error instead of being sent again and again.
        Gateway gw = GatewayCache.getInstance().getGatewayForMac(Phone.GW_SOCKET);
        gw.setIp(PhoneApp.PHONE_IP);
        assertNull(Phone.command(Phone.GW_SOCKET, n -> Gateway.gatewaySwitchStatus(n, gw)));
    }
}
