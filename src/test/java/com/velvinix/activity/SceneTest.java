package com.velvinix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Scenes on the socket gateway (type 3, menu rows: devices 5, scenes 6): the empty grid offers to
 * add one; add (name checks, type), actions added with an LED level, edited and deleted, fold,
 * rename, run from the grid, and delete, with the gateway's own copy read back in between.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    @Test
    public void scenesAndTheirActionsAreAddedEditedRunAndDeleted() {
        WIFIDeviceMainActivity menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SOCKET);
        Phone.addDevice(menu, 5, "情景调光灯", 5);
        Phone.addDevice(menu, 5, "情景开关", 0);

        SceneGridActivity grid = grid(menu);
        if (((GridView) grid.findViewById(R.id.gridView)).getCount() > 0) {
            // scenes left by another test: delete them in the list, then back to an empty grid
            Phone.tap(grid, R.id.scene_edit);
            ListView old = Phone.next(SceneListActivity.class).findViewById(R.id.list);
            while (old.getAdapter().getCount() > 0) {
                int n = old.getAdapter().getCount();
                Phone.swipeMenu(old, 0, 1);
                Phone.answer(menu.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
                Phone.waitFor("scene deleted", () -> old.getAdapter().getCount() < n, 10000);
            }
            grid = grid(menu);
        }
        Phone.answer(grid.getString(R.string.TS_没有情景是否添加), AlertDialog.BUTTON_POSITIVE);
        SceneAddActivity add = Phone.next(SceneAddActivity.class);
        Phone.tap(add, R.id.scenegrid_modok);
        Phone.toast(add.getString(R.string.QJSZ_请输入情景名字));
        Phone.type(add, R.id.scenename_edit, "一二三四五六");
        Phone.tap(add, R.id.scenegrid_modok);
        Phone.answer(add.getString(R.string.TS_情景名称不能超过n个字符, 16), AlertDialog.BUTTON_POSITIVE);
        Phone.type(add, R.id.scenename_edit, "回家");
        GridView types = add.findViewById(R.id.gridView);
        types.performItemClick(null, 1, 0);
        Phone.tap(add, R.id.scenegrid_modok);

        SceneListActivity scenes = Phone.next(SceneListActivity.class);
        ListView list = scenes.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(java.util.List.of(add.getString(R.string.外出icn), "回家"), Phone.texts(Phone.row(list, 0)));
        assertEquals(add.getString(R.string.QJSZ_新增设备), ((TextView) Phone.row(list, 1).findViewById(R.id.dev_name)).getText().toString());

        // an action with an LED level, then a second one
        addAction(scenes, 1, "情景调光灯", add.getString(R.string.CMD_LV3));
        assertAction(list, 1, "情景调光灯", add.getString(R.string.CMD_LV3));
        addAction(scenes, 2, "情景调光灯", add.getString(R.string.CMD_打开));
        assertAction(list, 2, "情景调光灯", add.getString(R.string.CMD_打开));
        // edit the first: another device and command
        Phone.swipeMenu(list, 1, 0);
        SceneAddDevActivity edit = Phone.next(SceneAddDevActivity.class);
        assertEquals(add.getString(R.string.QJSZ_RF设备), Phone.text(edit, R.id.pageTitle));
        save(edit, scenes, "情景开关", add.getString(R.string.CMD_关闭));
        assertAction(list, 1, "情景开关", add.getString(R.string.CMD_关闭));

        // fold the scene shut and open again
        Phone.tapRow(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        Phone.tapRow(list, 0);
        assertEquals(4, list.getAdapter().getCount());

        // rename and retype the scene
        Phone.swipeMenu(list, 0, 0);
        SceneAddActivity rename = Phone.next(SceneAddActivity.class);
        assertEquals("回家", Phone.text(rename, R.id.scenename_edit));
        Phone.type(rename, R.id.scenename_edit, "离家");
        ((GridView) rename.findViewById(R.id.gridView)).performItemClick(null, 7, 0);
        Phone.tap(rename, R.id.scenegrid_modok);
        Phone.waitFor("rename to close", rename::isFinishing, 10000);
        Phone.returnTo(scenes);
        assertEquals(java.util.List.of(add.getString(R.string.睡眠2icn), "离家"), Phone.texts(Phone.row(list, 0)));

        // the gateway's copy: a fresh grid runs it, its list shows the stored actions
        scenes.finish();
        grid.finish();
        grid = grid(menu);
        GridView cells = grid.findViewById(R.id.gridView);
        assertEquals(1, cells.getCount());
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 1080, 1920);
        assertTrue(Phone.texts(cells.getChildAt(0)).contains("离家"));
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Phone.toast(grid.getString(R.string.QJ_情景执行成功));
        Phone.tap(grid, R.id.scene_edit);
        scenes = Phone.next(SceneListActivity.class);
        ListView stored = scenes.findViewById(R.id.list);
        assertAction(stored, 1, "情景开关", add.getString(R.string.CMD_关闭));
        assertAction(stored, 2, "情景调光灯", add.getString(R.string.CMD_打开));

        // delete one action on its edit screen, the other from the list, then the scene
        Phone.swipeMenu(stored, 2, 0);
        edit = Phone.next(SceneAddDevActivity.class);
        Phone.tap(edit, R.id.del_textView);
        Phone.answer(add.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("delete to close", edit::isFinishing, 10000);
        Phone.returnTo(scenes);
        assertEquals(3, stored.getAdapter().getCount());
        ShadowToast.reset();
        Phone.swipeMenu(stored, 1, 1);
        Phone.answer(add.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.toast(add.getString(R.string.TS_操作成功));
        assertEquals(2, stored.getAdapter().getCount());
        ShadowToast.reset();
        Phone.swipeMenu(stored, 0, 1);
        Phone.answer(add.getString(R.string.TS_确定要删除吗), AlertDialog.BUTTON_POSITIVE);
        Phone.toast(add.getString(R.string.TS_操作成功));
        assertEquals(0, stored.getAdapter().getCount());
    }

    /** The scene grid, once the gateway's scenes are loaded. */
    private static SceneGridActivity grid(WIFIDeviceMainActivity menu) {
        Phone.tapRow(menu.findViewById(R.id.list), 6);
        SceneGridActivity grid = Phone.next(SceneGridActivity.class);
        Phone.waitFor("scene grid", () -> ((GridView) grid.findViewById(R.id.gridView)).getAdapter() != null, 10000);
        return grid;
    }

    /** Taps the list's add row for a new action. */
    private static void addAction(SceneListActivity scenes, int addRow, String device, String command) {
        Phone.tapRow(scenes.findViewById(R.id.list), addRow);
        save(Phone.next(SceneAddDevActivity.class), scenes, device, command);
    }

    /** On the action screen: picks the device and its command, confirms, back on the list. */
    private static void save(SceneAddDevActivity dev, SceneListActivity scenes, String device, String command) {
        ShadowToast.reset();
        Phone.tap(dev, R.id.select_device_item);
        Phone.choose(device);
        Phone.tap(dev, R.id.select_device_status);
        Phone.choose(command);
        Phone.tap(dev, R.id.newmodconfirm);
        Phone.toast(dev.getString(R.string.TS_操作成功));
        Phone.waitFor("action screen to close", dev::isFinishing, 5000);
        Phone.returnTo(scenes);
    }

    private static void assertAction(ListView list, int row, String device, String command) {
        View v = Phone.row(list, row);
        assertEquals(device, ((TextView) v.findViewById(R.id.dev_name)).getText().toString());
        assertEquals(command, ((TextView) v.findViewById(R.id.dev_cmd)).getText().toString());
    }
}
