package com.pelvano.student.video;

/**
 * The id the current user has in the video channel, to tell the local stream from remote ones.
 */
public class VideoUserStore {
    private static VideoUserStore instance;
    private String userId = "";

    public static synchronized VideoUserStore getInstance() {
        if (instance == null) {
            instance = new VideoUserStore();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getUserId() {
        return userId;
    }

    /** A stream id "uid" or "uid|..." belongs to the current user. */
    public boolean isLocal(String streamUserId) {
        if (streamUserId == null) {
            return false;
        }
        return streamUserId.split("\\|")[0].equals(userId);
    }
}
