/*
 * Drives the gateway list in LAN mode through each gateway row's swipe menu: item 0 opens a name
 * dialog and item 1 asks to delete. The rename is tried twice, first with an empty name and then
 * with a real one. The saved name is checked in both the WiFiDevDao record and the row's
 * device_name text. The delete is checked by the record for GW_SOCKET going away and the list
 * shrinking to one header.
 */
package com.velvinix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.sqlite.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LAN mode: renaming and deleting a gateway through its swipe menu change the phone's database. */
@RunWith(RobolectricTestRunner.class)
public class LanRenameDeleteTest {

    @Test
    public void renameAndDeleteThroughTheSwipeMenu() {
        DevListMainActivity list = Phone.lanLogin();
        ListView listView = list.findViewById(R.id.list);
        Phone.swipeMenu(listView, Phone.headerOf(list, Phone.GW_SECURITY), 0);
        assertEquals("安防网关", Phone.dialogEdit(R.id.devname_edit).getText().toString());
        // An empty name is entered first so the positive button reaches the name check, and the
        // XZRFSB_请输入设备名字 toast is expected instead of a save.
        Phone.dialogEdit(R.id.devname_edit).setText("");
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        Phone.toast(list.getString(R.string.XZRFSB_请输入设备名字));
        // The dialog closed: the user opens it again.
        Phone.swipeMenu(listView, Phone.headerOf(list, Phone.GW_SECURITY), 0);
        Phone.dialogEdit(R.id.devname_edit).setText("大门");
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        // The new name is read back from the database by the gateway's key, GW_SECURITY, as well
        // as from the row below.
        assertEquals("大门", DBHelper.daoSession.getWiFiDevDao().load(Phone.GW_SECURITY).getDeviceName());
        assertEquals("大门", ((TextView) Phone.row(listView, Phone.headerOf(list, Phone.GW_SECURITY))
                .findViewById(R.id.device_name)).getText().toString());

        Phone.swipeMenu(listView, Phone.headerOf(list, Phone.GW_SOCKET), 1);
        Phone.answer(list.getString(R.string.TS_确定要删除吗), DialogInterface.BUTTON_POSITIVE);
        assertNull(DBHelper.daoSession.getWiFiDevDao().load(Phone.GW_SOCKET));
        // The adapter count is polled rather than asserted at once, and with the socket gateway
        // gone, one header remains.
        Phone.waitFor("one header", () -> listView.getAdapter().getCount() == 1, 5000);
    }
}
