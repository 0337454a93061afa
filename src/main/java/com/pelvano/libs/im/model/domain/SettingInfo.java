package com.pelvano.libs.im.model.domain;

/**
 * A user's device settings sent with ControlCommand.settinginfo: camera and microphone ("1"
 * on), network type, volume level and whether the app is in the background (ishideapp "1").
 */
public class SettingInfo {
	private String camera;
	private String microphone;
	private String network;
	private String volume;
	private String ishideapp = "0";

	public void setParam(boolean cameraOn, boolean microphoneOn, String network, String volume) {
		this.camera = cameraOn ? "1" : "0";
		this.microphone = microphoneOn ? "1" : "0";
		this.network = network;
		this.volume = volume;
	}

	public String getCamera() {
		return camera;
	}

	public void setCamera(String camera) {
		this.camera = camera;
	}

	public String getMicrophone() {
		return microphone;
	}

	public void setMicrophone(String microphone) {
		this.microphone = microphone;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getIshideapp() {
		return ishideapp;
	}

	public void setIshideapp(String ishideapp) {
		this.ishideapp = ishideapp;
	}
}
