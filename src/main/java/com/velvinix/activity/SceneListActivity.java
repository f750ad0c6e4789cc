/*
 * Lists the scenes kept in DefDataInitNew as collapsible sections, each a header row followed by
 * its task rows, and lets the user edit, add or delete them. Tapping a header folds or unfolds its
 * section through the adapter's closed-section list, and a left swipe shows an edit item and a
 * delete item. Edits and additions open SceneAddActivity or SceneAddDevActivity with the scene
 * index and, for a task, its index within the scene. A delete asks for confirmation first, then
 * sends a request to the current gateway, and changes the shared scene list only when the gateway
 * reports success.
 */
package com.velvinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.Scene;
import com.core.net.model.SceneTask;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.adapter.SceneListSetAdapter;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.swipemenulistview.SwipeMenu;
import com.velvinix.custom.swipemenulistview.SwipeMenuCreator;
import com.velvinix.custom.swipemenulistview.SwipeMenuItem;
import com.velvinix.custom.swipemenulistview.SwipeMenuListView;
import com.velvinix.util.Util;

public class SceneListActivity extends Activity implements View.OnClickListener{
	
	private ImageView scenegrid_back, scene_add;
	private SwipeMenuListView list;
	/**
	 * Maps list positions to a scene (section) and a task within it; every handler below goes
	 * through it to turn a row position into indices.
	 */
	private SceneListSetAdapter sceneListSetAdapter;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.scene_list_new); 
		settingView();
		
		// The adapter gets the list returned by DefDataInitNew, from which the delete callbacks
		// later remove entries before asking the adapter to redraw.
		sceneListSetAdapter = new SceneListSetAdapter(this);
		sceneListSetAdapter.setScenes(DefDataInitNew.getInstance().getScenes());
		list.setAdapter(sceneListSetAdapter);
		
		//侧滑
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Adds two items in a fixed order, edit first and delete second; the click listener
            // below tells them apart only by this order.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.暗绿);
                // set item width
                openItem.setWidth(120);
                // set item icon
                openItem.setIconFont(getString(R.string.编辑icn));
                openItem.setIconFontFile("iconfont.ttf");
                openItem.setIconFontColor(Color.WHITE);
                openItem.setIconFontSize(35);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(120);
                // set a icon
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
        // set swipe direction
        list.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            	// Index 0 is the edit item and any other index is delete. A header row edits the
            	// whole scene, while a task row edits that task using the section number and the
            	// row's place inside the section.
            	if(index == 0){
            		if(sceneListSetAdapter.isSectionHeader(position)){
            			int sceneListIndex = sceneListSetAdapter.getSectionForPosition(position);
                    	editScene(sceneListIndex);
            		}else{
            			int sceneListIndex = sceneListSetAdapter.getSectionForPosition(position);
            			int taskIndex = sceneListSetAdapter.getPositionInSectionForPosition(position);
            			editTask(sceneListIndex,taskIndex);
            		}
            	}else{
            		delAlert(position);
            	 }
            	return false;
            }
        });
        
    }


	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the shared scene list so any changes made to it while this screen was
		// hidden show up.
		sceneListSetAdapter.notifyDataSetChanged();

	}
	

	private void settingView(){
		scenegrid_back = (ImageView) findViewById(R.id.scenegrid_back);
		scene_add = (ImageView) findViewById(R.id.scene_add);
		list = (SwipeMenuListView)findViewById(R.id.list);
		scenegrid_back.setOnClickListener(this);
		scene_add.setOnClickListener(this);
		// A tap on a header folds or unfolds that scene; a tap on a task row does nothing unless
		// it is the row after the last task.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
					long arg3) {
				if(sceneListSetAdapter.isSectionHeader(position)){
					int sceneListIndex = sceneListSetAdapter.getSectionForPosition(position);
					// getCloseSection holds the section numbers marked closed. If this one is
					// there, the loop finds where it is stored and removes that entry by its
					// position; otherwise it is added. Either way the redraw shows the new state.
					if(sceneListSetAdapter.getCloseSection().contains(sceneListIndex)){
						for(int i = 0; i < sceneListSetAdapter.getCloseSection().size(); i++){
							if(sceneListSetAdapter.getCloseSection().get(i)==sceneListIndex){
								sceneListSetAdapter.getCloseSection().remove(i);
								break;
							}
						}
					}else{
						sceneListSetAdapter.getCloseSection().add(sceneListIndex);
					}
					sceneListSetAdapter.notifyDataSetChanged();
				}else{
					int sceneListIndex = sceneListSetAdapter.getSectionForPosition(position);
					// With n tasks in the scene, the row whose in-section position equals n comes
					// after all of them. For example, when a scene has two tasks this is position
					// 2, and only that row starts the add-device flow.
					if(sceneListSetAdapter.getPositionInSectionForPosition(position) == DefDataInitNew.getInstance().getScenes().get(sceneListIndex).getSceneTasks().size()){
						//要去场景添加设备页面
						//如果设备为空进行提示
						toAddDev(sceneListIndex);
					}
				}
			}  
		});
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.scenegrid_back:
			this.finish();
			break;
		case R.id.scene_add:
			toAddScene();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens SceneAddActivity with the scene index under "index"; toAddScene opens the same screen
	 * without it.
	 */
	private void editScene(int index){
		Intent intent = new Intent(this, SceneAddActivity.class);
		intent.putExtra("index", index);
		this.startActivity(intent);
	}
	
	/**
	 * Opens SceneAddDevActivity on an existing task by passing both indices, while toAddDev opens
	 * it with only "index".
	 */
	private void editTask(int index,int taskIndex){
		Intent intent = new Intent(this, SceneAddDevActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("taskIndex", taskIndex);
		this.startActivity(intent);
	}
	
	/**
	 * The list position is captured when the menu item is tapped and turned into scene and task
	 * indices only once the user confirms. The cancel button has a null listener, so it just
	 * closes the dialog.
	 */
	private void delAlert(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(getString(R.string.提示)); 
		builder.setMessage(getString(R.string.TS_确定要删除吗)); 
		builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() { 
		    @Override 
		    public void onClick(DialogInterface dialog, int which) { 
		        dialog.dismiss(); 
		        if(sceneListSetAdapter.isSectionHeader(index)){
		        	int sceneListIndex = sceneListSetAdapter.getSectionForPosition(index);
		        	delScene(sceneListIndex ,index);
                }else{
                	int sceneListIndex = sceneListSetAdapter.getSectionForPosition(index);
        			int taskIndex = sceneListSetAdapter.getPositionInSectionForPosition(index);
                	delTask(sceneListIndex ,taskIndex, index);
                }
		    } 
		}); 
		builder.setNegativeButton(getString(R.string.取消), null); 
		builder.show();
	}
	
	private void delScene(final int index, final int position){
		final Scene scene = DefDataInitNew.getInstance().getScenes().get(index);
		// The same sequence number goes into the request body and into sendData. The progress HUD
		// stays up until one of the callbacks dismisses it.
		short num = SendDataController.getNumCache();
		byte[] body = Scene.delScene(num, GatewayCache.getInstance().getCurrentGateway(), scene.getId());//删除场景
		final KProgressHUD progressDialog = Util.showLater(SceneListActivity.this);
		final Activity self = this;
		NetProxy.sendData(body, num, new NetCallBack() {
			
			@Override
			public void success(Object sender, ReceiveDataController.ReceiveDataObj re) {
				progressDialog.dismiss();
				Util.showToast(self, getString(R.string.TS_操作成功));
				// The scene leaves the shared list only after the gateway reports success, and the
				// adapter is then told to redraw.
				DefDataInitNew.getInstance().getScenes().remove(index);
      		  	sceneListSetAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				if(errorCode == -404)
					Util.showToast(self, ErrorToast.errorToString(errorCode));
			}
		}, 10,GatewayCache.getInstance().getCurrentGateway());
		
	}
	
	private void delTask(final int index, final int position, final int listIndex){
		Scene scene = DefDataInitNew.getInstance().getScenes().get(index);
		SceneTask sceneTask = scene.getSceneTasks().get(position);
		byte[] body = null;
		short num = 0;
		num = SendDataController.getNumCache();
		// The request names the scene and the task by their ids, not by their list positions.
		body = SceneTask.delSceneTask(num, GatewayCache.getInstance().getCurrentGateway(), scene.getId(), sceneTask.getId());
		final KProgressHUD progressDialog = Util.showLater(SceneListActivity.this);
		final Activity self = this;
		NetProxy.sendData(body, num, new NetCallBack() {
			
			@Override
			public void success(Object sender, ReceiveDataController.ReceiveDataObj re) {
				progressDialog.dismiss();
				Util.showToast(self, getString(R.string.TS_操作成功));
				// position is the task's index within the scene, so on success the task is dropped
				// from that scene's task list.
				scene.getSceneTasks().remove(position);
				sceneListSetAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				// On failure nothing local changes, and the toast text comes from ErrorToast for
				// that code.
				Util.showToast(self, ErrorToast.errorToString(errorCode));
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
	}
	
	private void toAddDev(int index){
		// Adding a task needs at least one device from getRFDevByClassB0; with none, a toast is
		// shown and no screen opens.
		if(DefDataInitNew.getInstance().getRFDevByClassB0().size() == 0){
			Util.showToast(this, getString(R.string.TS_无设备));
		}else{
			Intent intent = new Intent(this, SceneAddDevActivity.class);
			intent.putExtra("index", index);
			this.startActivity(intent);
		}
	}

	
	private void toAddScene(){
		startActivity(new Intent(SceneListActivity.this, SceneAddActivity.class));
	}
	
}
