/*
 * Result contract for a network request: the parsed object plus the raw reply, or an error code.
 */
package com.core.net;

import com.core.net.core.ReceiveDataController;

public interface NetCallBack {

	public void success(Object obj, ReceiveDataController.ReceiveDataObj originObj);

	public void error(Integer errorCode);
}
