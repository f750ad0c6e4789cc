/*
 * Maps the nine scene type codes, 1 to 9, to a drawable and to an icon-font string from the app
 * resources, and lists those codes in order.
 */
package com.core.net.model;

import android.content.Context;

import com.velvinix.MyApplication;
import com.velvinix.R;

import java.util.ArrayList;
import java.util.List;

public class RFSceneUtil {

	
	/**
	 * 在家
	 */
	public static final int AT_HOME = 0x01;
	
	/**
	 * 外出
	 */
	public static final int OUT = 0x02;
	
	/**
	 * 就餐
	 */
	public static final int Dining = 0x03;
	
	/**
	 * 会客
	 */
	public static final int Meeting = 0x04;
	
	/**
	 * 娱乐
	 */
	public static final int Entertainment = 0x05;
	
	
	/**
	 * 阅读
	 */
	public static final int Reading = 0x06;
	
	/**
	 * 夜起
	 */
	public static final int Night = 0x07;
	
	/**
	 * 睡眠
	 */
	public static final int Sleeping = 0x08;
	
	/**
	 * 其他
	 */
	public static final int Other = 0x09;
	
	
	/**
	 * Ordered by type code, so entry i serves type i+1. Adding a type needs its constant, an entry
	 * at that position here, a line in getSceneTypeList and a case in getTypeIconFont.
	 */
	public static int[] scenePics = new int[]{
		R.drawable.icon_profilesbackhome,
		R.drawable.icon_profileslefthome,
		R.drawable.icon_profilesdining,
		R.drawable.icon_profilesparlor,
		R.drawable.icon_profilesrecreation,
		R.drawable.icon_profilesreading,
		R.drawable.icon_profilesurinate,
		R.drawable.icon_profilesleep,
		R.drawable.icon_profilesothert
	};
	
	/**
	 * Valid only for types 1 to 9: getScenePic(1) reads index 0, while 0 or 10 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getScenePic(int type){
		return scenePics[type-1];
	}
	/**
	 * Builds a new mutable list on each call, holding codes 1 to 9 in the same order as scenePics.
	 */
	public static List<Integer> getSceneTypeList(){
		List<Integer> sceneList = new ArrayList<Integer>();
		sceneList.add(AT_HOME);
		sceneList.add(OUT);
		sceneList.add(Dining);
		sceneList.add(Meeting);
		sceneList.add(Entertainment);
		sceneList.add(Reading);
		sceneList.add(Night);
		sceneList.add(Sleeping);
		sceneList.add(Other);
		
		return sceneList;
	}
	
	

	/**
	 * Reads strings through MyApplication.context, which must be set first. An unknown type
	 * matches no case and returns the empty string.
	 */
	public static String getTypeIconFont(int type) {
		String ift = "";
		switch (type) {
		case AT_HOME:
			ift = MyApplication.context.getString(R.string.homepageicn);
			break;
		case OUT:
			ift = MyApplication.context.getString(R.string.外出icn);
			break;
		case Dining:
			ift = MyApplication.context.getString(R.string.就餐icn);
			break;
		case Meeting:
			ift = MyApplication.context.getString(R.string.meetingicn);
			break;
		case Entertainment:
			ift = MyApplication.context.getString(R.string.跳舞常态icn);
			break;
		case Reading:
			ift = MyApplication.context.getString(R.string.读书1icn);
			break;
		case Night:
			ift = MyApplication.context.getString(R.string.夜灯icn);
			break;
		case Sleeping:
			ift = MyApplication.context.getString(R.string.睡眠2icn);
			break;
		case Other:
			ift = MyApplication.context.getString(R.string.其它icn);
			break;
		}
		return ift;
	}

	public static String getTypeName(int type) {
		Context context = MyApplication.context;
		return "";
	}
}
