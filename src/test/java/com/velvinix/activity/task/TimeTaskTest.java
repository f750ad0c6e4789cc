package com.velvinix.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDevUtil;
import com.core.net.model.RFTimer;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/**
 * RF timers on the security gateway (menu rows: devices 1, RF timers 3), on a phone at UTC+8 so
 * the gateway's UTC differs from what is shown: add daily, weekly and once (missing choices
 * refused), read back from the gateway, switch off, edit (a weekly one's days, then its time
 * alone), delete from the list and from the edit screen. A timer another phone set for a device
 * this phone has not read: its edit screen and a switch the gateway refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeTaskTest {

    @Test
    public void rfTimersAreAddedListedSwitchedEditedAndDeleted() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        WIFIDeviceMainActivity menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SECURITY);
        Phone.addDevice(menu, 1, "定时开关", 0);
        Phone.addDevice(menu, 1, "定时调光灯", 5);
        String[] days = menu.getResources().getStringArray(R.array.day_of_week);
        String daily = menu.getString(R.string.RFDSRW_每天);
        String once = menu.getString(R.string.RFDSRW_一次);
        String on = menu.getString(R.string.CMD_打开);
        String off = menu.getString(R.string.CMD_关闭);
        String lv5 = menu.getString(R.string.CMD_LV5);
        String monWed = days[0] + ", " + days[2];
        String monWedFri = monWed + ", " + days[4];

        TimeTaskListActivity timers = open(menu);
        TimeTaskAddActivity add = addScreen(timers);
        Phone.tap(add, R.id.newmodconfirm);
        Phone.toast(menu.getString(R.string.TS_请选择时间));
        pickType(add, -1, 4, 4);
        Phone.tap(add, R.id.newmodconfirm);
        Phone.toast(menu.getString(R.string.WGSZ_请选择));
        pickType(add, 0);
        save(add, timers, 0, 0, 0, 10, 30, "定时开关", off);
        add = addScreen(timers);
        pickType(add, -1, 0, 2);
        assertEquals(monWed, Phone.text(add, R.id.textview_timertype));
        save(add, timers, 0, 0, 0, 7, 15, "定时调光灯", lv5);
        add = addScreen(timers);
        pickType(add, 1);
        save(add, timers, 2031, 5, 20, 21, 45, "定时开关", on);

        // the gateway's copy, in local time; switch the daily one off, edit its time and command
        timers.finish();
        timers = open(menu);
        ListView list = timers.findViewById(R.id.list);
        int d = Phone.rowWith(list, "10:30", daily, "定时开关", off);
        Phone.rowWith(list, "07:15", monWed, "定时调光灯", lv5);
        Phone.rowWith(list, "2031-05-20 21:45", once, "定时开关", on);
        CheckBox enabled = Phone.row(list, d).findViewById(R.id.onoff_checkBox);
        assertTrue(enabled.isChecked());
        ShadowToast.reset();
        enabled.performClick();
        Phone.toast(menu.getString(R.string.TS_操作成功));
        TimeTaskAddActivity edit = editScreen(list, "10:30", daily, "定时开关", off);
        assertEquals(menu.getString(R.string.RFDSRW_定时任务1), Phone.text(edit, R.id.pageTitle));
        assertEquals("10:30", Phone.text(edit, R.id.textview_exectime));
        save(edit, timers, 0, 0, 0, 11, 40, null, on);

        // the weekly one: its days ticked as shown, Friday added; then its time alone moved
        edit = editScreen(list, "07:15", monWed, "定时调光灯", lv5);
        assertEquals(monWed, Phone.text(edit, R.id.textview_timertype));
        Phone.tap(edit, R.id.row2);
        AlertDialog week = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView weekRows = week.findViewById(R.id.week);
        for (int day = 0; day < 7; day++) {
            assertEquals(days[day], day == 0 || day == 2, ((CheckBox) Phone.row(weekRows, day).findViewById(R.id.checkbox)).isChecked());
        }
        Phone.tapRow(weekRows, 4);
        week.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        save(edit, timers, 0, 0, 0, 7, 15, null, null);
        edit = editScreen(list, "07:15", monWedFri, "定时调光灯", lv5);
        save(edit, timers, 0, 0, 0, 9, 0, null, null);

        // the gateway's copy of the edits; delete the once timer from the list, the weekly one on
        // its edit screen
        timers.finish();
        timers = open(menu);
        list = timers.findViewById(R.id.list);
        d = Phone.rowWith(list, "11:40", daily, "定时开关", on);
        assertFalse(((CheckBox) Phone.row(list, d).findViewById(R.id.onoff_checkBox)).isChecked());
        Phone.swipeMenu(list, Phone.rowWith(list, "2031-05-20 21:45", once, "定时开关", on), 0);
        Phone.answer(menu.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.run(500);
        edit = editScreen(list, "09:00", monWedFri, "定时调光灯", lv5);
        Phone.tap(edit, R.id.devaddbottom_panel);
        Phone.answer(menu.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("edit screen to close", edit::isFinishing, 10000);
        timers.finish();
        list = open(menu).findViewById(R.id.list);
        Phone.rowWith(list, "11:40", daily, "定时开关", on);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            String t = Phone.texts(Phone.row(list, p)).toString();
            assertFalse(t, t.contains("09:00") || t.contains("2031-05-20 21:45"));
        }

        // another phone sets a daily timer for a device it paired, which this phone has not read:
        // the edit screen asks for the device, and a switch the gateway refuses (the timer deleted
        // there) stays on
        Gateway gw = GatewayCache.getInstance().getGatewayForMac(Phone.GW_SECURITY);
        RFTimer timer = new RFTimer();
        timer.setFlag((byte) 0x80);
        timer.setType((short) 1);
        timer.setTime(new byte[8]);
        timer.setDevId(Phone.addRf(Phone.GW_SECURITY, RFDevUtil.Switch, "别处定时开关"));
        timer.setCmd(RFDevUtil.MD_ON);
        byte id = Phone.command(Phone.GW_SECURITY, n -> RFTimer.addRFTimer(n, gw, timer)).data[0];
        timers = open(menu);
        ListView others = timers.findViewById(R.id.list);
        int row = others.getAdapter().getCount() - 1;
        Phone.tapRow(others, row);
        edit = Phone.next(TimeTaskAddActivity.class);
        ShadowToast.reset();
        Phone.tap(edit, R.id.devrow2);
        Phone.toast(menu.getString(R.string.TS_请选择设备));
        edit.finish();
        Phone.command(Phone.GW_SECURITY, n -> RFTimer.delRFTimer(n, gw, id));
        Phone.refusedSwitch(timers, others, row);
    }

    /** The timer list; an empty list's offer to add one is declined. */
    private static TimeTaskListActivity open(WIFIDeviceMainActivity menu) {
        Phone.tapRow(menu.findViewById(R.id.list), 3);
        TimeTaskListActivity timers = Phone.next(TimeTaskListActivity.class);
        Phone.waitFor("timer list", () -> ((ListView) timers.findViewById(R.id.list)).getAdapter() != null, 10000);
        AlertDialog empty = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (empty != null && empty.isShowing() && menu.getString(R.string.TS_没有任务是否添加)
                .equals(String.valueOf(org.robolectric.Shadows.shadowOf(empty).getMessage()))) {
            empty.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        return timers;
    }

    private static TimeTaskAddActivity addScreen(TimeTaskListActivity timers) {
        Phone.tap(timers, R.id.add);
        return Phone.next(TimeTaskAddActivity.class);
    }

    private static TimeTaskAddActivity editScreen(ListView list, String... row) {
        Phone.tapRow(list, Phone.rowWith(list, row));
        return Phone.next(TimeTaskAddActivity.class);
    }

    /** The type dialog: a type row (0 daily, 1 once), or -1 and the weekday rows to tap. */
    private static void pickType(TimeTaskAddActivity add, int typeRow, int... weekRows) {
        Phone.tap(add, R.id.row2);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (typeRow >= 0) {
            Phone.tapRow(d.findViewById(R.id.type), typeRow);
        }
        for (int w : weekRows) {
            Phone.tapRow(d.findViewById(R.id.week), w);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
    }

    /**
     * Picks the time (and a once timer's date, month 1-12), the device and command where given,
     * saves, and is back on the list.
     */
    private static void save(TimeTaskAddActivity add, TimeTaskListActivity timers, int year, int month, int day,
            int hour, int minute, String device, String command) {
        Phone.run(100);
        Phone.tap(add, R.id.row3);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (year > 0) {
            ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        }
        ((TimePicker) d.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(minute);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
        if (device != null) {
            Phone.tap(add, R.id.devrow1);
            Phone.choose(device);
            assertEquals(device, Phone.text(add, R.id.textview_devname));
        }
        if (command != null) {
            Phone.tap(add, R.id.devrow2);
            Phone.choose(command);
            assertEquals(command, Phone.text(add, R.id.textview_devstatus));
        }
        Phone.tap(add, R.id.newmodconfirm);
        Phone.waitFor("timer screen to close", add::isFinishing, 10000);
        Phone.returnTo(timers);
    }
}
