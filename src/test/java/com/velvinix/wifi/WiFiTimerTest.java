package com.velvinix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;


import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** WiFi timers of the socket gateway: add, list in local time, edit, switch off, delete, at most 50. */
@RunWith(RobolectricTestRunner.class)
public class WiFiTimerTest {

    private static ListView menu;

    /** Opens the timer list from the gateway menu and waits for the gateway's reply. */
    private static TimerTaskListActivity open() {
        List<?> before = TimerTaskListActivity.timerTasks;
        Phone.tapRow(menu, 2);
        TimerTaskListActivity list = Phone.next(TimerTaskListActivity.class);
        Phone.waitFor("timer list", () -> TimerTaskListActivity.timerTasks != before, 20000);
        return list;
    }

    /** The list screen comes back to the front once the screen it opened has closed. */
    private static void back(Activity closed, Activity list) {
        Phone.waitFor(closed.getClass().getSimpleName() + " to close", closed::isFinishing, 20000);
        Phone.returnTo(list);
    }

    /** Adds a timer through the add screen at hh:mm local time on the given day views. */
    private static void add(TimerTaskListActivity list, int hour, int minute, boolean off, int... days) {
        Phone.tap(list, R.id.add);
        TimerTaskAddActivity add = Phone.next(TimerTaskAddActivity.class);
        TimePicker picker = add.findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        for (int d : days) {
            Phone.tap(add, d);
        }
        if (off) {
            Phone.tap(add, R.id.off_radio);
        }
        Phone.tap(add, R.id.newmodconfirm);
        back(add, list);
    }

    private static int rowOf(ListView listView, String time) {
        for (int p = 0; p < listView.getAdapter().getCount(); p++) {
            if (Phone.texts(Phone.row(listView, p)).get(0).equals(time)) {
                return p;
            }
        }
        return -1;
    }

    @Test
    public void timersAreAddedListedEditedSwitchedAndDeleted() {
        // Stored in UTC, shown in local time: at UTC+8, Monday 07:30 is Sunday 23:30 on the gateway.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SOCKET).findViewById(R.id.list);
        TimerTaskListActivity list = open();
        ListView listView = list.findViewById(R.id.list);

        // No weekday: refused.
        Phone.tap(list, R.id.add);
        TimerTaskAddActivity add = Phone.next(TimerTaskAddActivity.class);
        Phone.tap(add, R.id.newmodconfirm);
        Phone.toast(add.getString(R.string.WGSZ_请选择));
        add.finish();

        add(list, 7, 30, true, R.id.tv_day1, R.id.tv_day7);
        int row = rowOf(listView, "07:30");
        assertEquals(Arrays.asList("07:30", "周日, 周一", "关闭"), Phone.texts(Phone.row(listView, row)));

        // Edit it: 22:15 on Monday only, switching on.
        Phone.tapRow(listView, row);
        TimerTaskEditActivity edit = Phone.next(TimerTaskEditActivity.class);
        TimePicker picker = edit.findViewById(R.id.time_picker);
        assertEquals(7, (int) picker.getCurrentHour());
        assertEquals(30, (int) picker.getCurrentMinute());
        picker.setCurrentHour(22);
        picker.setCurrentMinute(15);
        Phone.tap(edit, R.id.tv_day7);
        Phone.tap(edit, R.id.on_radio);
        Phone.tap(edit, R.id.newmodconfirm);
        back(edit, list);
        assertEquals(Arrays.asList("22:15", "周一", "打开"), Phone.texts(Phone.row(listView, row)));

        // Switch it off.
        CheckBox onoff = Phone.row(listView, row).findViewById(R.id.onoff_checkBox);
        assertTrue(onoff.isChecked());
        onoff.performClick();
        Phone.toast(list.getString(R.string.TS_操作成功));

        // What the gateway keeps reads back the same.
        list.finish();
        list = open();
        listView = list.findViewById(R.id.list);
        row = rowOf(listView, "22:15");
        assertEquals(Arrays.asList("22:15", "周一", "打开"), Phone.texts(Phone.row(listView, row)));
        assertFalse(((CheckBox) Phone.row(listView, row).findViewById(R.id.onoff_checkBox)).isChecked());

        // Delete it after confirming.
        int count = listView.getAdapter().getCount();
        Phone.swipeMenu(listView, row, 0);
        Phone.answer(list.getString(R.string.TS_确定要删除吗), DialogInterface.BUTTON_POSITIVE);
        ListView shown = listView;
        Phone.waitFor("row deleted", () -> shown.getAdapter().getCount() == count - 1, 20000);
        assertEquals(-1, rowOf(listView, "22:15"));

        // At most 50: the add screen no longer opens.
        while (listView.getAdapter().getCount() < 50) {
            add(list, 12, 0, false, R.id.tv_day3);
        }
        Phone.tap(list, R.id.add);
        Phone.toast(list.getString(R.string.TS_最多添加n个定时任务, 50));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
