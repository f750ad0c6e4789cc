/*
 * Screen for creating, editing or deleting one RF linkage task, which pairs a trigger device and
 * command with an execute device and command and is sent to the current gateway. init either
 * builds a new task from default devices or clones the entry at the intent's index in
 * LinkTaskListActivity.rfLinkTasks, and the picker dialogs change only that working copy.
 * Confirming sends an add or edit request under a fresh sequence number. The shared list changes
 * only in the success callbacks: the returned task is appended, its fields are copied into the
 * original entry, or the original is removed after a delete. The fields which, ccmd and cparm
 * carry a dialog's current row choice through to its confirm button.
 */
package com.velvinix.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.core.net.model.RFLinkTask;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.util.List;

/**
 * Registered as the click listener for every clickable view, so all user actions are routed
 * through onClick to the dialog and request methods below.
 */
public class LinkTaskAddActivity extends Activity implements View.OnClickListener{

    /**
     * True only when init found an index in the intent, which makes the confirm button send an
     * edit instead of an add.
     */
    private boolean isUpdate = false;
    /**
     * Working task that the dialogs mutate and the add and edit requests serialise; when editing
     * it is a clone, so a cancelled edit leaves the list entry untouched.
     */
    private RFLinkTask linkageTask;
    /**
     * The entry inside LinkTaskListActivity.rfLinkTasks being edited, set only in edit mode;
     * update and del write to or remove this exact object so the list screen sees the change.
     */
    private RFLinkTask orgLinkageTask;
    private TextView pageTitle;
    private ImageView newmodconfirm;
    private ImageView select_item_back;
    private LinearLayout row2;
    private TextView textview_trans_name;
    private TextView textview_trans_cmd;
    private LinearLayout row3;
    private LinearLayout devrow1;
    private TextView textview_devname;
    private LinearLayout devrow2;
    private TextView textview_devstatus;
    private LinearLayout devaddbottom_panel;

    /**
     * Must run before init, because init writes into these views and hides the delete panel.
     */
    private void settingView(){
        pageTitle = (TextView)findViewById(R.id.pageTitle);
        newmodconfirm = (ImageView)findViewById(R.id.newmodconfirm);
        select_item_back = (ImageView)findViewById(R.id.select_item_back);

        row2 = (LinearLayout)findViewById(R.id.row2);
        textview_trans_name = (TextView)findViewById(R.id.textview_trans_name);
        textview_trans_cmd = (TextView)findViewById(R.id.textview_trans_cmd);
        row3 = (LinearLayout)findViewById(R.id.row3);

        devrow1 = (LinearLayout)findViewById(R.id.devrow1);
        textview_devname = (TextView)findViewById(R.id.textview_devname);
        devrow2 = (LinearLayout)findViewById(R.id.devrow2);
        textview_devstatus = (TextView)findViewById(R.id.textview_devstatus);
        devaddbottom_panel = (LinearLayout)findViewById(R.id.devaddbottom_panel);

        newmodconfirm.setOnClickListener(this);
        select_item_back.setOnClickListener(this);

        row2.setOnClickListener(this);
        row3.setOnClickListener(this);

        devrow1.setOnClickListener(this);
        devrow2.setOnClickListener(this);
        devaddbottom_panel.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_task_add_new);
        settingView();

