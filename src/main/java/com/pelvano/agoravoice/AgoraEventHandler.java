// Voice/video stand-in: Agora's engine is a device/native SDK that cannot run here; this handler
// passes the stand-in engine's (io.agora.rtc.RtcEngine, stubs/sdk) channel events to the screen.
package com.pelvano.agoravoice;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Turns the engine's callbacks into the classroom's Callback.
 */
public class AgoraEventHandler extends IRtcEngineEventHandler {

	public interface Callback {
		void onJoinChannelSuccess(String channel, String user, String extra, int uid);

		void onUserJoined(int uid);

		void onUserOffline(int uid);

		void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

		void onAudioVolume(int volume);
	}

	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
		if (callback != null)
			callback.onJoinChannelSuccess(channel, String.valueOf(uid), "", uid);
	}

	@Override
	public void onUserJoined(int uid, int elapsed) {
		if (callback != null)
			callback.onUserJoined(uid);
	}

	@Override
	public void onUserOffline(int uid, int reason) {
		if (callback != null)
			callback.onUserOffline(uid);
	}
}
