package com.velvinix.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDevUtil;
import com.core.net.model.RFLinkTask;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Link tasks on the security gateway (menu rows: devices 1, link tasks 4): add two (transmitter
 * and trigger, device and action with an LED level), read back from the gateway, switch one off,
 * edit it, delete one from the list and the other on its edit screen. A task another phone made
 * with devices this phone has not read: its edit screen, a switch the gateway refuses, its row.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTaskTest {

    @Test
    public void linkTasksAreAddedListedSwitchedEditedAndDeleted() {
        WIFIDeviceMainActivity menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SECURITY);
        Phone.addDevice(menu, 1, "联动开关", 0);
        Phone.addDevice(menu, 1, "联动灯", 5);
        Phone.addDevice(menu, 1, "联动门磁", 8);
        Phone.addDevice(menu, 1, "联动遥控", 7);
        String on = menu.getString(R.string.CMD_打开);
        String off = menu.getString(R.string.CMD_关闭);
        String lv6 = menu.getString(R.string.CMD_LV6);

        LinkTaskListActivity links = open(menu);
        Phone.tap(links, R.id.add);
        save(Phone.next(LinkTaskAddActivity.class), links, "联动门磁", off, "联动灯", lv6);
        Phone.tap(links, R.id.add);
        save(Phone.next(LinkTaskAddActivity.class), links, "联动遥控", on, "联动开关", off);

        // the gateway's copy; switch the first off, then edit it
        links.finish();
        links = open(menu);
        ListView list = links.findViewById(R.id.list);
        int first = Phone.rowWith(list, "联动门磁", off, "联动灯", lv6);
        CheckBox enabled = Phone.row(list, first).findViewById(R.id.onoff_checkBox);
        assertTrue(enabled.isChecked());
        ShadowToast.reset();
        enabled.performClick();
        Phone.toast(menu.getString(R.string.TS_操作成功));
        Phone.tapRow(list, first);
        LinkTaskAddActivity edit = Phone.next(LinkTaskAddActivity.class);
        assertEquals(menu.getString(R.string.RFLDRW_联动任务), Phone.text(edit, R.id.pageTitle));
        save(edit, links, "联动遥控", off, "联动开关", on);
        Phone.rowWith(list, "联动遥控", off, "联动开关", on);

        links.finish();
        links = open(menu);
        list = links.findViewById(R.id.list);
        int edited = Phone.rowWith(list, "联动遥控", off, "联动开关", on);
        assertFalse(((CheckBox) Phone.row(list, edited).findViewById(R.id.onoff_checkBox)).isChecked());

        // delete one from the list, the other on its edit screen
        Phone.swipeMenu(list, Phone.rowWith(list, "联动遥控", on, "联动开关", off), 0);
        Phone.answer(menu.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.run(500);
        Phone.tapRow(list, Phone.rowWith(list, "联动遥控", off, "联动开关", on));
        edit = Phone.next(LinkTaskAddActivity.class);
        Phone.tap(edit, R.id.devaddbottom_panel);
        Phone.answer(menu.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("edit screen to close", edit::isFinishing, 10000);
        links.finish();
        links = open(menu);
        list = links.findViewById(R.id.list);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            String t = Phone.texts(Phone.row(list, p)).toString();
            assertFalse(t, t.contains("联动遥控") || t.contains("联动门磁"));
        }

        // after a task of this phone's, another phone links two devices it paired, which this
        // phone has not read: the edit screen asks for them, a switch the gateway refuses (the
        // task deleted there) stays on, and a row the task moves into shows no other devices
        Phone.tap(links, R.id.add);
        save(Phone.next(LinkTaskAddActivity.class), links, "联动遥控", on, "联动开关", off);
        Gateway gw = GatewayCache.getInstance().getGatewayForMac(Phone.GW_SECURITY);
        RFLinkTask task = new RFLinkTask();
        task.setFlag((byte) 0x80);
        task.setTriggerDevId(Phone.addRf(Phone.GW_SECURITY, RFDevUtil.SOS, "别处遥控"));
        task.setTriggerCmd(RFDevUtil.MD_ON);
        task.setExecuteDevId(Phone.addRf(Phone.GW_SECURITY, RFDevUtil.Switch, "别处开关"));
        task.setExecuteCmd(RFDevUtil.MD_ON);
        byte id = Phone.command(Phone.GW_SECURITY, n -> RFLinkTask.addRFTLink(n, gw, task)).data[0];
        links.finish();
        links = open(menu);
        ListView tasks = links.findViewById(R.id.list);
        int known = Phone.rowWith(tasks, "联动遥控", on, "联动开关", off);
        int other = known + 1;
        Phone.tapRow(tasks, other);
        edit = Phone.next(LinkTaskAddActivity.class);
        ShadowToast.reset();
        Phone.tap(edit, R.id.row3);
        Phone.toast(menu.getString(R.string.TS_请选择发射器));
        Phone.tap(edit, R.id.devrow2);
        Phone.toast(menu.getString(R.string.TS_请选择设备));
        edit.finish();
        Phone.command(Phone.GW_SECURITY, n -> RFLinkTask.delLinkTask(n, gw, id));
        Phone.refusedSwitch(links, tasks, other);
        Phone.swipeMenu(tasks, known, 0);
        Phone.answer(menu.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("row deleted", () -> tasks.getAdapter().getCount() == other, 10000);
        assertEquals(List.of(), Phone.texts(Phone.row(tasks, known)));
    }

    /** The link task list; an empty list's offer to add one is declined. */
    private static LinkTaskListActivity open(WIFIDeviceMainActivity menu) {
        Phone.tapRow(menu.findViewById(R.id.list), 4);
        LinkTaskListActivity links = Phone.next(LinkTaskListActivity.class);
        Phone.waitFor("link list", () -> ((ListView) links.findViewById(R.id.list)).getAdapter() != null, 10000);
        AlertDialog empty = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (empty != null && empty.isShowing() && menu.getString(R.string.TS_没有任务是否添加)
                .equals(String.valueOf(org.robolectric.Shadows.shadowOf(empty).getMessage()))) {
            empty.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        return links;
    }

    /** Picks the transmitter and its trigger, the device and its action, saves, back on the list. */
    private static void save(LinkTaskAddActivity add, LinkTaskListActivity links, String trans, String trigger,
            String dev, String action) {
        Phone.run(100);
        Phone.tap(add, R.id.row2);
        Phone.choose(trans);
        Phone.tap(add, R.id.row3);
        Phone.choose(trigger);
        Phone.tap(add, R.id.devrow1);
        Phone.choose(dev);
        Phone.tap(add, R.id.devrow2);
        Phone.choose(action);
        assertEquals(List.of(trans, trigger, dev, action), List.of(Phone.text(add, R.id.textview_trans_name),
                Phone.text(add, R.id.textview_trans_cmd), Phone.text(add, R.id.textview_devname),
                Phone.text(add, R.id.textview_devstatus)));
        Phone.tap(add, R.id.newmodconfirm);
        Phone.waitFor("link screen to close", add::isFinishing, 10000);
        Phone.returnTo(links);
    }
}
