package com.pelvano.libs.im.model.domain;

/**
 * Content of a changeAudio message: the voice supplier ("1" Agora, "2" Tencent) and whether
 * video is on (videoType "1").
 */
public class ChangeAudio {
	private String supplier;
	private String audioName;
	private String videoType;

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
}
