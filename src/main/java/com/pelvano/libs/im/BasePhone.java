/*
 * Abstract voice call control: speaker, mute, calling, answering and hanging up by user name.
 * Outcomes are published through events carrying CallInfo. Incoming calls use an Events instance,
 * while error, fail, success and continue use EventOne.
 */
package com.pelvano.libs.im;

import android.content.Context;

import com.pelvano.libs.android.EventOne;
import com.pelvano.libs.android.Events;

public abstract class BasePhone {

	public final Events<BasePhone.CallInfo> eventCallIncoming = new Events<>();
	public final EventOne<BasePhone.CallInfo> eventCallError = new EventOne<>();
	public final EventOne<BasePhone.CallInfo> eventCallFail = new EventOne<>();
	public final EventOne<BasePhone.CallInfo> eventCallSucc = new EventOne<>();
	public final EventOne<BasePhone.CallInfo> eventCallContinue = new EventOne<>();
	public final String fromUserName;

	/**
	 * The given id becomes the local fromUserName.
	 */
	protected BasePhone(String id) {
		this.fromUserName = id;
	}

	/**
	 * Immutable call outcome holding the other party's name, an error code and a message.
	 */
	public static class CallInfo {
		public final String fromUserName;
		public final int error;
		public final String message;

		public CallInfo(String fromUserName, int error, String message) {
			this.fromUserName = fromUserName;
			this.error = error;
			this.message = message;
		}
	}

	public abstract void setSpeaker(boolean on);

	public abstract boolean isSpeaker();

	public abstract void setMute(boolean mute);

	public abstract boolean isMute();

	public abstract void answer(String toUserName);

	public abstract void hangup(String toUserName);

	public abstract void call(Context cxt, String toUserName);

}
