/*
 * Turns numeric result codes into localized messages read from the app's string resources through
 * the static MyApplication.context. Negative codes cover data get/send failures and timeouts and
 * gateway or phone network checks; the positive ranges cover operation, naming, username,
 * password, learning, device and scene results. A null or unlisted code yields the caller's
 * fallback text.
 */
package com.velvinix.config;

import com.velvinix.MyApplication;
import com.velvinix.R;

public class ErrorToast {
	/**
	 * Every case returns at once, so no case runs into the next except the grouped ones; code 141
	 * returns the data-error text, while code 999 matches nothing and reaches defaultMessage.
	 */
	public static String errorToString(Integer code, String defaultMessage) {
		// Checked first because switching on a null Integer would unbox it and throw
		// NullPointerException.
		if (code == null) return defaultMessage;
		switch (code.intValue()) {
			// Code -2 and code 91 both give the system-busy text.
			case -2: return MyApplication.context.getString(R.string.TS_系统忙);
			case -400:
				return MyApplication.context.getString(R.string.TS_获取数据失败);
			case -401:
				return MyApplication.context.getString(R.string.TS_获取数据超时);
			case -402:
				return MyApplication.context.getString(R.string.TS_发送数据失败);
			case -403:
				return MyApplication.context.getString(R.string.TS_发送数据超时);
			case -404://网关状态错误
				return MyApplication.context.getString(R.string.TS_请检查网关状态);
			case -405://网络错误
				return MyApplication.context.getString(R.string.TS_请检查手机网络);
			case 90: //操作失败
				return MyApplication.context.getString(R.string.TS_操作失败);
			case 91:
				return MyApplication.context.getString(R.string.TS_系统忙);
			case 101: //请输入名字
				return MyApplication.context.getString(R.string.TS_请输入名字);
			case 102: //名字不能超过n个字符
				// The 16 fills the resource's format placeholder, so the shown limit is fixed here
				// rather than read from any validation rule.
				return MyApplication.context.getString(R.string.TS_名字不能超过n个字符,16);
			case 103: //名字不能包含除外的特殊字符
				return MyApplication.context.getString(R.string.TS_名字不能包含除外的特殊字符);
			case 200: return MyApplication.context.getString(R.string.TS_用户名错误);
			// The limits 5 and 24 fill the format placeholders of the username messages.
			case 201: return MyApplication.context.getString(R.string.TS_用户名不能少于n个字符, 5);
			case 202: return MyApplication.context.getString(R.string.TS_用户名不能超过n个字符,24);
			case 203: return MyApplication.context.getString(R.string.TS_用户名中不能包含特殊字符);
			case 206: return MyApplication.context.getString(R.string.TS_密码错误);
			case 207://密码长度应在6到24个字符之间并且不能包含特殊字符
			case 208:
			case 209:
				// Codes 207, 208 and 209 all end here, with 6 and 24 filling the two placeholders
				// of one shared message.
				return MyApplication.context.getString(R.string.TS_密码的长度应在n至n个字符之间并且不能包含特殊字符, 6, 24);

			// Codes 120, 121 and 142 all return the same unrecognized-command text.
			case 120:
				return MyApplication.context.getString(R.string.TS_命令无法识别);
			case 121:
				return MyApplication.context.getString(R.string.TS_命令无法识别);
			case 122:
				return MyApplication.context.getString(R.string.TS_学习失败);
			case 123:
				return MyApplication.context.getString(R.string.TS_发射器学习失败);
			case 130://设备已存在
				return MyApplication.context.getString(R.string.TS_设备已存在);
			case 131://没有搜索到设备
				return MyApplication.context.getString(R.string.TS_没有搜索到设备);
			case 132://添加设备失败
				return MyApplication.context.getString(R.string.TS_添加设备失败);
			case 140://设备无应答
				return MyApplication.context.getString(R.string.TS_设备无应答);
			case 141://数据错误
				return MyApplication.context.getString(R.string.TS_数据错误);
			case 142://命令无法识别
				return MyApplication.context.getString(R.string.TS_命令无法识别);

			case 150://以下是情景错误码
				return MyApplication.context.getString(R.string.QJ_情景执行失败);
			case 154:
				return MyApplication.context.getString(R.string.TS_情景没有设备);
			case 156:
				return MyApplication.context.getString(R.string.TS_设备已存满情景);

			case 180://发射器没有学习不能添加任务
				return MyApplication.context.getString(R.string.TS_发射器没有学习不能添加任务);

		}
		// Reached for any non-null code without a case.
		return defaultMessage;
	}
	
	/**
	 * Uses the generic operation-failed text as the fallback, so a null or unlisted code yields
	 * that text.
	 */
	public static String errorToString(Integer code) {
		return errorToString(code, MyApplication.context.getString(R.string.TS_操作失败));
	}
}
