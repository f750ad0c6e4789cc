/*
 * Loads the scene list or the RF device list of the current gateway and keeps the result for the
 * rest of the app, mostly through the shared instance from getInstance. initData sends one request
 * through NetProxy while a progress HUD shows, and the reply lands in the scenes or devs field. A
 * device list is also stored on the gateway cache, so the next DEV request returns at once without
 * the network. A failure shows a toast for negative codes, then a retry dialog that calls initData
 * again. The lookup methods read only devs and return nothing useful until a device fetch or the
 * gateway cache has filled it.
 */
package com.velvinix.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.Scene;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DefDataInitNew {
	private  int  review = 0;
	private  List<Scene>  scenes = null;
	private  List<RFDev>  devs= null;
	/**
	 * Hold the last results of getRFDevByClassB0 to B3. They are set to null whenever a new device
	 * list arrives, because they were built from the old one.
	 */
	private  List<RFDev>  rfDevs0;
	private  List<RFDev>  rfDevs1;
	private  List<RFDev>  rfDevs2;
	private  List<RFDev>  rfDevs3;

	public DefDataInitNew() {
	}

	private  static  class LazyHolder {    
		private static final DefDataInitNew INSTANCE = new DefDataInitNew();    
	}

	public  List<Scene> getScenes() {
		return scenes;
	}

	/**
	 * The JVM initializes LazyHolder once, on the first call here, so the instance is created
	 * lazily and only once.
	 */
	public static final  DefDataInitNew getInstance() {
		return LazyHolder.INSTANCE; 
	}


	public  void  initData(final DefDataInitCallBack  defDataInitCallBack,final Activity activity ,final  DataType  dataType) {

		byte[]  sendBytes  = null;
		short  numCache = 0;
		if (dataType==DataType.SCENE) {
			// Clearing first means getScenes returns null until the reply arrives.
			scenes= null;
			// The same number goes into the request bytes and into NetProxy.sendData.
			numCache = SendDataController.getNumCache();
			sendBytes= Scene.getSceneList(numCache, GatewayCache.getInstance().getCurrentGateway());
		}else if (dataType == DataType.DEV) {
			devs = null;
			// Devices already cached on the gateway: no request needed
			if (GatewayCache.getInstance().getCurrentGateway().getRfDevs()!=null) {
				devs = GatewayCache.getInstance().getCurrentGateway().getRfDevs();
				defDataInitCallBack.success();
				return;
			}
			numCache = SendDataController.getNumCache();
			sendBytes= RFDev.searchRFList(numCache, GatewayCache.getInstance().getCurrentGateway());
		}


		// The HUD is dismissed in both the success and the error callback.
		final  KProgressHUD  progressDialog = Util.showLater(activity, activity.getString(R.string.TS_请稍后));
		NetProxy.sendData( sendBytes, numCache, new NetCallBack() {

			@Override
			public void success(Object obj, ReceiveDataController.ReceiveDataObj receiveDataObj) {
				progressDialog.dismiss();
				if (dataType==DataType.SCENE) {
					scenes =   (List<Scene>)obj;
				}
				else  if (dataType == DataType.DEV) {
					devs =  (List<RFDev>)obj;
					// Storing the list on the gateway lets the next DEV call take the early return
					// above.
					GatewayCache.getInstance().getCurrentGateway().setRfDevs(devs);
					rfDevs0 = null;
					rfDevs1 = null;
					rfDevs2 = null;
					rfDevs3 = null;
				}

				if (defDataInitCallBack!=null) {

					defDataInitCallBack.success();
				}

			}

			@Override
			public void error(Integer obj) {
				progressDialog.dismiss();

				// Only negative codes get a toast. The retry dialog below appears for every error
				// code.
				if (obj < 0) {
					Util.showToast(activity,  ErrorToast.errorToString(obj));
				}

				defDataInitCallBack.error();

				initErrorAlert(defDataInitCallBack, activity,   dataType);
			}
		},10,GatewayCache.getInstance().getCurrentGateway());
	}

	private void  initErrorAlert(final DefDataInitCallBack  defDataInitCallBack, final Activity activity, final DataType  dataType) {
		AlertDialog.Builder alertD = new AlertDialog.Builder(activity);
		alertD.setTitle(activity.getString(R.string.提示));
		alertD.setMessage(activity.getString(R.string.TS_获取数据失败));
		alertD.setPositiveButton(activity.getString(R.string.TS_重试), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A retry reuses the same callback, activity and type. Each new failure opens
				// another dialog.
				initData( defDataInitCallBack,activity,  dataType);
			}
		});
		// With a null listener, Cancel only closes the dialog and nothing more is fetched.
		alertD.setNegativeButton(activity.getString(R.string.取消), null);
		alertD.show();

	}

	/**
	 * Returns null when no device matches, also before the first device fetch or while one is
	 * pending. The id is compared with DataUtil.toShort4 of the device id.
	 */
	public  RFDev getRFDevById(int id) {
		RFDev  dev = null;
		if (devs==null) {
			return  dev;
		}
		for (RFDev rfDev : devs) {
			if (id== DataUtil.toShort4(rfDev.getId())) {
				dev = rfDev;
				break;
			}
		}
		return  dev;
	}


	/**
	 * When devs is null, it adopts the gateway's list. If the gateway has none, an empty ArrayList
	 * is stored there first, so the result comes from the gateway rather than being null.
	 */
	public  List<RFDev>  getRFDevByClassAll() {
		if (devs==null) {
			if (GatewayCache.getInstance().getCurrentGateway().getRfDevs()==null) {
				GatewayCache.getInstance().getCurrentGateway().setRfDevs(new ArrayList<RFDev>());
				devs = GatewayCache.getInstance().getCurrentGateway().getRfDevs();
			}else {
				devs = GatewayCache.getInstance().getCurrentGateway().getRfDevs();
			}
			return  devs;
		}else {
			return  devs;
		}
	}

	/**
	 * B0 to B3 select bits 0 to 3 of each device's class. Each call rebuilds the list from devs.
	 */
	public  List<RFDev> getRFDevByClassB0() {
		rfDevs0=   getRFDevByClass(0);
		return  rfDevs0;
	}

	public  List<RFDev> getRFDevByClassB1() {
		rfDevs1=   getRFDevByClass(1);
		return     rfDevs1;
	}

	public  List<RFDev>   getRFDevByClassB2() {
		rfDevs2=    getRFDevByClass(2);
		return  rfDevs2;
	}

	public  List<RFDev> getRFDevByClassB3() {
		rfDevs3=  getRFDevByClass(3);
		return  rfDevs3;
	}


	// Devices whose class has bit i set
	private   List<RFDev> getRFDevByClass(int  i) {
		List<RFDev> rfDevs =  new   ArrayList<RFDev>();
		if (devs==null) {
			return  rfDevs;
		}
		for (RFDev rfDev : devs) {
			// Per the bit test, a device with class 5 (binary 101) appears in both the B0 and the
			// B2 lists.
			if (DataUtil.getBit(rfDev.getDevClass(), i)) {
				rfDevs.add(rfDev);
			}
		}
		return  rfDevs;
	}



	public enum  DataType{
		SCENE,TIME_TASK,LINK_TASK,DEV;
	}

	/**
	 * success follows a stored reply or a cache hit. error is called before the retry dialog
	 * opens.
	 */
	public static  interface   DefDataInitCallBack{
		void  success();
		void  error();
	}
}
