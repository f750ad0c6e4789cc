/*
 * Maps numeric device-type and command codes to what the UI needs: localized labels, icon-font
 * strings, the command set for each type, and the pairing activity class. getCmdsByType picks a
 * type's command codes, and getCmdsToStringsByType turns them into labels through getCMDString,
 * which expands MD_LED into one label per dimming level. getDevTypes narrows the offered types by
 * the type of the current gateway in GatewayCache. Each string is read from resources through
 * MyApplication.context, so the application context must be set before any label or icon method is
 * called.
 */
package com.core.net.model;

import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.a433.AddDev433CallPliceActivity;
import com.velvinix.a433.AddDev433CurtainActivity;
import com.velvinix.a433.AddDev433DimmerActivity;
import com.velvinix.a433.AddDev433DoormagActivity;
import com.velvinix.a433.AddDev433PyroelectricActivity;
import com.velvinix.a433.AddDev433SwitchActivity;
import com.velvinix.a433.AddDev433ThermostatActivity;
import com.velvinix.a433.AddDev433TransActivity;
import com.velvinix.a433.AddDev433VibrationActivity;
import com.velvinix.a433.AddDev433WaterInducActivity;

import java.util.ArrayList;
import java.util.List;

public class RFDevUtil {
	/**
	 * Command codes overlap: MD_ON, MD_UP and MD_HIGH are all 1, and MD_OFF, MD_STOP, MD_DOWN and
	 * MD_LOW are all 2, so a code has meaning only together with a device type.
	 */
	public static final int MD_ON = 1;
	public static final int MD_OFF = 2;
	
	public static final int MD_UP = 1;
	public static final int MD_STOP = 2;
	public static final int MD_DOWN = 2;
	
	public static final int MD_HIGH = 1;
	public static final int MD_LOW = 2;
	
	public static final int MD_LED = 0x10;
	
	/**
	 * Levels paired with MD_LED; MD_PARMS_LED lists all eight in ascending order, and
	 * getCmdsToStringsByType turns MD_LED into one label per level.
	 */
	public static final int MD_LV1 = 0x01;
	public static final int MD_LV2 = 0x02;
	public static final int MD_LV3 = 0x03;
	public static final int MD_LV4 = 0x04;
	public static final int MD_LV5 = 0x05;
	public static final int MD_LV6 = 0x06;
	public static final int MD_LV7 = 0x07;
	public static final int MD_LV8 = 0x08;
	
	/**
	 * Actuator type codes; getDevTypes offers Switch through LEDBulbDim on every gateway.
	 */
	public static final int Switch = 0x01;
	public static final int Dimmer = 0x02;
	public static final int Curtain = 0x03;
	public static final int Temp = 0x04;
	public static final int LEDBulb = 0x09;
	public static final int LEDBulbDim = 0x0A;
	public static final int LEDBulbRGB = 0x0B;
	
	/**
	 * Sensor and alarm type codes, which getDevTypes offers only when there is no current gateway
	 * or its type is not 3.
	 */
	public static final int SOS = 0x81;
	public static final int CallPlice = 0x20;
	public static final int Doormag = 0x84;
	public static final int Pyroelectric = 0x85;
	public static final int WaterInduc = 0x86;
	public static final int Vibration = 0x87;
	
	public static final int[] MD_PARMS_LED = new int[]{MD_LV1, MD_LV2, MD_LV3, 
		MD_LV4, MD_LV5, MD_LV6, MD_LV7, MD_LV8};
	
