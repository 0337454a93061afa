/*
 * Abstract factory for the messaging and phone services, reached through a single shared instance.
 * Subclasses supply the messager, the phone and their init, reconnect and uninit steps.
 */
package com.pelvano.libs.im;

import android.content.Context;

import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.business.models.ClassUserInfo;

public abstract class BaseIMFactory {

	private static BaseIMFactory instance;

	/**
	 * The first call creates a YimiFactory, and every later call returns that same object.
	 */
	public static BaseIMFactory getInstance() {
		if (instance == null) {
			instance = new YimiFactory();
		}
		return instance;
	}

	public abstract BaseMessager getMessager();

	public abstract BasePhone getPhone();

	public abstract void initPhone(Context cxt, ICallback<String> successCallback, ICallback<String> errorCallback,
			ClassUserInfo info);

	public abstract void initMessager(Context cxt, ICallback<String> connectRoomNamespaceCb,
			ICallback<String> connectRoomNamespaceFailCb, boolean isHardReset, ClassUserInfo info);

	public abstract void uninit(Context cxt);

	public abstract void reconnectYiMiMessage(String roomId, String schoolId, String userName);

}
