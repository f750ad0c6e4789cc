/*
 * Drives the socket gateway's anti-theft screen end to end after a LAN login. Confirm is tapped
 * with each field still missing, and the toasts come in a fixed order: start time, then end time,
 * then interval. A full period is then saved, and the screen is reopened to read it back before
 * the period is deleted and read back empty. The static menu list is shared by the helpers, so the
 * test must set it before any open() call; pick() idles the main looper so the picker's result
 * reaches the screen before the next tap.
 */
package com.velvinix.wifi;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** The socket gateway's anti-theft period: missing fields are refused, a set one shows again, delete clears it. */
@RunWith(RobolectricTestRunner.class)
public class AntiThiefTest {

    /**
     * Gateway menu list: set at the start of the test and reused by open() to reach row 3.
     */
    private static ListView menu;

    /** Opens the anti-theft screen from the gateway menu and lets it read the gateway's record. */
    private static AntiThiefAddActivity open() {
        Phone.tapRow(menu, 3);
        AntiThiefAddActivity screen = Phone.next(AntiThiefAddActivity.class);
        Phone.run(1000);
        return screen;
    }

    /** Taps a time row and confirms the date and time in its picker dialog. */
    private static void pick(AntiThiefAddActivity screen, int row, int year, int month, int day, int hour, int minute) {
        // The month is taken 1-based here and passed to DatePicker 0-based, so 5 becomes 4, which
        // is May.
        Phone.tap(screen, row);
        // The row tap is expected to have just opened this picker dialog, so the latest alert
        // dialog is the one to fill in.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(hour);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the chosen time is in the row's text before the caller
        // taps again.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Start, end and interval texts in that order, compared as one list below.
     */
    private static List<String> shown(AntiThiefAddActivity screen) {
        return Arrays.asList(((TextView) screen.findViewById(R.id.from_text)).getText().toString(),
                ((TextView) screen.findViewById(R.id.to_text)).getText().toString(),
                ((TextView) screen.findViewById(R.id.interval_edit)).getText().toString());
    }

    @Test
    public void antiThiefPeriodIsSetShownAndDeleted() {
        menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SOCKET).findViewById(R.id.list);
        AntiThiefAddActivity screen = open();
        // Nothing is set yet, so the start time is asked for first.
        Phone.tap(screen, R.id.newmodconfirm);
        Phone.toast(screen.getString(R.string.TS_请选择开始时间));
        pick(screen, R.id.row2, 2030, 5, 1, 20, 0);
        Phone.tap(screen, R.id.newmodconfirm);
        Phone.toast(screen.getString(R.string.TS_请选择结束时间));
        pick(screen, R.id.row3, 2030, 5, 2, 6, 30);
        Phone.tap(screen, R.id.newmodconfirm);
        Phone.toast(screen.getString(R.string.TS_请输入时间间隔));

        Phone.type(screen, R.id.interval_edit, "15");
        Phone.tap(screen, R.id.newmodconfirm);
        View del = screen.findViewById(R.id.btn_del_pic);
        // No toast is checked here: the delete button turning visible marks the gateway's reply to
        // the save.
        Phone.waitFor("period set", () -> del.getVisibility() == View.VISIBLE, 20000);
        // Closing the screen makes the next open() build a fresh screen that reads the record from
        // the gateway.
        screen.finish();

        screen = open();
        // The picked values come back zero-padded as yyyy-MM-dd HH:mm: 2030, 5, 1, 20, 0 reads
        // "2030-05-01 20:00".
        assertEquals(Arrays.asList("2030-05-01 20:00", "2030-05-02 06:30", "15"), shown(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_del_pic).getVisibility());

        Phone.tap(screen, R.id.btn_del_pic);
        Phone.answer(screen.getString(R.string.TS_确定要删除吗), DialogInterface.BUTTON_POSITIVE);
        // Held in a local variable so the lambda below can use it.
        View shownDel = screen.findViewById(R.id.btn_del_pic);
        Phone.waitFor("period deleted", () -> shownDel.getVisibility() == View.GONE, 20000);
        screen.finish();

        // The gateway answers an empty record now.
        screen = open();
        assertEquals(Arrays.asList("", "", ""), shown(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_del_pic).getVisibility());
    }
}
