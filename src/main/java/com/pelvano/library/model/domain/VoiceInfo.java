/*
 * Serializable bean for one recorded segment. FileDownloader.downloadMp3List reads the three lists
 * by position, so index i of mMp3List, mIdList and mHasVoice describe the same mp3 part.
 */
package com.pelvano.library.model.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One recorded segment of a lesson: id, length in seconds (voiceTime), recorder version, the mp3 parts with their ids and has-voice flags, and the list's delete mark.
 */
public class VoiceInfo implements Serializable {

    private String id;
    /**
     * The length is stored as a String, so any arithmetic needs it parsed first.
     */
    private String voiceTime;
    private String versionName;
    /**
     * Delete mark; false on a new instance.
     */
    private boolean delete;
    private List<String> mMp3List;
    private List<String> mIdList;
    /**
     * Only the value "1" marks a part with voice. FileDownloader skips the others, yet it still
     * downloads positions past the end of this list, and every position when the list is null.
     */
    private List<String> mHasVoice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public List<String> getmMp3List() {
        return mMp3List;
    }

    /**
     * The setters keep the caller's list itself, so later changes to that list show through the
     * getter.
     */
    public void setmMp3List(List<String> mMp3List) {
        this.mMp3List = mMp3List;
    }

    public List<String> getmIdList() {
        return mIdList;
    }

    public void setmIdList(List<String> mIdList) {
        this.mIdList = mIdList;
    }

    public List<String> getmHasVoice() {
        return mHasVoice;
    }

    public void setmHasVoice(List<String> mHasVoice) {
        this.mHasVoice = mHasVoice;
    }
}