	/**
	 * Returns "" when devType is null or when no branch matches the cmd and type. params is read
	 * only for MD_LED.
	 */
	public static String getCMDString(int cmd, int params, Integer devType){
		String CMD = "";
		if(devType == null){
			return CMD;
		}
		int type = devType;
		// Because codes overlap, the type chooses the label: cmd 1 on Temp gives R.string.CMD_高温,
		// on Curtain R.string.CMD_上升, and on a Switch R.string.CMD_打开.
		if(type == Temp){
			if(cmd == MD_HIGH){
				CMD = MyApplication.context.getString(R.string.CMD_高温);
			}
			
			if(cmd == MD_LOW){
				CMD = MyApplication.context.getString(R.string.CMD_低温);
			}
		}else if(type == Curtain){
			if(cmd == MD_UP){
				CMD = MyApplication.context.getString(R.string.CMD_上升);
			}
			
			if(cmd == MD_DOWN){
				CMD = MyApplication.context.getString(R.string.CMD_下降);
			}
		}else if(type == LEDBulbDim){
			switch (cmd) {
			case MD_LOW:
				CMD = MyApplication.context.getString(R.string.CMD_关闭);
				break;
			case MD_HIGH:
				CMD = MyApplication.context.getString(R.string.CMD_打开);
				break;
			// For MD_LED the label depends on params; a level outside 1 to 8 gives "".
			case MD_LED:
				switch (params) {
				case MD_LV1:
					CMD = MyApplication.context.getString(R.string.CMD_LV1);
					break;
				case MD_LV2:
					CMD = MyApplication.context.getString(R.string.CMD_LV2);
					break;
				case MD_LV3:
					CMD = MyApplication.context.getString(R.string.CMD_LV3);
					break;
				case MD_LV4:
					CMD = MyApplication.context.getString(R.string.CMD_LV4);
					break;
				case MD_LV5:
					CMD = MyApplication.context.getString(R.string.CMD_LV5);
					break;
				case MD_LV6:
					CMD = MyApplication.context.getString(R.string.CMD_LV6);
					break;
				case MD_LV7:
					CMD = MyApplication.context.getString(R.string.CMD_LV7);
					break;
				case MD_LV8:
					CMD = MyApplication.context.getString(R.string.CMD_LV8);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}else{
			if(cmd == MD_OFF){
				CMD = MyApplication.context.getString(R.string.CMD_关闭);
			}
			
			if(cmd == MD_ON){
				CMD = MyApplication.context.getString(R.string.CMD_打开);
			}
		}
		
		return CMD;
	}
	
	
	/**
	 * Gateway type 3 gets only the six actuator types; any other gateway, or no current gateway at
	 * all, also gets the six sensor and alarm types. A new array is built on each call, so callers
	 * may change it.
	 */
	public static int[] getDevTypes(){
		if(GatewayCache.getInstance().getCurrentGateway() != null
				&& GatewayCache.getInstance().getCurrentGateway().getType() == 3){
			return new int[]{Switch, Dimmer, Curtain, Temp,
					LEDBulb, LEDBulbDim};
		}else{
			return new int[]{Switch, Dimmer, Curtain, Temp,
					LEDBulb, LEDBulbDim, CallPlice, SOS, Doormag, Pyroelectric, WaterInduc, Vibration};
		}
		
	}
	
	/**
	 * A type without a case, such as LEDBulbRGB, returns the initial res unchanged, so a caller
	 * cannot tell an unknown type from a blank label.
	 */
	public static String devTypeToString(int type){
		String res = "";
		switch (type) {
		case Switch:
			res = MyApplication.context.getString(R.string.DEV_开关);
			break;
		case Dimmer:
			res = MyApplication.context.getString(R.string.DEV_调光控制器);
			break;
		case Curtain:
			res = MyApplication.context.getString(R.string.DEV_窗帘控制器);
			break;
		case Temp:
			res = MyApplication.context.getString(R.string.DEV_恒温器);
			break;
		case LEDBulb:
			res = MyApplication.context.getString(R.string.DEV_LED灯);
			break;
		case LEDBulbDim:
			res = MyApplication.context.getString(R.string.DEV_调光LED灯);
			break;
		case CallPlice:
			res = MyApplication.context.getString(R.string.DEV_声光报警器);
			break;
		case Doormag:
			res = MyApplication.context.getString(R.string.DEV_门磁发射器);
			break;
		case Pyroelectric:
			res = MyApplication.context.getString(R.string.DEV_PIR发射器);
			break;
		case WaterInduc:
			res = MyApplication.context.getString(R.string.DEV_水浸发射器);
			break;
		case Vibration:
			res = MyApplication.context.getString(R.string.DEV_震动发射器);
			break;
		case SOS:
			res = MyApplication.context.getString(R.string.DEV_多功能发射器);
			break;

		default:
			break;
		}
		return res;
	}
	
	/**
	 * Null and any type without a case fall back to R.string.继电器icn, the same icon as Switch;
	 * LEDBulb and LEDBulbDim share one icon.
	 */
	public static String devTypeToIconFont(Integer type){
		String c = MyApplication.context.getString(R.string.继电器icn);
		if(type == null){
			return c;
		}
		switch (type) {
		case Switch:
			c = MyApplication.context.getString(R.string.继电器icn);
			break;
		case Dimmer:
			c = MyApplication.context.getString(R.string.lightbulbicn);
			break;
		case Curtain:
			c = MyApplication.context.getString(R.string.窗帘icn);
			break;
		case Temp:
			c = MyApplication.context.getString(R.string.恒温器icn);
			break;
		case LEDBulb:
			c = MyApplication.context.getString(R.string.调光控制器icn);
			break;
		case LEDBulbDim:
			c = MyApplication.context.getString(R.string.调光控制器icn);
			break;
		case CallPlice:
			c = MyApplication.context.getString(R.string.声光报警icn);
			break;
		case Doormag:
			c = MyApplication.context.getString(R.string.门磁警报器icn);
			break;
		case Pyroelectric:
			c = MyApplication.context.getString(R.string.红外报警icn);
			break;
		case WaterInduc:
			c = MyApplication.context.getString(R.string.水浸警报icn);
			break;
		case Vibration:
			c = MyApplication.context.getString(R.string.shakeaiconicn);
			break;
		case SOS:
			c = MyApplication.context.getString(R.string.遥控器1icn);
			break;
		default:
			break;
		}
		return c;
	}
	
	
	/**
	 * Any type not named here, including every sensor code, falls back to MD_ON and MD_OFF.
	 * Curtain's {MD_UP, MD_DOWN} is {1, 2}, the same values as on/off.
	 */
	public static int[] getCmdsByType(int type){
		if(type == RFDevUtil.LEDBulb){
			return new int[]{MD_ON, MD_OFF};
		}else if(type == RFDevUtil.LEDBulbDim){
			return new int[]{MD_ON, MD_OFF, MD_LED};
		}else if(type == RFDevUtil.Dimmer){
			return new int[]{MD_ON, MD_OFF};
		}else if(type == RFDevUtil.Curtain){
			return new int[]{MD_UP, MD_DOWN};
		}else if(type == RFDevUtil.Temp){
			return new int[]{MD_HIGH, MD_LOW};
		}else{
			return new int[]{MD_ON, MD_OFF};
		}
		
	}
	
	/**
	 * The result holds one label per plain code plus eight for each MD_LED, in input order. For
	 * LEDBulbDim, {1, 2, 0x10} gives 2 + 8 = 10 labels: open, close, then levels 1 to 8.
	 */
	public static String[] getCmdsToStringsByType(int devType, int[] cmds){
		List<String> list = new ArrayList<>();
		// devType is boxed to a non-null Integer here, so getCMDString's null check never triggers
		// on this path.
		for (int i : cmds) {
			if(i == MD_LED){
				for (int j : MD_PARMS_LED) {
					list.add(RFDevUtil.getCMDString(i, j, devType));
				}
			}else{
				list.add(RFDevUtil.getCMDString(i, 0, devType));
			}
		}
		String[] arr = new String[list.size()];
		int i = 0;
		for (String string : list) {
			arr[i] = string;
			i++;
		}
		return arr;
	}
	
	
	/**
	 * LEDBulb, LEDBulbDim, LEDBulbRGB and any other unlisted code fall through to the Switch
	 * pairing activity.
	 */
	public static Class<?> getPairActivity(int type){
		switch (type) {
		case RFDevUtil.Switch:
			return AddDev433SwitchActivity.class;
		case RFDevUtil.Dimmer:
			return AddDev433DimmerActivity.class;
		case RFDevUtil.Curtain:
			return AddDev433CurtainActivity.class;
		case RFDevUtil.Temp:
			return AddDev433ThermostatActivity.class;
		case RFDevUtil.Vibration:
			return AddDev433VibrationActivity.class;
		case RFDevUtil.Doormag:
			return AddDev433DoormagActivity.class;
		case RFDevUtil.Pyroelectric:
			return AddDev433PyroelectricActivity.class;
		case RFDevUtil.WaterInduc:
			return AddDev433WaterInducActivity.class;
		case RFDevUtil.SOS:
			return AddDev433TransActivity.class;
		case RFDevUtil.CallPlice:
			return AddDev433CallPliceActivity.class;
			
		}
		return AddDev433SwitchActivity.class;
	}
	
}
