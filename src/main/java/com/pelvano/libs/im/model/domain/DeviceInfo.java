package com.pelvano.libs.im.model.domain;

/**
 * One entry of the deviceInfos message: a user of the room and the Agora version of its app.
 */
public class DeviceInfo {
	private String userId;
	private String agoraVersion;
	private String deviceModel;
	private String systemVersion;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAgoraVersion() {
		return agoraVersion;
	}

	public void setAgoraVersion(String agoraVersion) {
		this.agoraVersion = agoraVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
}
