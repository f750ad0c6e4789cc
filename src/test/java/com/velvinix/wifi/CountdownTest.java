/*
 * Drives the socket gateway's countdown screen over LAN. Confirming with no countdown gives a
 * prompt, and then 90 minutes with the off action is saved. On reopening, the screen shows the
 * value, the checked off radio and the delete button. The delete is then confirmed in a dialog,
 * and the screen is reopened once more to find the record empty. The static menu list must be set
 * before open() taps its row 1.
 */
package com.velvinix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The socket gateway's countdown task: an empty one is refused, a set one shows again, delete clears it. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    /**
     * Gateway menu list, set at the start of the test and reused by every open().
     */
    private static ListView menu;

    /** Opens the countdown screen from the gateway menu and lets it read the gateway's record. */
    private static CountdownTimeTaskAddActivity open() {
        Phone.tapRow(menu, 1);
        CountdownTimeTaskAddActivity screen = Phone.next(CountdownTimeTaskAddActivity.class);
        Phone.run(1000);
        return screen;
    }

    @Test
    public void countdownIsSetShownAndDeleted() {
        menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SOCKET).findViewById(R.id.list);
        CountdownTimeTaskAddActivity screen = open();
        Phone.tap(screen, R.id.newmodconfirm);
        Phone.toast(screen.getString(R.string.TS_请输入倒计时));

        // 90 minutes, then off.
        Phone.type(screen, R.id.countdown_edit, "90");
        Phone.tap(screen, R.id.off_radio);
        Phone.tap(screen, R.id.newmodconfirm);
        // The success toast marks the save; the delete below has no toast checked and waits on the
        // button instead.
        Phone.toast(screen.getString(R.string.TS_操作成功));
        // Finishing makes the next open() read the saved record from the gateway again.
        screen.finish();

        screen = open();
        assertEquals("90", ((EditText) screen.findViewById(R.id.countdown_edit)).getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.off_radio)).isChecked());
        // The delete button shows only while the gateway holds a countdown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_del_pic).getVisibility());

        Phone.tap(screen, R.id.btn_del_pic);
        Phone.answer(screen.getString(R.string.TS_确定要删除吗), DialogInterface.BUTTON_POSITIVE);
        View del = screen.findViewById(R.id.btn_del_pic);
        // The button hiding marks the gateway's reply to the delete, waited on for up to 20 s.
        Phone.waitFor("delete done", () -> del.getVisibility() == View.GONE, 20000);
        screen.finish();

        // The gateway answers an empty record now.
        screen = open();
        // An empty record leaves the countdown field blank rather than "0".
        assertEquals("", ((EditText) screen.findViewById(R.id.countdown_edit)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_del_pic).getVisibility());
    }
}
