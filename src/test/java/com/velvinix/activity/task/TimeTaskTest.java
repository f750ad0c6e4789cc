package com.velvinix.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

/**
 * RF timers on the security gateway (menu rows: devices 1, RF timers 3), on a phone at UTC+8 so
 * the gateway's UTC differs from what is shown: add daily, weekly and once (missing choices
 * refused), read back from the gateway, switch off, edit (a weekly one's days, then its time),
 * delete from the list and the edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeTaskTest {

    @Test
    public void rfTimersAreAddedListedSwitchedEditedAndDeleted() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        DevListMainActivity gateways = Phone.lanLogin();
        WIFIDeviceMainActivity menu = Phone.openGateway(gateways, Phone.GW_SECURITY);
        Phone.addDevice(menu, 1, "定时开关", 0);
        Phone.addDevice(menu, 1, "定时调光灯", 5);
        String[] days = menu.getResources().getStringArray(R.array.day_of_week);
        String daily = menu.getString(R.string.RFDSRW_每天);
        String once = menu.getString(R.string.RFDSRW_一次);

        TimeTaskListActivity timers = open(menu);
        Phone.tap(timers, R.id.add);
        TimeTaskAddActivity add = Phone.next(TimeTaskAddActivity.class);
        Phone.tap(add, R.id.newmodconfirm);
        Phone.toast(add.getString(R.string.TS_请选择时间));
        Phone.tap(add, R.id.row2);
        AlertDialog type = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Phone.tapRow(type.findViewById(R.id.week), 4);
        Phone.tapRow(type.findViewById(R.id.week), 4);
        type.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
        Phone.tap(add, R.id.newmodconfirm);
        Phone.toast(add.getString(R.string.WGSZ_请选择));
        pickType(add, 0, -1);
        pickTime(add, 0, 0, 0, 10, 30);
        act(add, "定时开关", add.getString(R.string.CMD_关闭));
        confirm(add, timers);

        add = addScreen(timers);
        pickType(add, -1, 0, 2);
        assertEquals(days[0] + ", " + days[2], text(add, R.id.textview_timertype));
        pickTime(add, 0, 0, 0, 7, 15);
        act(add, "定时调光灯", add.getString(R.string.CMD_LV5));
        confirm(add, timers);

        add = addScreen(timers);
        pickType(add, 1, -1);
        pickTime(add, 2031, 5, 20, 21, 45);
        act(add, "定时开关", add.getString(R.string.CMD_打开));
        confirm(add, timers);

        // the gateway's copy, shown in local time
        timers.finish();
        timers = open(menu);
        ListView list = timers.findViewById(R.id.list);
        int d = row(list, "10:30", daily, "定时开关", add.getString(R.string.CMD_关闭));
        row(list, "07:15", days[0] + ", " + days[2], "定时调光灯", add.getString(R.string.CMD_LV5));
        row(list, "2031-05-20 21:45", once, "定时开关", add.getString(R.string.CMD_打开));
        CheckBox on = Phone.row(list, d).findViewById(R.id.onoff_checkBox);
        assertTrue(on.isChecked());
        ShadowToast.reset();
        on.performClick();
        Phone.toast(add.getString(R.string.TS_操作成功));

        // edit the daily one: time and command
        Phone.tapRow(list, d);
        TimeTaskAddActivity edit = Phone.next(TimeTaskAddActivity.class);
        assertEquals(add.getString(R.string.RFDSRW_定时任务1), text(edit, R.id.pageTitle));
        assertEquals("10:30", text(edit, R.id.textview_exectime));
        pickTime(edit, 0, 0, 0, 11, 40);
        act(edit, null, add.getString(R.string.CMD_打开));
        confirm(edit, timers);
        row(list, "11:40", daily, "定时开关", add.getString(R.string.CMD_打开));

        // edit the weekly one: its days ticked as shown, Friday added; then its time alone moved
        String monWed = days[0] + ", " + days[2];
        String monWedFri = monWed + ", " + days[4];
        String lv5 = add.getString(R.string.CMD_LV5);
        Phone.tapRow(list, row(list, "07:15", monWed, "定时调光灯", lv5));
        edit = Phone.next(TimeTaskAddActivity.class);
        assertEquals(monWed, text(edit, R.id.textview_timertype));
        Phone.tap(edit, R.id.row2);
        AlertDialog week = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView weekRows = week.findViewById(R.id.week);
        for (int day = 0; day < 7; day++) {
            assertEquals(days[day], day == 0 || day == 2, ((CheckBox) Phone.row(weekRows, day).findViewById(R.id.checkbox)).isChecked());
        }
        Phone.tapRow(weekRows, 4);
        week.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
        pickTime(edit, 0, 0, 0, 7, 15);
        confirm(edit, timers);
        Phone.tapRow(list, row(list, "07:15", monWedFri, "定时调光灯", lv5));
        edit = Phone.next(TimeTaskAddActivity.class);
        pickTime(edit, 0, 0, 0, 9, 0);
        confirm(edit, timers);

        // the gateway's copy of the edits; delete the once timer from the list, the weekly one
        // from its edit screen
        timers.finish();
        timers = open(menu);
        list = timers.findViewById(R.id.list);
        assertFalse(((CheckBox) Phone.row(list, row(list, "11:40", daily, "定时开关", add.getString(R.string.CMD_打开)))
                .findViewById(R.id.onoff_checkBox)).isChecked());
        Phone.swipeMenu(list, row(list, "2031-05-20 21:45", once, "定时开关", add.getString(R.string.CMD_打开)), 0);
        Phone.answer(add.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.run(500);
        Phone.tapRow(list, row(list, "09:00", monWedFri, "定时调光灯", lv5));
        edit = Phone.next(TimeTaskAddActivity.class);
        Phone.tap(edit, R.id.devaddbottom_panel);
        Phone.answer(add.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("edit screen to close", edit::isFinishing, 10000);

        timers.finish();
        timers = open(menu);
        list = timers.findViewById(R.id.list);
        row(list, "11:40", daily, "定时开关", add.getString(R.string.CMD_打开));
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            List<String> t = Phone.texts(Phone.row(list, p));
            assertFalse(t.toString(), t.contains("09:00") || t.contains("2031-05-20 21:45"));
        }
    }

    private static TimeTaskListActivity open(WIFIDeviceMainActivity menu) {
        Phone.tapRow(menu.findViewById(R.id.list), 3);
        TimeTaskListActivity timers = Phone.next(TimeTaskListActivity.class);
        ListView list = timers.findViewById(R.id.list);
        Phone.waitFor("timer list", () -> list.getAdapter() != null, 10000);
        AlertDialog empty = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (empty != null && empty.isShowing()
                && menu.getString(R.string.TS_没有任务是否添加).equals(String.valueOf(shadowOf(empty).getMessage()))) {
            empty.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Phone.run(100);
        }
        return timers;
    }

    private static TimeTaskAddActivity addScreen(TimeTaskListActivity timers) {
        Phone.tap(timers, R.id.add);
        return Phone.next(TimeTaskAddActivity.class);
    }

    /** The type dialog: a type row (0 daily, 1 once), or -1 and the weekday rows to tick. */
    private static void pickType(TimeTaskAddActivity add, int typeRow, int... weekRows) {
        Phone.tap(add, R.id.row2);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (typeRow >= 0) {
            Phone.tapRow(d.findViewById(R.id.type), typeRow);
        }
        for (int w : weekRows) {
            if (w >= 0) {
                Phone.tapRow(d.findViewById(R.id.week), w);
            }
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
    }

    /** The time dialog (its date only for a once timer; month 1-12). */
    private static void pickTime(TimeTaskAddActivity add, int year, int month, int day, int hour, int minute) {
        Phone.tap(add, R.id.row3);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (year > 0) {
            ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        }
        ((TimePicker) d.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(minute);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
    }

    private static void act(TimeTaskAddActivity add, String device, String command) {
        if (device != null) {
            Phone.tap(add, R.id.devrow1);
            Phone.choose(device);
            assertEquals(device, text(add, R.id.textview_devname));
        }
        Phone.tap(add, R.id.devrow2);
        Phone.choose(command);
        assertEquals(command, text(add, R.id.textview_devstatus));
    }

    private static void confirm(TimeTaskAddActivity add, TimeTaskListActivity timers) {
        Phone.tap(add, R.id.newmodconfirm);
        Phone.waitFor("timer screen to close", add::isFinishing, 10000);
        Phone.resume(timers);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The position of the row showing exactly these texts. */
    private static int row(ListView list, String... texts) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (Phone.texts(Phone.row(list, p)).equals(List.of(texts))) {
                return p;
            }
        }
        StringBuilder all = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            all.append(Phone.texts(Phone.row(list, p)));
        }
        throw new AssertionError("no row " + List.of(texts) + " in " + all);
    }
}
