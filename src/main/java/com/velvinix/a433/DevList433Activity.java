/*
 * Lists the RF devices held by DefDataInitNew and lets the user pair, rename or delete each one
 * through a left-swipe menu, add new ones through DevAdd433Activity, and open a dimmer screen for
 * dimmable bulbs. Rename and delete build a packet with the device id, a sequence number from
 * SendDataController and the current gateway, then send it with NetProxy. They change the local
 * row only inside the success callback, so a failed request leaves the list as it was. Each
 * request shows a progress indicator that both callbacks dismiss, and the adapter is redrawn after
 * each confirmed change and on every resume.
 */
package com.velvinix.a433;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.activity.devcontrol.DevDimmerControlActivity;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.swipemenulistview.SwipeMenu;
import com.velvinix.custom.swipemenulistview.SwipeMenuCreator;
import com.velvinix.custom.swipemenulistview.SwipeMenuItem;
import com.velvinix.custom.swipemenulistview.SwipeMenuListView;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

/**
 * 433 设备列表
 */
public class DevList433Activity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView back, add;
    private SwipeMenuListView list;
    private DevList433Adapter devListAdapter;
    /**
     * Request code passed when opening the add screen.
     */
    public static int ADD_ACTIVITY = 2;
    public static int EDIT_ACTIVITY = 1;


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows whenever the screen returns to the front, so changes made while the
        // add, pairing or dimmer screens were open appear here.
        if (devListAdapter != null) {
            devListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_list_new);

        settingView();
        devListAdapter = new DevList433Adapter(this);
        list.setAdapter(devListAdapter);
        list.setOnItemClickListener(this);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Items are added in the order pair, edit, delete, and onMenuItemClick maps menu index
            // 0, 1 and 2 to them in that order, so reordering the items here needs the same change
            // there.
            @Override
            public void create(SwipeMenu menu) {
                // create "pair" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.主题绿);
                // set item width
                openItem.setWidth(120);
                // Each item draws a glyph from this string resource using iconfont.ttf rather than
                // an image.
                openItem.setIconFont(getString(R.string.配对icn));
                openItem.setIconFontFile("iconfont.ttf");
                openItem.setIconFontColor(Color.WHITE);
                openItem.setIconFontSize(35);
                // add to menu
                menu.addMenuItem(openItem);

                // create "edit" item
                SwipeMenuItem openItem2 = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem2.setBackground(R.color.暗绿);
                // set item width
                openItem2.setWidth(120);
                openItem2.setIconFont(getString(R.string.编辑icn));
                openItem2.setIconFontFile("iconfont.ttf");
                openItem2.setIconFontColor(Color.WHITE);
                openItem2.setIconFontSize(35);
                // add to menu
                menu.addMenuItem(openItem2);


                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(120);
                deleteItem.setIconFont(getString(R.string.deleteicn));
                deleteItem.setIconFontFile("iconfont.ttf");
                deleteItem.setIconFontColor(Color.WHITE);
                deleteItem.setIconFontSize(35);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        list.setMenuCreator(creator);

        // Only a left swipe opens the menu.
        list.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // step 2. listener item click event
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // An index outside 0 to 2 does nothing.
                if (index == 0) {
                    toPair(position);
                } else if (index == 1) {
                    editDev(position);
                } else if (index == 2) {
                    delAlert(position);

                }
                return false;
            }
        });

        // The adapter is filled from the shared device list, the same list the add screen appends
        // to.
        devListAdapter.setDevs(DefDataInitNew.getInstance().getRFDevByClassAll());
        devListAdapter.notifyDataSetChanged();

        // With no devices yet, the user is offered the add screen at once.
        if ((DefDataInitNew.getInstance().getRFDevByClassAll().size() <= 0)) {
            alertAdd();
        }
    }

    private void settingView() {
        list = (SwipeMenuListView) findViewById(R.id.list);
        back = (ImageView) findViewById(R.id.back);
        add = (ImageView) findViewById(R.id.add);

        add.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * 没有设备，是否添加设备
     */
    private void alertAdd() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.提示));
        dialogBuilder.setMessage(getString(R.string.TS_没有设备是否添加));
        dialogBuilder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Skips the 50-device check in onClick; this prompt is only shown when the list is
                // empty.
                toAddDev();//添加设备
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.取消), null);
        dialogBuilder.show();
    }

    @Override

    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.add) {
            // The cap is checked against the adapter's list, so with 50 devices listed a tap only
            // shows a toast; if the adapter or its list is null, the check is skipped and the add
            // screen opens.
            if (devListAdapter != null && devListAdapter.getDevs() != null && devListAdapter.getDevs().size() >= 50) {
                Util.showToast(this, getString(R.string.TS_最多添加n个设备, 50));
                return;
            }
            toAddDev();//添加设备

        } else if (vId == R.id.back) {
            this.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows of type LEDBulbDim react to a plain tap; other types are reached through the
        // swipe menu.
        if (devListAdapter.getDevs().get(position).getTypeInt() == RFDevUtil.LEDBulbDim) {
            Intent intent = new Intent(this, DevDimmerControlActivity.class);
            // The dimmer screen receives the list position under the key position, not index as
            // the pairing screens do.
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    private void delAlert(final int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.提示));
        dialogBuilder.setMessage(getString(R.string.TS_确定要删除吗));
        dialogBuilder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletion starts only after confirmation; the cancel button just closes the
                // dialog.
                del(position);//删除设备
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.取消), null);
        dialogBuilder.show();
    }

    /**
     * 删除设备
     */
    private void del(final int position) {

        final KProgressHUD progressDialog = Util.showLater(this);
        final RFDev dev = devListAdapter.getDevs().get(position);

        short send_num = SendDataController.getNumCache();
        // The gateway is told which device to delete by its id, not by its list position.
        byte[] data = RFDev.delRF(dev.getId(), send_num, GatewayCache.getInstance().getCurrentGateway());
        final DevList433Activity self = this;
        NetProxy.sendData(data, send_num,
                new NetCallBack() {

                    @Override
                    public void success(Object object, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                        progressDialog.dismiss();
                        Util.showToast(self, self.getString(R.string.TS_操作成功));

                        // The row leaves the local list only after the gateway confirms, so a
                        // failed delete keeps it. Removal takes the device read before sending, as
                        // other rows may have moved since the menu was clicked.
                        devListAdapter.getDevs().remove(dev);
                        devListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void error(Integer errorCode) {
                        progressDialog.dismiss();
                        Util.showToast(self, ErrorToast.errorToString(errorCode));
                    }
                }, 5, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * 添加设备
     */
    private void toAddDev() {
        Intent intent = new Intent(this, DevAdd433Activity.class);
        // After a successful add, the add screen opens pairing and finishes itself, so when the
        // user comes back this list is redrawn by onResume.
        startActivityForResult(intent, DevList433Activity.ADD_ACTIVITY);
    }

    /**
     * 上传配对
     */
    private void toPair(int position) {
        // The pairing screen is chosen by the device's type, and index carries the row's position,
        // the same key the add screen fills with the new device's position in the shared list.
        RFDev dev = devListAdapter.getDevs().get(position);
        Intent intent = new Intent(this, RFDevUtil.getPairActivity(dev.getTypeInt()));
        intent.putExtra("index", position);
        startActivity(intent);
    }

    /**
     * 编辑设备
     */
    private void editDev(final int position) {

        // Returns without a dialog for a position past the end of the adapter's list.
        if (position >= devListAdapter.getDevs().size()) return;

        final RFDev dev = devListAdapter.getDevs().get(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dev_edit_alert_new, null);
        final EditText devname_edit = (EditText) view.findViewById(R.id.devname_edit);
        // The field starts with the current name, so the user edits it rather than retyping it.
        devname_edit.setText(dev.getName());
        dialogBuilder.setView(view);
        final DevList433Activity self = this;
        dialogBuilder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = devname_edit.getText().toString();
                // Same rules as the add screen: the name must be non-empty and at most 16 bytes
                // from DataUtil.stringToByteUTF8. Here an empty name gives a toast, where the add
                // screen shows a dialog.
                if (name == null || "".equals(name)) {
                    Util.showToast(self, getString(R.string.XZRFSB_请输入设备名字));
                    return;
                }

                if (DataUtil.stringToByteUTF8(name).length > 16) {
                    Util.showDialog(self, getString(R.string.TS_设备名称不能超过n个字符, 16));
                    return;
                }
                dialog.dismiss();
                // The device object itself is passed on, so the later rename updates that object
                // even if its row has moved.
                devEdit(dev, name);
            }

        });

        dialogBuilder.setNegativeButton(getString(R.string.取消), null);
        dialogBuilder.create().show();
    }

    private void devEdit(final RFDev mod, final String name) {

        short send_num = SendDataController.getNumCache();
        // Only the id and the new name go into the packet; the local name stays as it was until
        // the gateway confirms.
        byte[] data = RFDev.editRFName(mod.getId(), name, send_num, GatewayCache.getInstance().getCurrentGateway());

        final KProgressHUD progressDialog = Util.showLater(this);
        final DevList433Activity self = this;
        NetProxy.sendData(data, send_num,
                new NetCallBack() {

                    @Override
                    public void success(Object object, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                        progressDialog.dismiss();
                        Util.showToast(self, self.getString(R.string.TS_操作成功));
                        // Because the name changes only here, after an error the list still shows
                        // the old name.
                        mod.setName(name);
                        devListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void error(Integer errorCode) {
                        progressDialog.dismiss();
                        // ErrorToast turns the error code into the message shown.
                        Util.showToast(self, ErrorToast.errorToString(errorCode));
                    }
                }, 5, GatewayCache.getInstance().getCurrentGateway());

    }



}
