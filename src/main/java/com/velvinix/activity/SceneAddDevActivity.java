/*
 * Edits one task of the scene picked by the "index" extra. A valid "taskIndex" puts the screen in
 * edit mode on a clone of that task; otherwise it builds a new task that defaults to the first
 * device from getRFDevByClassB0. The device and action dialogs only change the working task.
 * Confirm sends an add or edit packet to the current gateway, and delete sends a remove. The
 * in-memory scene list is changed only inside a success callback: the task is appended, the
 * original is overwritten, or it is removed. The screen then closes.
 */
package com.velvinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.core.net.model.Scene;
import com.core.net.model.SceneTask;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *	情景添加设备
 */
public class SceneAddDevActivity  extends Activity implements View.OnClickListener{
	
	private ImageView roomgrid_back;
	private ImageView newmodconfirm;
	private RelativeLayout del_textView;
	private TextView textview_scenetask_device_nane;
	private TextView textview_scenetask_device_status;
	private LinearLayout select_device_status,select_device_item;
	private TextView pageTitle;
	
	
	/**
	 * originalScenetask is the task object held in the scene's list and is set only in edit mode.
	 * scenetask is the working copy that the dialogs change, so backing out leaves the scene
	 * untouched.
	 */
	private SceneTask originalScenetask,scenetask;
	private Scene scene;
	
	/**
	 * Chooses between update() and add() when the confirm icon is tapped.
	 */
	private boolean isUpdate=false;
	
	/**
	 * Pending choice in the action dialog, applied to scenetask only on its positive button. -1
	 * means no choice yet; selectCmd resets these to the first command with parameter 0 each time
	 * it opens.
	 */
	private int ccmd=-1;//点击的指令
	private int cparm=0;//点击的参数
	
	private static int SELECT_DEV=1;//选择Dev
	
