package com.pelvano.student.video;

/**
 * The identity (user id and signature) the Tencent channel of the classroom uses; cleared when
 * the classroom logs out of Tencent IM.
 */
public class TencentLoginHelper {
    private static TencentLoginHelper instance;
    private String userId;
    private String userSig;

    public static synchronized TencentLoginHelper getInstance() {
        if (instance == null) {
            instance = new TencentLoginHelper();
        }
        return instance;
    }

    public void setIdentity(String userId, String userSig) {
        this.userId = userId;
        this.userSig = userSig;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public boolean hasIdentity() {
        return userId != null && userSig != null && userSig.length() > 0;
    }

    public void clear() {
        userId = null;
        userSig = null;
    }
}
