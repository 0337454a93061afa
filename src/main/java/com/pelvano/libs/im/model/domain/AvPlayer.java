package com.pelvano.libs.im.model.domain;

/**
 * An avControl command: play/pause/stop (controlType) of an audio or video (avType) at avUrl,
 * from startTime.
 */
public class AvPlayer {
	private String controlType;
	private String avType;
	private String startTime;
	private String avUrl;

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public String getAvType() {
		return avType;
	}

	public void setAvType(String avType) {
		this.avType = avType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getAvUrl() {
		return avUrl;
	}

	public void setAvUrl(String avUrl) {
		this.avUrl = avUrl;
	}
}
