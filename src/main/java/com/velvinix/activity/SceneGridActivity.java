/*
 * Shows the scenes as a grid, and tapping a cell runs that scene on the current gateway. Scene
 * data is loaded through DefDataInitNew.initData with type SCENE. The adapter is attached only in
 * the success callback, and an empty list prompts the user to add a scene. A run that succeeds
 * closes its progress indicator 1.5 s later through the handler, while a failure closes it at
 * once. The adapter reads the scene list live from DefDataInitNew, so the refresh in onResume
 * picks up changes made on other screens.
 */
package com.velvinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFSceneUtil;
import com.core.net.model.Scene;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.Util;

/**
 * 
 *	情景网格
 */
public class SceneGridActivity extends Activity implements View.OnClickListener{

	private GridView gridView;
	private ImageView scenegrid_back;
	private ImageView scene_edit;

	/**
	 * Stays null until initData succeeds, which is why onResume checks it before refreshing.
	 */
	private SceneGridAdapter sceneGridAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_grid_new);
		settingView();
		DefDataInitNew.getInstance().initData(new DefDataInitNew.DefDataInitCallBack() {
			@Override
			public void success() {
				init();
				if(DefDataInitNew.getInstance().getScenes().size()==0){
					alertAdd();
				}
			}
			
			@Override
			public void error() {
				
			}
		}, this,DefDataInitNew.DataType.SCENE);
	}
	
	/**
	 * 没有情景，提示添加
	 */
	private void alertAdd(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.提示));
		builder.setMessage(this.getString(R.string.TS_没有情景是否添加));
		builder.setPositiveButton(this.getString(R.string.确定),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					toAdd();
				}
			});
		builder.setNegativeButton(this.getString(R.string.取消), null);
		builder.show();
	}
	
	
	private void toAdd(){
		// At most 20 scenes can be added. A null list counts as having room.
		if(DefDataInitNew.getInstance().getScenes()==null||DefDataInitNew.getInstance().getScenes().size()<20){
			Intent intent = new Intent(this, SceneAddActivity.class);
			intent.putExtra("isGrid", true);
			startActivity(intent);
		}else{
			Util.showToast(this, this.getString(R.string.TS_最多添加n个情景,20));
		}
	}
	
	
	
	/**
	 * 界面初始化
	 */
	private void settingView(){
		scenegrid_back=(ImageView) this.findViewById(R.id.scenegrid_back);
		scene_edit=(ImageView) this.findViewById(R.id.scene_edit);
		gridView=(GridView) this.findViewById(R.id.gridView);
		
		scenegrid_back.setOnClickListener(this);
		scene_edit.setOnClickListener(this);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				control(position);//执行
			}
		});
	}
	
	/**
	 * 数据初始化
	 */
	private void init(){
		sceneGridAdapter=new SceneGridAdapter(this);
		gridView.setAdapter(sceneGridAdapter);
		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//刷新
		if(sceneGridAdapter!=null)sceneGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shared by control() and the handler. Non-null means a run is awaiting its delayed success
	 * message; the handler nulls it after use so the toast shows once.
	 */
	KProgressHUD progressDialog=null;
	/**
	 * 点击了某个情景
	 */
	private void control(int index){
		Scene scene=DefDataInitNew.getInstance().getScenes().get(index);
		short appseq=SendDataController.getNumCache();
		byte[] data=Scene.sceneCTRL(appseq, GatewayCache.getInstance().getCurrentGateway(), scene.getId());
		progressDialog=Util.showLater(this);
		final SceneGridActivity self=this;
		NetProxy.sendData(data, appseq, new NetCallBack() {
			@Override
			public void success(Object obj,ReceiveDataController.ReceiveDataObj rev) {
				// Delays the dismissal and success toast by 1500 ms instead of showing them
				// straight away.
				handler.sendEmptyMessageDelayed(0,1500);
				sceneGridAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void error(Integer val) {
				// A failure dismisses at once and clears the field, so a later handler message
				// does nothing.
				progressDialog.dismiss();
				progressDialog=null;
				Util.showToast(self, self.getString(R.string.QJ_情景执行失败));
			}
		},5,GatewayCache.getInstance().getCurrentGateway());
	}
	
	/**
	 * The message content is ignored; only the state of progressDialog decides the outcome.
	 */
	private Handler handler = new Handler() {
	
	    @Override
	    public void handleMessage(Message msg) {
	    	if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
				Util.showToast(SceneGridActivity.this, SceneGridActivity.this.getString(R.string.QJ_情景执行成功));
	    	}
	    }
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.scenegrid_back://返回
			finish();
			break;
			
		case R.id.scene_edit://编辑
			toEdit();
			break;
		
		}
	}
	
	private void toEdit(){
		startActivity(new Intent(SceneGridActivity.this, SceneListActivity.class));
	}
	
	
	
	/**
	 * Adapter
	 *
	 */
	private class SceneGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public SceneGridAdapter(Activity context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Counts straight from the shared scene list, so the grid follows adds and deletes
			// after notifyDataSetChanged.
			return DefDataInitNew.getInstance().getScenes().size();
		}
	
		@Override
		public Object getItem(int position) {
			// Unused by the click listener, which looks scenes up by position.
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled cell reuses its ViewHolder from the tag, so the views are looked up only
			// once per cell.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_scene, null);
				holder = new ViewHolder();
				holder.name_textView = (TextView) convertView.findViewById(R.id.name_textView);
				holder.pic_iconFont = (FontTextView) convertView.findViewById(R.id.pic_iconFont);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Scene scene=DefDataInitNew.getInstance().getScenes().get(position);
			// The icon is a font glyph chosen from the scene type and set as text on a
			// FontTextView.
			holder.pic_iconFont.setText(RFSceneUtil.getTypeIconFont(scene.getType()));
			holder.name_textView.setText(scene.getName());
			return convertView;
		}
		
		public final class ViewHolder {
			public FontTextView pic_iconFont;
			public TextView name_textView;
		}
		
	}
	
	
}
