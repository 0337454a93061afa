package com.pelvano.student.mobile.utils;

import com.pelvano.libs.business.models.teacherModel.UserInfo;

/**
 * Makes the user of a login reply the current user (kept by UserInfo across restarts).
 */
public class UserInfoStore {

    /**
     * @param password the password as typed (kept for the silent re-login)
     * @param openId   third-party openid, "" for a password login
     * @param loginType "1" for a login of this app
     */
    public static void save(int userId, String userName, String password, String openId, String loginType,
                            String token, String headPicture, String nickName, String mobileNo, String realName) {
        UserInfo user = new UserInfo();
        user.setId(userId);
        user.setUserName(userName);
        user.setPassword(password);
        user.setOpenid(openId);
        user.setLoginType(loginType);
        user.setToken(token);
        user.setHeadPicture(headPicture);
        user.setNickName(nickName);
        user.setMobileNo(mobileNo);
        user.setUseRealName(realName);
        UserInfo.setUser(user);
    }

    public static void saveUserInfo(int userId, String userName, String password, String openId, String loginType,
                                    String token, String headPicture, String nickName, String mobileNo, String realName) {
        save(userId, userName, password, openId, loginType, token, headPicture, nickName, mobileNo, realName);
    }

    public static void saveUser(int userId, String userName, String password, String openId, String loginType,
                                String token, String headPicture, String nickName, String mobileNo, String realName) {
        save(userId, userName, password, openId, loginType, token, headPicture, nickName, mobileNo, realName);
    }
}