	private void settingView(){
		pageTitle=(TextView) this.findViewById(R.id.pageTitle);
		roomgrid_back=(ImageView) this.findViewById(R.id.roomgrid_back);
		newmodconfirm=(ImageView) this.findViewById(R.id.newmodconfirm);
		del_textView=(RelativeLayout) this.findViewById(R.id.del_textView);
		textview_scenetask_device_nane=(TextView) this.findViewById(R.id.textview_scenetask_device_nane);
		textview_scenetask_device_status=(TextView) this.findViewById(R.id.textview_scenetask_device_status);
		select_device_status=(LinearLayout) this.findViewById(R.id.select_device_status);
		select_device_item=(LinearLayout) this.findViewById(R.id.select_device_item);
		
		roomgrid_back.setOnClickListener(this);
		newmodconfirm.setOnClickListener(this);
		del_textView.setOnClickListener(this);
		select_device_status.setOnClickListener(this);
		select_device_item.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_add_task_new);
		settingView();
		init();
	}
	
	private void init(){
		// A missing or out-of-range scene index closes the screen. The return stops init from
		// going on with a null scene.
		int index=getIntent().getIntExtra("index", -1);
		if(index<0||index>=DefDataInitNew.getInstance().getScenes().size()){
			finish();
			return;
		}
		
		scene=DefDataInitNew.getInstance().getScenes().get(index);
		
		int taskIndex=getIntent().getIntExtra("taskIndex", -1);
		// A missing taskIndex (-1) or one past the task list means add mode, so the delete row is
		// hidden.
		if(taskIndex<0||taskIndex>=scene.getSceneTasks().size()){//添加
			del_textView.setVisibility(View.GONE);
			scenetask=new SceneTask();
			// With no device of this class, the new task gets no device and the labels stay empty.
			// add() then asks the user to pick a device.
			if(DefDataInitNew.getInstance().getRFDevByClassB0().size()>0){
				RFDev rf=DefDataInitNew.getInstance().getRFDevByClassB0().get(0);
				scenetask.setDevId(rf.getId());
				int[] ccmds=RFDevUtil.getCmdsByType(rf.getTypeInt());
				// The default action is the first command listed for the device type. The status
				// label is built from that command and other[0].
				scenetask.setCmd(ccmds[0]);
				textview_scenetask_device_nane.setText(rf.getName());
				textview_scenetask_device_status.setText(RFDevUtil.getCMDString(scenetask.getCmd(), DataUtil.toShort1(scenetask.getOther()[0]), rf.getTypeInt()));
			}
			return;
		}
		
		//更新
		originalScenetask=scene.getSceneTasks().get(taskIndex);
		// Cloning lets the dialogs work on a copy, so the stored task changes only after the
		// gateway confirms the edit.
		try {
			scenetask=(SceneTask) originalScenetask.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			Util.showToast(this, this.getString(R.string.TS_操作失败));
			finish();
		}
		pageTitle.setText(this.getString(R.string.QJSZ_RF设备));
		isUpdate=true;
		// The device is found by the original task's id. If it is no longer known, the labels stay
		// empty but edit mode is already set.
		RFDev rf=DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(originalScenetask.getDevId()));
		if(rf==null){
			return;
		}
		textview_scenetask_device_nane.setText(rf.getName());
		textview_scenetask_device_status.setText(RFDevUtil.getCMDString(scenetask.getCmd(), DataUtil.toShort1(scenetask.getOther()[0]), rf.getTypeInt()));
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.roomgrid_back:
			finish();
			break;
			
		case R.id.newmodconfirm:
			if(isUpdate)update();
			else add();
			break;
		case R.id.del_textView:
			delAlert();
			break;
			
		case R.id.select_device_item://选择设备
			selectDevAlert();
			break;
			
		case R.id.select_device_status://选择动作指令
			selectCmd();
			break;
		
		}
		
	}
	
	/**
	 * 弹出选择动作
	 */
	private void selectCmd(){
		// The action list depends on the device type, so a task with no command yet is refused.
		if(scenetask==null||scenetask.getCmd()==0){
			Util.showToast(this, this.getString(R.string.TS_请选择设备));
			return;
		}
		
		RFDev rf=DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(scenetask.getDevId()));
		if(rf==null){
			return;
		}
		
		final RFDev dev=rf;
		
		int[] ints=RFDevUtil.getCmdsByType(rf.getTypeInt());
		if(ints==null||ints.length==0){
			Util.showToast(this, this.getString(R.string.TS_未知错误));
			return;
		}
		
		// Presets the result so that confirming without tapping a row applies the first command.
		ccmd=ints[0];
		cparm=0;
		
		// Becomes the preselected row. Rows are the plain commands followed by one row per
		// MD_PARMS_LED level, so a dimming task's row is its command position plus its level
		// position. For example, with cmds {a, b, MD_LED} and the level equal to MD_PARMS_LED[1],
		// the outer loop counts 2 and the inner loop adds 1, giving row 3.
		int which=0;
		final int[] cmds=ints;
		String[] names=RFDevUtil.getCmdsToStringsByType(rf.getTypeInt(), ints);
		if(scenetask.getCmd()!=0){
			for(int x:ints){
				if(x==scenetask.getCmd()){
					ccmd=x;
					if(scenetask.getCmd()==RFDevUtil.MD_LED){//是调光情况
						int parm=DataUtil.toShort1(scenetask.getOther()[0]);
						for(int y:RFDevUtil.MD_PARMS_LED){
							if(parm==y){
								cparm=y;
								break;
							}
							which++;
						}
					}
					break;
				}
				which++;
			}
		}
		
		final SceneAddDevActivity self=this;
		final Dialog dlg=new AlertDialog.Builder(this).setTitle(this.getString(R.string.QJSZ_选择动作))
		.setSingleChoiceItems(names, which, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Maps a row back to a command. Rows at or after cmds.length-1 all mean the last
				// command, with level MD_PARMS_LED[row-(cmds.length-1)]. With 3 commands, row 3
				// gives level index 1.
				if(which>=cmds.length-1){//是调光
					ccmd=cmds[cmds.length-1];
					cparm=RFDevUtil.MD_PARMS_LED[which-(cmds.length-1)];
				}else{
					ccmd=cmds[which];
					cparm=0;
				}
			}
		}).setNegativeButton(this.getResources().getString(R.string.取消), null).setPositiveButton(this.getResources().getString(R.string.确定), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(ccmd<0){
					Util.showToast(self, self.getString(R.string.QJSZ_选择动作));
					return;
				}
				scenetask.setCmd(ccmd);
				// The chosen level is written into other[0]. A non-dimming command stores 0 there.
				scenetask.getOther()[0]=DataUtil.fromShort((short)cparm);
				textview_scenetask_device_status.setText(RFDevUtil.getCMDString(scenetask.getCmd(), cparm, dev.getTypeInt()));
				dialog.dismiss();
			}
		}).create();
		dlg.show();
	}

	
	/**
	 * 添加
	 */
	private void add(){
		// Both the device and a non-zero command are required before anything is sent.
		if(scenetask==null||scenetask.getDevId()==null){
			Util.showToast(this, this.getString(R.string.TS_请选择设备));
			return;
		}
		if(scenetask.getCmd()==0){
			Util.showToast(this, this.getString(R.string.QJSZ_选择动作));
			return;
		}
		
		// The same appseq goes into the packet and to sendData alongside the callback.
		short appseq=SendDataController.getNumCache();
		byte[] data=SceneTask.addSceneTask(appseq, GatewayCache.getInstance().getCurrentGateway(), scene.getId(), scenetask);
		final KProgressHUD progressDialog=Util.showLater(this);
		final SceneAddDevActivity self=this;
		NetProxy.sendData(data, appseq, new NetCallBack() {
			
			@Override
			public void success(Object obj,ReceiveDataController.ReceiveDataObj rev) {
				progressDialog.dismiss();
				Util.showToast(self, self.getString(R.string.TS_操作成功));
				// The stored task is parsed from the reply data rather than taken from scenetask,
				// so it holds what the gateway returned. A null task list is created first so
				// add() cannot fail on it.
				if(scene.getSceneTasks()==null)scene.setSceneTasks(new ArrayList<SceneTask>());
				SceneTask slt=SceneTask.getAddRevSceneTask(rev.data);
				scene.getSceneTasks().add(slt);
				finish();
			}
			
			@Override
			public void error(Integer val) {
				progressDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(val));
			}
		},10,GatewayCache.getInstance().getCurrentGateway());
	}
	
	
	
	/**
	 * 修改
	 */
	private void update(){
		if(scenetask==null||scenetask.getDevId()==null){
			Util.showToast(this, this.getString(R.string.TS_请选择设备));
			return;
		}
		if(scenetask.getCmd()==0){
			Util.showToast(this, this.getString(R.string.QJSZ_选择动作));
			return;
		}
		
		short appseq=SendDataController.getNumCache();
		byte[] data=SceneTask.editSceneTask(appseq, GatewayCache.getInstance().getCurrentGateway(), scene.getId(), scenetask);
		final KProgressHUD progressDialog=Util.showLater(this);
		final SceneAddDevActivity self=this;
		NetProxy.sendData(data, appseq, new NetCallBack() {
			
			@Override
			public void success(Object obj,ReceiveDataController.ReceiveDataObj rev) {
				progressDialog.dismiss();
				Util.showToast(self, self.getString(R.string.TS_操作成功));
				// Fields are copied onto the original task in place, so the scene's list sees the
				// change without swapping its element. setOther hands over the working copy's
				// array.
				originalScenetask.setDevId(scenetask.getDevId());
				originalScenetask.setCmd(scenetask.getCmd());
				originalScenetask.setOther(scenetask.getOther());
				finish();
			}
			
			@Override
			public void error(Integer val) {
				progressDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(val));
			}
		},10,GatewayCache.getInstance().getCurrentGateway());
	}
	
	/**
	 * 删除确认alert
	 */
	private void delAlert(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.提示));
		builder.setMessage(this.getString(R.string.TS_确定要删除吗));
		builder.setPositiveButton(this.getString(R.string.确定),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//请求删除
					del();
				}
			});
		builder.setNegativeButton(this.getString(R.string.取消), null);
		builder.show();
	}


	/**
	 * Uses originalScenetask's id, which exists only in edit mode. In add mode the delete row that
	 * leads here is hidden.
	 */
	private void del() {
		short appseq=SendDataController.getNumCache();
		byte[] data=SceneTask.delSceneTask(appseq, GatewayCache.getInstance().getCurrentGateway(), scene.getId(), originalScenetask.getId());
		final KProgressHUD progressDialog=Util.showLater(this);
		final SceneAddDevActivity self=this;
		NetProxy.sendData(data, appseq, new NetCallBack() {
			@Override
			public void success(Object obj,ReceiveDataController.ReceiveDataObj rev) {
				progressDialog.dismiss();
				Util.showToast(self, self.getString(R.string.TS_操作成功));
				// Removes the same object that init read from the list.
				scene.getSceneTasks().remove(originalScenetask);
				finish();
			}
			
			@Override
			public void error(Integer val) {
				progressDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(val));
			}
		},10,GatewayCache.getInstance().getCurrentGateway());
	}
	
	/**
	 * Holds the device dialog's selection. The positive button's own parameter is also named
	 * which, so the inner listener reaches this field through self.
	 */
	private int which=0;
	
	/**
	 * 选择设备对话框
	 */
	private void selectDevAlert(){
		which=0;
		final List<RFDev> rfDevs=DefDataInitNew.getInstance().getRFDevByClassB0();
		if(rfDevs.size()==0){
			Util.showToast(this, this.getString(R.string.TS_无设备));
			return;
		}
		
		String[] names=new String[rfDevs.size()];
		int index=0;
		for (RFDev td:rfDevs){
			names[index]=td.getName();
			// Preselects the device whose id matches the task's, comparing both ids through
			// toShort4.
			if(DataUtil.toShort4(td.getId())==DataUtil.toShort4(scenetask.getDevId())){
				which=index;
			}
			index++;
		}
		
		final SceneAddDevActivity self=this;
		final Dialog dlg=new AlertDialog.Builder(this).setTitle(this.getString(R.string.TS_请选择设备))
		.setSingleChoiceItems(names, which, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				self.which=index;
			}
		}).setNegativeButton(this.getResources().getString(R.string.取消), null).setPositiveButton(this.getResources().getString(R.string.确定), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Fetches the device list again at confirm time and indexes it with the remembered
				// row.
				RFDev rf=DefDataInitNew.getInstance().getRFDevByClassB0().get(self.which);
				
				scenetask.setDevId(rf.getId());
				int[] ccmds=RFDevUtil.getCmdsByType(rf.getTypeInt());
				scenetask.setCmd(ccmds[0]);
				// Switching device resets the action to the new type's first command and clears
				// other to four zero bytes, so a previous dimming level does not carry over.
				scenetask.setOther(new byte[]{0,0,0,0});
				textview_scenetask_device_nane.setText(rf.getName());
				textview_scenetask_device_status.setText(RFDevUtil.getCMDString(scenetask.getCmd(), DataUtil.toShort1(scenetask.getOther()[0]), rf.getTypeInt()));
				
				dialog.dismiss();
			}
		}).create();
		dlg.show();
	}
	
	
}
