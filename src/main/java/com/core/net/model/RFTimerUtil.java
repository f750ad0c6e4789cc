/*
 * Provides the timer repeat kinds with their localized labels, and reads an 8-byte timer value for
 * display and validation. getTimer reads bytes 4 to 7 as one number and formats it as UTC time,
 * while the HM methods read only bytes 6 and 7 as hour and minute. Input of any other length gives
 * an empty string or false.
 */
package com.core.net.model;

import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.util.DataUtil;
import com.velvinix.util.TimerUtil;

import java.util.Map;

public class RFTimerUtil {
	
	public final static int EVERYDAY = 1;
	public final static int EVERY_WEEK = 2;
	public final static int ONCE = 3;
	
	
	public static int[] getTimetypes(){
		return new int[]{EVERYDAY,EVERY_WEEK,ONCE};
	}
	
	/**
	 * Subset without EVERY_WEEK. Its order matches getTimetypeStrings1, so index i of one labels
	 * index i of the other.
	 */
	public static int[] getTimetypes1(){
		return new int[]{EVERYDAY,ONCE};
	}
	
	public static String[] getTimetypeStrings1(){
		return new String[]{
				MyApplication.context.getString(R.string.RFDSRW_每天),
				MyApplication.context.getString(R.string.RFDSRW_一次)
				};
	}
	
	/**
	 * An unknown kind matches no case and returns the empty string.
	 */
	public static String getTimeType(int timeType){
		String str = "";
		switch (timeType) {
		case EVERYDAY:
			str = MyApplication.context.getString(R.string.RFDSRW_每天);
			break;
		case EVERY_WEEK:
			str = MyApplication.context.getString(R.string.RFDSRW_每周);
			break;
		case ONCE:
			str = MyApplication.context.getString(R.string.RFDSRW_一次);
			break;
		}
		return str;
	}
	
	/**
	 * Unlike the HM methods, this has no null check, so null throws NullPointerException.
	 */
	public static String getTimer(byte[] timer){
		if(timer.length != 8) return "";
		int startTime = DataUtil.toShort4(new byte[]{timer[4],timer[5],timer[6],timer[7]});
		return TimerUtil.getUTCTimeToFormatString(startTime);
	}
	
	
	/**
	 * Converts the stored hour and minute through TimerUtil.getLocalTime, then pads each to two
	 * digits. The map must contain all three keys read here, because unboxing a missing value
	 * throws NullPointerException.
	 */
	public static String getTimerHMLocal(byte[] timer){
		if(timer == null || timer.length != 8)return "";
		byte[] time = new byte[]{timer[6],timer[7]};
		int hour = DataUtil.toShort1(time[0]);
		int minute = DataUtil.toShort1(time[1]);
		Map<String, Integer> map = TimerUtil.getLocalTime(hour, minute);
		int hourtarge = map.get("targetHour");
		int minutetarge = map.get("targetMinute");
		int distance = map.get("distance");
		return (hourtarge < 10 ? "0"+hourtarge : hourtarge)+":"+(minutetarge < 10 ? "0"+minutetarge : minutetarge);
	}
	
	/**
	 * Pads single digits only: hour 7 and minute 5 give "07:05", while 12 and 30 give "12:30".
	 */
	public static String getTimerHM(byte[] timer){
		if(timer == null || timer.length != 8)return "";
		byte[] time = new byte[]{timer[6],timer[7]};
		int hour = DataUtil.toShort1(time[0]);
		int minute = DataUtil.toShort1(time[1]);
		return (hour < 10 ? "0"+hour : hour)+":"+(minute < 10 ? "0"+minute : minute);
	}
	
	
	/**
	 * Daily and weekly timers count as set when the hour or minute byte is nonzero, so 00:00 reads
	 * as not selected. Once also accepts a nonzero byte 4 or 5. Any other kind returns false.
	 */
	public static boolean checkTimeSelected(byte[] timer,int timeType){
		if(timer == null || timer.length != 8) return false;
		if(timeType == EVERYDAY || timeType == EVERY_WEEK){
			return timer[6] != 0 || timer[7] != 0;
		}else if(timeType == ONCE){
			return timer[4] != 0 || timer[5] != 0 || timer[6] != 0 || timer[7] != 0;
		}
		
		return false;
	}
	

}
