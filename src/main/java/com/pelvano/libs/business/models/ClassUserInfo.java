/*
 * Holds one classroom user's data as public fields, filled directly, through the setters, or by
 * the constructor that reads username, usericon, userID and usertype from a JsonMap. getRoomInfo
 * writes those same four values back into the backing map. Instances are Serializable, and
 * LessonData stores them, alone or in lists and maps, by Java serialization.
 */
package com.pelvano.libs.business.models;

import com.pelvano.libs.myenum.AuthType;
import com.pelvano.libs.myenum.UserEnterState;
import com.pelvano.libs.myenum.UserType;
import com.pelvano.libs.ucpaas.common.JsonMap;

import java.io.Serializable;

/**
 * 	用户信息
 */
public class ClassUserInfo implements Serializable{

	/*
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;
	
	public String username;
	public String userID;
	public String usericon;
	public UserType usertype;
	public boolean isAut;
	public boolean isExit;
	public UserEnterState enterState;
	public String baseUrl;
	public String userPassword;
	public AuthType authType;
	public int shareStuId;
	public String mobileNo;
	public String password;

	public int id;
	public String headPicture;
	public String realName;
	public String type;
	public String color;
	public boolean currentStu;
	/**
	 * Backing map for getRoomInfo; every constructor assigns it.
	 */
	private JsonMap<String, Object> info;
	public String callBackMessage;
	public String lessonId;
	public String authWho;
	
	public ClassUserInfo(){
		info = new JsonMap<String, Object>();
	}

	public ClassUserInfo(String username, String usericon, UserType usertype,
			String userID,String lessonId) {
		this.username = username;
		this.userPassword = userID;
		this.usericon = usericon;
		this.usertype = usertype;
		this.userID = userID;
		this.lessonId = lessonId;
		
		info = new JsonMap<String, Object>();
	}

	public ClassUserInfo(String username, String userPassword, String usericon,
			UserType usertype, String userID, String lessonId, String baseUrl) {
		this.username = username;
		this.usericon = usericon;
		this.usertype = usertype;
		this.userID = userID;
		this.lessonId = lessonId;
		this.baseUrl = baseUrl;
		this.userPassword = userPassword;
		
		info = new JsonMap<String, Object>();
	}

	/**
	 * Keeps the given map itself and reads only four keys, so every other field keeps its default
	 * (null, 0 or false). Later getRoomInfo calls write into the caller's map.
	 */
	public ClassUserInfo(JsonMap<String, Object> info) {
		this.info = info;
		username = info.getStringNoNull("username");
		usericon = info.getStringNoNull("usericon");
		userID = info.getStringNoNull("userID");
		String type = info.getStringNoNull("usertype");
		usertype = UserType.getUserType(type);
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public void setHeadPicture(String headPicture){
		this.headPicture = headPicture;
	}
	
	public void setColor(String color){
		this.color = color;
	}
	
	public void setRealName(String realName){
		this.realName = realName;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public void setCurrentStu(boolean currentStu){
		this.currentStu = currentStu;
	}
	
	/** whether the user is on the way into the class */
	public boolean toClass;
	public void setTOClass(boolean toClass){
		this.toClass = toClass;
	}
	
	public void setShareStuId(int shareStuId){
		this.shareStuId = shareStuId;
	}
	
	public void setMobileNo(String mobileNo){
		this.mobileNo = mobileNo;
	}
	
	public void setPassword(String password){
		this.password = password;
	}
	
	public String getRealName(){
		// Falls back to mobileNo when realName is null, blank after trim, or the literal text
		// "null". For example, realName "  " returns mobileNo, which may itself be null.
		if(realName != null && !"".equals(realName.trim()) &&!"null".equals(realName)){
			return realName;
		}
		return mobileNo;
	}
	
	public void setAuthType(AuthType type){
		this.authType = type;
	}
	
	/**
	 * usertype must be set, or toString throws NullPointerException. The + "" turns a null
	 * username, usericon or userID into the text "null". The map returned is info itself.
	 */
	public JsonMap<String, Object> getRoomInfo() {
		info.put("username", username + "");
		info.put("usericon", usericon + "");
		info.put("usertype", usertype.toString() + "");
		info.put("userID", userID + "");
		return info;
	}
}
