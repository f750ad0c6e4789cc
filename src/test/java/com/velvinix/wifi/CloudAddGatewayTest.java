package com.velvinix.wifi;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.activity.CloudGatewayListTest;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.activity.LoginActivity;
import com.velvinix.model.http.WiFiDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Adding a WiFi gateway in cloud mode: the new gateway goes to the account on the server. */
@RunWith(RobolectricTestRunner.class)
public class CloudAddGatewayTest {

    @Test
    public void cloudAddPostsTheNewGatewayToTheAccount() {
        LoginActivity login = Phone.start();
        String email = Phone.newEmail("add");
        Phone.register(login, email, "secret123");
        CloudGatewayListTest.serverRecord(email, "secret123", Phone.GW_SOCKET, "插座网关", "3");
        DevListMainActivity list = Phone.cloudLogin(login, email, "secret123");
        Phone.waitOnline();
        AddWiFiActivity add = AddGatewayTest.openAdd(list);
        AddGatewayTest.send(add);
        Phone.waitFor("gateway added", add::isFinishing, 40000);
        List<WiFiDev> kept = CloudGatewayListTest.serverList(email, "secret123");
        assertEquals(2, kept.size());

        Phone.returnTo(list);
        Phone.waitFor("listed", () -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == 2, 10000);
    }
}
