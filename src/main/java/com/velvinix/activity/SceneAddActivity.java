/*
 * Creates a new scene or renames and retypes an existing one on the current gateway. An "index"
 * extra switches the screen into edit mode by loading that scene from the DefDataInitNew list;
 * otherwise scene stays null and the confirm button adds. Both paths check the name, build a
 * command frame through Scene using a number from SendDataController, and send it with
 * NetProxy.sendData to the current gateway. Only on success is local state changed: a new scene
 * parsed from the reply is appended to the list, or the edited scene's fields are set, and the
 * screen then finishes.
 */
package com.velvinix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.velvinix.adapter.SceneGridViewAdapter;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

/**
 * 功能描述：增加情景
 */
public class SceneAddActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView scenegrid_back, scenegrid_modok;
	private EditText scenename_edit;
	private GridView gridView;
	private TextView pageTitle;

	private SceneGridViewAdapter sceneGridViewAdapter;

	private Scene scene;

	/**
	 * -1 means add mode; any value of 0 or more is a position in the shared scene list.
	 */
	private int updateIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_add_new);
		settingView();

		sceneGridViewAdapter = new SceneGridViewAdapter(this);
		gridView.setAdapter(sceneGridViewAdapter);
		gridView.setOnItemClickListener(this);

		updateIndex = getIntent().getIntExtra("index", -1);

		if (updateIndex >= 0) {
			pageTitle.setText(getString(R.string.QJSZ_情景));
			scene = DefDataInitNew.getInstance().getScenes().get(updateIndex);
		}

		// Only edit mode has a scene here. Prefilling the name and passing the type lets the grid
		// show the current choice.
		if (scene != null) {
			scenename_edit.setText(scene.getName());
			sceneGridViewAdapter.setSelectedType(scene.getType());
		}

		// The list data is set after the selected type, so this single notify draws the grid with
		// the selection already applied.
		sceneGridViewAdapter.setListData(RFSceneUtil.getSceneTypeList());
		sceneGridViewAdapter.notifyDataSetChanged();

		
	}

	private void settingView() {
		scenegrid_back = (ImageView) findViewById(R.id.scenegrid_back);
		scenegrid_modok = (ImageView) findViewById(R.id.scenegrid_modok);
		scenename_edit = (EditText) findViewById(R.id.scenename_edit);
		gridView = (GridView) findViewById(R.id.gridView);
		pageTitle = (TextView) findViewById(R.id.pageTitle);

		scenegrid_back.setOnClickListener(this);
		scenegrid_modok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scenegrid_back:
			finish();
			break;
		case R.id.scenegrid_modok:
			// Whether scene is null is the only thing that decides between adding and updating.
			if (scene == null) {
				addScene();
			} else {
				updateScene();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection lives in the adapter, and getSelectedType reads it when the confirm button
		// is pressed.
		sceneGridViewAdapter.selectedByPosition(position);
		sceneGridViewAdapter.notifyDataSetChanged();
	}

	private void addScene() {
		String name = scenename_edit.getText().toString();

		// The name is not trimmed, so a name made only of spaces is not empty and passes this
		// check.
		if (name == null || "".equals(name)) {
			Util.showToast(this, getString(R.string.QJSZ_请输入情景名字));
			return;
		}
		
		// The limit is on UTF-8 bytes, not characters. For example, six characters of three bytes
		// each make 18 bytes and are rejected, while 16 ASCII characters pass.
		if (DataUtil.stringToByteUTF8(name).length > 16) {
			Util.showDialog(this, getString(R.string.TS_情景名称不能超过n个字符, 16));
			return;
		}

		Scene scene = new Scene();
		scene.setName(name);
		scene.setType(sceneGridViewAdapter.getSelectedType());
		
		// The same number goes into the frame and into sendData, so both refer to one request.
		short num = SendDataController.getNumCache();
		byte[] d = Scene.addScene(num, GatewayCache.getInstance().getCurrentGateway(), scene);

		final KProgressHUD progressDialog = Util.showLater(this);
		final SceneAddActivity self = this;
		NetProxy.sendData(d, num, new NetCallBack() {
			
			@Override
			public void success(Object result, ReceiveDataController.ReceiveDataObj dataObj) {
				progressDialog.dismiss();
				// The scene added to the list is the one parsed from the reply data, not the
				// locally built object above.
				Scene scene = Scene.getScene(dataObj.data);
				DefDataInitNew.getInstance().getScenes().add(scene); // 添加到本地的list中
				finish();

				// When the caller set "isGrid", the scene list opens after this screen closes.
				if (getIntent().getBooleanExtra("isGrid", false))
					toEdit();
			}
			
			@Override
			public void error(Integer code) {
				progressDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(code));
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
		
	}

	/**
	 * 如果是添加情景，请转跳到下一页，设置情景
	 */
	private void toEdit() {
		Intent intent = new Intent(this, SceneListActivity.class);
		startActivity(intent);
	}

	/**
	 * The local scene is changed only in the success callback, so a failed send leaves it
	 * untouched.
	 */
	private void updateScene() {

		String name = scenename_edit.getText().toString();

		if (name == null || "".equals(name)) {
			Util.showToast(this, getString(R.string.QJSZ_请输入情景名字));
			return;
		}

		if (DataUtil.stringToByteUTF8(name).length > 16) {
			Util.showDialog(this, getString(R.string.TS_情景名称不能超过n个字符, 16));
			return;
		}
		
		short num = SendDataController.getNumCache();
		byte[] d = Scene.editScene(num, GatewayCache.getInstance().getCurrentGateway(), scene
				.getId(), name, sceneGridViewAdapter.getSelectedType());

		final KProgressHUD progressDialog = Util.showLater(this);
		final SceneAddActivity self = this;
		NetProxy.sendData(d, num, new NetCallBack() {
			
			@Override
			public void success(Object result, ReceiveDataController.ReceiveDataObj dataObj) {
				progressDialog.dismiss();
				// scene is the object taken from the shared list in onCreate, so these setters
				// change that object rather than adding a new entry.
				scene.setName(name);
				scene.setType(sceneGridViewAdapter.getSelectedType());
				finish();
			}
			
			@Override
			public void error(Integer code) {
				progressDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(code));
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
		

	}

}
