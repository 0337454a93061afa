/*
 * Keeps the logged-in user as a static singleton backed by SharedPreferences, and separately the
 * current room's RoomUserInfo, which lives only in memory. getUser loads lazily from the
 * preferences of AppContextHolder.context and loads again whenever that context object changes.
 * setUser replaces the user in memory and rewrites the preferences in one commit. The instance
 * fields are a plain bean that load and save copy field by field under fixed keys.
 */
package com.pelvano.libs.business.models.teacherModel;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvano.library.model.enums.ClientTypeEnum;
import com.pelvano.library.util.AppContextHolder;

import java.io.Serializable;

/**
 * The logged-in user. setUser keeps it in memory and in the private "user_info" preferences, so
 * getUser still returns it after the app restarts; setUser(null) logs out (getUser then returns
 * null). The classroom keeps the room's users here as well (getRoomUserInfo).
 */
public class UserInfo implements Serializable {

    private static final String SP_NAME = "user_info";

    private static UserInfo user;
    // the application whose preferences the user was read from (a new one reads them again)
    private static Context loadedFrom;
    /**
     * Separates "not read yet" from "read and found no user", since user is null in both; without
     * it a logged-out state would hit preferences on every getUser.
     */
    private static boolean loaded;
    private static RoomUserInfo roomUserInfo;

    private int id;
    private String userName;
    private String password;
    private String openid;
    private String loginType;
    private String token;
    private String headPicture;
    private String nickName;
    private String mobileNo;
    private String useRealName;
    // 课堂中的身份（ClientTypeEnum），登录的是学生
    private String userType = ClientTypeEnum.student.name();

    public static UserInfo getUser() {
        // Compares references: a call made while the context is null returns null and records
        // null, so once the context is set the next call reloads.
        if (!loaded || loadedFrom != AppContextHolder.context) {
            loaded = true;
            loadedFrom = AppContextHolder.context;
            user = load();
        }
        return user;
    }

    /**
     * Setting loaded and loadedFrom makes the next getUser return this object instead of reading
     * again; with no context, save does nothing and only memory changes.
     */
    public static void setUser(UserInfo userInfo) {
        user = userInfo;
        loaded = true;
        loadedFrom = AppContextHolder.context;
        save(userInfo);
    }

    public static RoomUserInfo getRoomUserInfo() {
        return roomUserInfo;
    }

    /**
     * Not written to preferences, so it is lost when the process ends.
     */
    public static void setRoomUserInfo(RoomUserInfo info) {
        roomUserInfo = info;
    }

    private static SharedPreferences preferences() {
        Context context = AppContextHolder.context;
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static UserInfo load() {
        SharedPreferences sp = preferences();
        // "id" marks a saved user: save writes it for every non-null user and clear removes it for
        // null, so its absence means nobody is stored.
        if (sp == null || !sp.contains("id")) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.id = sp.getInt("id", 0);
        info.userName = sp.getString("userName", null);
        info.password = sp.getString("password", null);
        info.openid = sp.getString("openid", null);
        info.loginType = sp.getString("loginType", null);
        info.token = sp.getString("token", null);
        info.headPicture = sp.getString("headPicture", null);
        info.nickName = sp.getString("nickName", null);
        info.mobileNo = sp.getString("mobileNo", null);
        info.useRealName = sp.getString("realName", null);
        // A stored user without "userType" falls back to student, matching the field's default.
        info.userType = sp.getString("userType", ClientTypeEnum.student.name());
        return info;
    }

    private static void save(UserInfo info) {
        SharedPreferences sp = preferences();
        if (sp == null) {
            return;
        }
        // Clearing first means no key of an earlier user survives; for null the file is left
        // empty.
        SharedPreferences.Editor editor = sp.edit().clear();
        if (info != null) {
            editor.putInt("id", info.id);
            editor.putString("userName", info.userName);
            editor.putString("password", info.password);
            editor.putString("openid", info.openid);
            editor.putString("loginType", info.loginType);
            editor.putString("token", info.token);
            editor.putString("headPicture", info.headPicture);
            editor.putString("nickName", info.nickName);
            editor.putString("mobileNo", info.mobileNo);
            // The key is "realName" while the field is useRealName; load reads the same key, so
            // both must change together.
            editor.putString("realName", info.useRealName);
            editor.putString("userType", info.userType);
        }
        // commit writes synchronously, before setUser returns.
        editor.commit();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getUseRealName() {
        return useRealName;
    }

    public void setUseRealName(String useRealName) {
        this.useRealName = useRealName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
