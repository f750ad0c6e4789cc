/*
 * Maps the HTTP codes 300, 301, 302 and 304 to localized messages and returns the fallback for
 * null or any other code, 303 included; the one-argument form uses the operation-failed text as
 * that fallback.
 */
package com.velvinix.config;

import com.velvinix.MyApplication;
import com.velvinix.R;

public class HttpErrorToast {
	public static String errorToString(Integer code, String defaultMessage) {
		// Checked first because switching on a null Integer would throw NullPointerException.
		if (code == null) return defaultMessage;
		switch (code.intValue()) {
			case 300:
			case 301:
				return MyApplication.context.getString(R.string.TS_操作失败);
			case 302:
				return MyApplication.context.getString(R.string.TS_密码错误);
			case 304:
				return MyApplication.context.getString(R.string.TS_用户名或密码错误);
		}
		return defaultMessage;
	}
	
	public static String errorToString(Integer code) {
		return errorToString(code, MyApplication.context.getString(R.string.TS_操作失败));
	}
}
