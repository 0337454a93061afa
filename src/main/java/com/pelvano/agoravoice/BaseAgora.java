// Voice stand-in: Agora is a device/native SDK; this class drives the stand-in engine
// (io.agora.rtc.RtcEngine in stubs/sdk), which keeps channel and mute state and plays nothing.
package com.pelvano.agoravoice;

import android.content.Context;
import android.util.Log;

import com.pelvano.libs.ucpaas.common.AppFlags;

import io.agora.rtc.RtcEngine;

/**
 * The classroom app's voice: created with the room, joined when both sides are in
 * (channel = lesson id), left on exit.
 */
public class BaseAgora {
	private static BaseAgora instance;
	private final AgoraEventHandler eventHandler = new AgoraEventHandler();
	private RtcEngine rtcEngine;

	public static synchronized BaseAgora getInstance() {
		if (instance == null) {
			instance = new BaseAgora();
		}
		return instance;
	}

	public void createRtcEngineInstance(Context context) {
		if (rtcEngine == null) {
			try {
				rtcEngine = RtcEngine.create(context.getApplicationContext(), AppFlags.APP_KEY, eventHandler);
			} catch (Exception e) {
				Log.e("BaseAgora", "创建声网引擎失败：" + e.getMessage());
			}
		}
	}

	public RtcEngine getAgoraRtcEngine() {
		return rtcEngine;
	}

	/** Joins the lesson's voice channel as uid; returns the engine's answer (0 ok, -1 no engine). */
	public int mjoinChannel(String lessonId, String info, int uid) {
		if (rtcEngine == null)
			return -1;
		return rtcEngine.joinChannel(AppFlags.CHANNEL_KEY, lessonId, info, uid);
	}
}
