// Voice/video stand-in: Agora is a device/native SDK; this manager drives the stand-in engine
// (io.agora.rtc.RtcEngine in stubs/sdk), which keeps channel and mute state and plays nothing.
package com.pelvano.agoravoice;

import android.content.Context;
import android.util.Log;

import io.agora.rtc.RtcEngine;

/**
 * The student classroom's Agora engine: one engine, created on init, joined per lesson.
 */
public class AgoraManager {
	private static AgoraManager instance;
	private final AgoraEventHandler eventHandler = new AgoraEventHandler();
	private RtcEngine rtcEngine;

	public static synchronized AgoraManager getInstance() {
		if (instance == null) {
			instance = new AgoraManager();
		}
		return instance;
	}

	/** Creates the engine once; later calls keep it. */
	public void init(Context context) {
		if (rtcEngine == null) {
			try {
				rtcEngine = RtcEngine.create(context.getApplicationContext(), com.pelvano.libs.ucpaas.common.AppFlags.APP_KEY,
						eventHandler);
			} catch (Exception e) {
				Log.e("AgoraManager", "创建声网引擎失败：" + e.getMessage());
			}
		}
	}

	public void setEventCallback(AgoraEventHandler.Callback callback) {
		eventHandler.setCallback(callback);
	}

	/**
	 * Joins channel (the lesson id) as uid; 0 on success, as the engine answers; -1 without an
	 * engine.
	 */
	public int joinChannel(String key, String channel, String info, int uid) {
		if (rtcEngine == null)
			return -1;
		return rtcEngine.joinChannel(key, channel, info, uid);
	}

	public RtcEngine getRtcEngine() {
		return rtcEngine;
	}
}