        init();
    }

    private void init(){
        // -1 is the default when no index extra is present and means a new task is being created.
        int index = getIntent().getIntExtra("index",-1);

        if(index == -1){
            linkageTask = new RFLinkTask();
            // New tasks get a flag built by DataUtil.setBit from a zero byte with position 7 set,
            // plus zeroed four-byte parameter arrays, so index 0 of each array can be read and
            // written later.
            linkageTask.setFlag(DataUtil.setBit((byte) 0, 7, true));
            linkageTask.setTriggerOther(new byte[]{0,0,0,0});
            linkageTask.setExecuteOther(new byte[]{0,0,0,0});

            // Defaults to the first device in each class list and that device type's first
            // command; if a list is empty the matching id stays unset and add will refuse to send
            // until one is picked.
            if(DefDataInitNew.getInstance().getRFDevByClassB1().size() > 0){
                RFDev rfDev = DefDataInitNew.getInstance().getRFDevByClassB1().get(0);
                linkageTask.setTriggerDevId(rfDev.getId());
                int[] cmds = RFDevUtil.getCmdsByType(rfDev.getTypeInt());
                linkageTask.setTriggerCmd(cmds[0]);
            }
            if(DefDataInitNew.getInstance().getRFDevByClassB0().size() > 0){
                RFDev rfDev = DefDataInitNew.getInstance().getRFDevByClassB0().get(0);
                linkageTask.setExecuteDevId(rfDev.getId());
                int[] cmds = RFDevUtil.getCmdsByType(rfDev.getTypeInt());
                linkageTask.setExecuteCmd(cmds[0]);
            }
            // Deleting only makes sense for a task that already exists on the gateway, so the
            // panel is hidden here; del can therefore assume orgLinkageTask is set.
            devaddbottom_panel.setVisibility(View.GONE);
        }else {
            pageTitle.setText(getString(R.string.RFLDRW_联动任务));
            isUpdate = true;
            // The same list object is modified later on success, so this index must still point at
            // the task the list screen showed.
            orgLinkageTask = LinkTaskListActivity.rfLinkTasks.get(index);
            try {
                // Cloned so picker choices stay local until the gateway accepts the edit.
                linkageTask = (RFLinkTask) orgLinkageTask.clone();
            } catch (CloneNotSupportedException e) {
                finish();
                e.printStackTrace();
            }
        }
        // 初始化数据

        RFDev trans = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(linkageTask.getTriggerDevId()));

        if(trans != null){
            textview_trans_name.setText(trans.getName());
            // The command label is built from the command, byte 0 of the parameter array read as
            // an unsigned value through DataUtil.toShort1, and the device type; the dialogs write
            // the chosen parameter back into that same byte.
            textview_trans_cmd.setText(RFDevUtil.getCMDString(linkageTask.getTriggerCmd(),DataUtil.toShort1(linkageTask.getTriggerOther()[0]),trans.getTypeInt()));
        }

        RFDev dev = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(linkageTask.getExecuteDevId()));

        if(dev != null){
            textview_devname.setText(dev.getName());
            textview_devstatus.setText(RFDevUtil.getCMDString(linkageTask.getExecuteCmd(),DataUtil.toShort1(linkageTask.getExecuteOther()[0]),dev.getTypeInt()));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.newmodconfirm:
                // The same confirm button serves both modes, chosen by the isUpdate flag set in
                // init.
                if(isUpdate){
                    update();
                }else {
                    add();
                }
                break;
            case R.id.select_item_back:
                finish();
                break;

            case R.id.row2:
                selectTrans();
                break;

            case R.id.row3:
                selectTransStatus();
                break;
            case R.id.devrow1:
                selectDevAlert();
                break;
            case R.id.devrow2:
                selectCMD();
                break;
            case R.id.devaddbottom_panel:
                delAlert();
                break;
        }
    }

    /**
     * Checks that both devices and an execute command are set, then sends an add request. num is
     * the sequence number passed with the request and used to match its reply.
     */
    private void add(){
        // These checks run before a sequence number is taken, so a rejected form consumes nothing
        // and shows a toast instead.
        if(linkageTask.getTriggerDevId() == null){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_请选择发射器)); return;
        }
        if(linkageTask.getExecuteDevId() == null){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_请选择设备)); return;
        }

        if(linkageTask.getExecuteCmd() == -1){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.RFLDRW_选择动作)); return;
        }

        // num both tags the request bytes and is handed to NetProxy.sendData, so the reply
        // carrying the same number reaches this callback.
        final short num = SendDataController.getNumCache();
        byte[] bytes = RFLinkTask.addRFTLink(num, GatewayCache.getInstance().getCurrentGateway(), linkageTask);
        final KProgressHUD progressDialog = Util.showLater(LinkTaskAddActivity.this);
        final LinkTaskAddActivity self = LinkTaskAddActivity.this;
        NetProxy.sendData(bytes, num, new NetCallBack() {
            @Override
            public void error(Integer errorCode) {
                progressDialog.dismiss();
                Util.showToast(self, ErrorToast.errorToString(errorCode));
            }

            @Override
            public void success(Object result, ReceiveDataController.ReceiveDataObj dataObj) {

                // The gateway's reply is parsed back into a task, so the list receives the
                // gateway's version, including any id it assigned, rather than the local working
                // copy.
                RFLinkTask linkTask = RFLinkTask.getLinkTask(dataObj.data);

                progressDialog.dismiss();
                // A reply that does not parse keeps the screen open with the user's entries intact
                // so they can retry.
                if(linkTask == null){
                    Util.showToast(self, getString(R.string.TS_操作失败)); return;
                }
                else {
                    LinkTaskListActivity.rfLinkTasks.add(linkTask);
                }

                LinkTaskAddActivity.this.finish();
            }
        },10, GatewayCache.getInstance().getCurrentGateway(), NetProxy.NetProxyType.AUTO,false);
    }


    /**
     * Same validation and request flow as add, but builds an edit request and, on success, updates
     * the existing list entry instead of appending.
     */
    private void update(){
        if(linkageTask.getTriggerDevId() == null){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_请选择发射器)); return;
        }
        if(linkageTask.getExecuteDevId() == null){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_请选择设备)); return;
        }

        if(linkageTask.getExecuteCmd() == -1){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.RFLDRW_选择动作)); return;
        }

        final short num = SendDataController.getNumCache();
        byte[] bytes = RFLinkTask.editLinkTask(num, GatewayCache.getInstance().getCurrentGateway(), linkageTask);
        final KProgressHUD progressDialog = Util.showLater(LinkTaskAddActivity.this);
        final LinkTaskAddActivity self = LinkTaskAddActivity.this;
        NetProxy.sendData(bytes, num, new NetCallBack() {
            @Override
            public void error(Integer errorCode) {
                progressDialog.dismiss();
                Util.showToast(self, ErrorToast.errorToString(errorCode));
            }

            @Override
            public void success(Object result, ReceiveDataController.ReceiveDataObj dataObj) {
                RFLinkTask linkTaskFromData = RFLinkTask.getLinkTask(dataObj.data);
                progressDialog.dismiss();
                if(linkTaskFromData == null){
                    Util.showToast(self, getString(R.string.TS_操作失败)); return;
                }
                else {
                    // Fields are copied one by one into the original object rather than replacing
                    // it, so the entry keeps its position in LinkTaskListActivity.rfLinkTasks and
                    // any fields not listed here, such as its id, stay as they were.
                    orgLinkageTask.setTriggerDevId(linkTaskFromData.getTriggerDevId());
                    orgLinkageTask.setTriggerCmd(linkTaskFromData.getTriggerCmd());
                    orgLinkageTask.setTriggerOther(linkTaskFromData.getTriggerOther());
                    orgLinkageTask.setExecuteDevId(linkTaskFromData.getExecuteDevId());
                    orgLinkageTask.setExecuteCmd(linkTaskFromData.getExecuteCmd());
                    orgLinkageTask.setExecuteOther(linkTaskFromData.getExecuteOther());
                    LinkTaskAddActivity.this.finish();
                }


            }
        },10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * Asks for confirmation before deleting; only reachable in edit mode because the delete panel
     * is hidden for new tasks.
     */
    private void delAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(LinkTaskAddActivity.this);
        builder.setTitle(getString(R.string.提示));
        builder.setMessage(getString(R.string.TS_确定要删除吗));
        builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                del();
            }
        });

        // A null listener still closes the dialog, so cancelling simply leaves the task unchanged.
        builder.setNegativeButton(getString(R.string.取消), null);

        builder.show();
    }

    private void del(){
        final short num = SendDataController.getNumCache();
        // The request is keyed by the original entry's id, not the working copy, so unsaved picker
        // changes have no effect on which task is deleted.
        byte[] bytes = RFLinkTask.delLinkTask(num, GatewayCache.getInstance().getCurrentGateway(), orgLinkageTask.getId());
        final KProgressHUD progressDialog = Util.showLater(LinkTaskAddActivity.this);
        final LinkTaskAddActivity self = LinkTaskAddActivity.this;
        NetProxy.sendData(bytes, num, new NetCallBack() {
            @Override
            public void error(Integer errorCode) {
                progressDialog.dismiss();
                Util.showToast(self, ErrorToast.errorToString(errorCode));
            }

            @Override
            public void success(Object result, ReceiveDataController.ReceiveDataObj dataObj) {
                progressDialog.dismiss();
                // Any success reply removes the original object from the shared list; the reply
                // data is not inspected here.
                LinkTaskListActivity.rfLinkTasks.remove(orgLinkageTask);
                LinkTaskAddActivity.this.finish();
            }
        },10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * Row index shared by selectTrans and selectDevAlert: preset to the current device's row,
     * updated as rows are tapped, and read by the confirm button; each method resets it to 0
     * before use.
     */
    private int which = 0;
    private void selectTrans(){
        which = 0;
        final List<RFDev> transes = DefDataInitNew.getInstance().getRFDevByClassB1();

        // With no devices of this class there is nothing to choose, so the dialog is not shown.
        if(transes.size() == 0){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_无设备)); return;
        }

        String[] devNames = new String[transes.size()];

        int index = 0;
        for(RFDev rfDev : transes){
            devNames[index] = rfDev.getName();
            // Ids are compared after conversion to short, which preselects the row of the device
            // already stored; if none match, row 0 stays selected.
            if(DataUtil.toShort4(rfDev.getId()) == DataUtil.toShort4(linkageTask.getTriggerDevId())){
                which = index;
            }
            index++;
        }

        final LinkTaskAddActivity self = LinkTaskAddActivity.this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.RFLDRW_选择RF设备))
                .setSingleChoiceItems(devNames, which, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int _which) {
                        self.which = _which;
                    }
                })
                .setNegativeButton(getResources().getString(R.string.取消), null).setPositiveButton(getResources().getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int _which) {
                // Uses the field rather than the button's own argument, because the confirm
                // button's argument is not a row index.
                RFDev selDev = transes.get(which);

                linkageTask.setTriggerDevId(selDev.getId());

                // 设置对应类型的默认状态
                int[] cmds = RFDevUtil.getCmdsByType(selDev.getTypeInt());
                // A new device may have a different type, so its command resets to the first
                // command for that type and the parameters reset to zeros; keeping the old command
                // could leave one the new device does not support.
                linkageTask.setTriggerCmd(cmds[0]);
                linkageTask.setTriggerOther(new byte[]{0,0,0,0});

                textview_trans_name.setText(selDev.getName());
                textview_trans_cmd.setText(RFDevUtil.getCMDString(linkageTask.getTriggerCmd(),DataUtil.toShort1(linkageTask.getTriggerOther()[0]),selDev.getTypeInt()));

                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * Command and parameter chosen in the action dialogs, shared by selectTransStatus and
     * selectCMD and reset each time one of them opens.
     */
    private int ccmd = -1;
    private int cparm = 0;

    /**
     * Lets the user pick the trigger command. The list shows one row per command except the last,
     * which expands into one row per MD_PARMS_LED value, so a row index maps to a command plus
     * parameter.
     */
    private void selectTransStatus(){
        if(linkageTask.getTriggerDevId() == null){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_请选择发射器)); return;
        }

        final RFDev trans = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(linkageTask.getTriggerDevId()));
        // A stored trigger device that is no longer known has to be picked again.
        if(trans == null){ Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_请选择发射器)); return;}

        final int[] cmds = RFDevUtil.getCmdsByType(trans.getTypeInt());

        if(cmds == null || cmds.length == 0){ Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_未知错误)); return;}

        // Starting from the first command means confirming without tapping a row stores a valid
        // choice.
        ccmd = cmds[0];
        cparm = 0;

        String[] cmdStrs = RFDevUtil.getCmdsToStringsByType(trans.getTypeInt(),cmds);

        // cwhich becomes the preselected row: the index of the stored command, plus the offset of
        // its parameter in MD_PARMS_LED when that command is MD_LED. For example, with cmds {a, b,
        // MD_LED} and a stored parameter equal to MD_PARMS_LED[1], cwhich is 2 + 1 = 3, the row
        // the tap handler maps back to MD_PARMS_LED[3 - 2].
        int cwhich = 0;
        if(linkageTask.getTriggerCmd() != 0){
            for(int cmd : cmds){
                if(cmd == linkageTask.getTriggerCmd()){
                    ccmd = cmd;

                    if(cmd == RFDevUtil.MD_LED){ // 0x10的时候 需要特殊处理参数
                        int status = DataUtil.toShort1(linkageTask.getTriggerOther()[0]);
                        for(int p : RFDevUtil.MD_PARMS_LED){
                            // cparm is set only on an exact match; if the stored value is not in
                            // MD_PARMS_LED, cparm stays 0 while cwhich moves past the LED rows.
                            if(p == status){
                                cparm = p;
                                break;
                            }
                            cwhich++;
                        }
                    }

                    break;
                }
                cwhich++;
            }
        }



        final LinkTaskAddActivity self = LinkTaskAddActivity.this;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LinkTaskAddActivity.this);
        alertDialog.setTitle(getString(R.string.RFLDRW_选择动作))
                .setSingleChoiceItems(cmdStrs, cwhich, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows from cmds.length - 1 onward all mean the last command, each
                        // carrying the MD_PARMS_LED entry at its offset from that row. With three
                        // commands, row 1 gives cmds[1] and parameter 0, and row 4 gives cmds[2]
                        // and MD_PARMS_LED[2].
                        if (which >= cmds.length - 1) {
                            ccmd = cmds[cmds.length - 1];
                            cparm = RFDevUtil.MD_PARMS_LED[which - (cmds.length - 1)];
                        } else {

                            ccmd = cmds[which];
                            cparm = 0;
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.取消), null).setPositiveButton(getResources().getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ccmd starts as cmds[0] or a matched command, so this only fails if the command
                // table itself holds a negative value.
                if (ccmd < 0) {
                    Util.showToast(self, getString(R.string.QJSZ_选择动作));
                    return;
                }

                linkageTask.setTriggerCmd(ccmd);
                // Writes the parameter into byte 0 of the existing array in place, which relies on
                // init or selectTrans having set a four-byte array; the other three bytes are left
                // unchanged.
                linkageTask.getTriggerOther()[0] = DataUtil.fromShort((short) cparm);
                // 设置显示的TextView
                textview_trans_cmd.setText(RFDevUtil.getCMDString(linkageTask.getTriggerCmd(), cparm,trans.getTypeInt()));

                dialog.dismiss();
            }
        }).create().show();
    }





    /**
     * Same selection scheme as selectTransStatus, applied to the execute device, command and
     * parameter byte.
     */
    private void selectCMD(){
        if(linkageTask.getExecuteDevId() == null){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_请选择设备)); return;
        }

        final RFDev dev = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(linkageTask.getExecuteDevId()));
        if(dev == null){ Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_请选择设备)); return;}

        final int[] cmds = RFDevUtil.getCmdsByType(dev.getTypeInt());

        if(cmds == null || cmds.length == 0){ Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_未知错误)); return;}

        // Reset so values left over from an earlier dialog, including the trigger dialog that
        // shares these fields, are not carried into this one.
        ccmd = cmds[0];
        cparm = 0;

        String[] cmdStrs = RFDevUtil.getCmdsToStringsByType(dev.getTypeInt(),cmds);

        int cwhich = 0;
        if(linkageTask.getExecuteCmd() != 0){
            for(int cmd : cmds){
                if(cmd == linkageTask.getExecuteCmd()){
                    ccmd = cmd;

                    if(cmd == RFDevUtil.MD_LED){ // 0x10的时候 需要特殊处理参数
                        int status = DataUtil.toShort1(linkageTask.getExecuteOther()[0]);
                        for(int p : RFDevUtil.MD_PARMS_LED){
                            // Unlike the trigger version, cparm is assigned before the comparison,
                            // so when no value matches it ends as the last MD_PARMS_LED entry.
                            cparm = p;
                            if(p == status){
                                break;
                            }
                            cwhich++;
                        }
                    }

                    break;
                }
                cwhich++;
            }
        }



        final LinkTaskAddActivity self = LinkTaskAddActivity.this;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LinkTaskAddActivity.this);
        alertDialog.setTitle(getString(R.string.RFLDRW_选择动作))
                .setSingleChoiceItems(cmdStrs, cwhich, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same row-to-command mapping as in the trigger dialog: the trailing rows
                        // pick the last command with a parameter taken from MD_PARMS_LED.
                        if (which >= cmds.length - 1) {
                            ccmd = cmds[cmds.length - 1];
                            // 有光有色指令为当时点击的位置
                            cparm = RFDevUtil.MD_PARMS_LED[which - (cmds.length - 1)];
                        } else {

                            ccmd = cmds[which];
                            cparm = 0;

                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.取消), null).setPositiveButton(getResources().getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ccmd < 0) {
                    Util.showToast(self, getString(R.string.RFLDRW_选择动作));
                    return;
                }

                // Only confirming writes to linkageTask; cancelling leaves the task alone, though
                // ccmd and cparm keep the tapped values until the next dialog resets them.
                linkageTask.setExecuteCmd(ccmd);
                linkageTask.getExecuteOther()[0] = DataUtil.fromShort((short) cparm);
                // 设置显示的TextView
                textview_devstatus.setText(RFDevUtil.getCMDString(linkageTask.getExecuteCmd(), cparm,dev.getTypeInt()));

                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Picks the execute device from the class B0 list, mirroring selectTrans; it reuses the shared
     * which field and resets it first.
     */
    private void selectDevAlert(){
        which = 0;

        final List<RFDev> devs = DefDataInitNew.getInstance().getRFDevByClassB0();

        if(devs.size() == 0){
            Util.showToast(LinkTaskAddActivity.this, getString(R.string.TS_无设备)); return;
        }

        String[] devNames = new String[devs.size()];

        int index = 0;
        for(RFDev rfDev : devs){
            devNames[index] = rfDev.getName();
            if(DataUtil.toShort4(rfDev.getId()) == DataUtil.toShort4(linkageTask.getExecuteDevId())){
                which = index;
            }
            index++;
        }

        final LinkTaskAddActivity self = LinkTaskAddActivity.this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.RFLDRW_选择RF设备))
                .setSingleChoiceItems(devNames, which, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int _which) {
                        self.which = _which;
                    }
                })
                .setNegativeButton(getResources().getString(R.string.取消), null).setPositiveButton(getResources().getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int _which) {
                // The list captured when the dialog opened is indexed by which, so the selection
                // matches the names shown even if the source list changes meanwhile.
                RFDev selDev = devs.get(which);

                linkageTask.setExecuteDevId(selDev.getId());

                int[] cmds = RFDevUtil.getCmdsByType(selDev.getTypeInt());
                // As with the trigger device, a device change resets the command to the type's
                // first command and zeroes the parameters so nothing from the previous device type
                // carries over.
                linkageTask.setExecuteCmd(cmds[0]);
                linkageTask.setExecuteOther(new byte[]{0,0,0,0});

                textview_devname.setText(selDev.getName());
                textview_devstatus.setText(RFDevUtil.getCMDString(linkageTask.getExecuteCmd(),DataUtil.toShort1(linkageTask.getExecuteOther()[0]),selDev.getTypeInt()));

                dialog.dismiss();
            }
        }).create().show();
    }

}
