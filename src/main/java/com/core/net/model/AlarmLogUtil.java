/*
 * Maps an alarm log event code to a localized label, reading each string through the static
 * MyApplication.context, so that context must be set before this is called.
 */
package com.core.net.model;

import com.velvinix.MyApplication;
import com.velvinix.R;

public class AlarmLogUtil {
	
	/**
	 * Each code is matched as its own case below; the values are not contiguous, and declaring FC
	 * and ZD out of numeric order has no effect.
	 */
	public static final int MCOPEN=0x100;    	//门磁开
	public static final int MCCLOSE=0x101;        //门磁关
	public static final int FC=0x103;			//破拆	
	public static final int ZD=0x102;	    //振动
	public static final int PIRYXH=0x104;         //PIR ON
	public static final int PIRWXH=0x105;          //PIR OFF
	public static final int SOS=0x106;              //SOS
	public static final int BJ=0x107;       //报警
	public static final int SJ=0x108;       //水浸
	public static final int XTCQ=2;       //系统重启  
	public static final int BF = 4096;        //布防
    public static final int CF = 4097;          //撤防

	public static String getLogtypeToString(int logType){
		// Any code without a case, including SOS and any unknown value, keeps this default alarm
		// label.
		String text = MyApplication.context.getString(R.string.RZ_报警);

		// BJ and the default both produce the same alarm text.
		switch (logType) {
			case MCOPEN:
				text = MyApplication.context.getString(R.string.RZ_门磁ON);;
				break;
			case MCCLOSE:
				text = MyApplication.context.getString(R.string.RZ_门磁OFF);;
				break;
			case ZD:
				text = MyApplication.context.getString(R.string.RZ_振动);;
				break;
			case FC:
				text = MyApplication.context.getString(R.string.RZ_破拆);;
				break;
			case PIRYXH:
				text = MyApplication.context.getString(R.string.RZ_PIROn);;
				break;
			case PIRWXH:
				text = MyApplication.context.getString(R.string.RZ_PIROff);;
				break;
			case BJ:
				text = MyApplication.context.getString(R.string.RZ_报警);;
				break;
			case SJ:
				text = MyApplication.context.getString(R.string.RZ_水浸);;
				break;
			case XTCQ:
				text = MyApplication.context.getString(R.string.RZ_系统重启);;
				break;
			case BF:
				text = MyApplication.context.getString(R.string.RZ_布防);;
				break;
			case CF:
				text = MyApplication.context.getString(R.string.RZ_撤防);;
				break;
			default:
				break;
		}
		return text;
	}
}
