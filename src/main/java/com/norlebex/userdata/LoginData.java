/*
 * Keeps the signed-in user's profile in a private SharedPreferences file, one key per field,
 * behind a shared instance. savaLoginData copies a login response map into storage through the
 * individual setters, and the getters read values back with "" or 0 as defaults. One Editor is
 * created in the constructor and reused, and every setter commits right away, so each value is on
 * disk as soon as its setter returns.
 */
package com.norlebex.userdata;

import com.pelvano.libs.business.models.BaseModel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelvano.libs.ucpaas.common.JsonMap;

public class LoginData extends BaseModel {

	private static final long serialVersionUID = 1L;

	private static LoginData loginData; //实例
	private SharedPreferences sp; //数据集实例
	private SharedPreferences.Editor editor; //编辑实例
	private final String SP_NAME = "user_datas";  //数据集名字
	private final String USER_ACCOUNT = "userAccount";  //用户名---UU 账号
	private final String USER_PASSWORD ="user_password";  //用户密码
	private final String USER_BIND_MAIL = "userBindMail";    //用户邮箱
	private final String USER_GENDER = "userGender";     //用户性别
	private final String USER_ICON = "userIcon";     //用户头像
	private final String USER_PROFESSION =  "userProfession";	 //用户职业
	private final String USER_BIND_PHONE = "userBindPhone";  //用户注册电话
	private final String USER_NICKNAME = "userNickname";   //用户昵称
	private final String USER_BIRTHDAY = "userBirthday";   //用户生日
	private final String USER_AREA = "userArea";   //用户所在区域
	private final String USER_ID = "userId";   //用户账号Id
	private final String QQ_BAND_STATE = "qq"; //绑定QQ的状态
	private final String WX_BAND_STATE = "weixin"; //绑定微信状态
    private final String YZX_SLC = "slc";
	private final String YZX_ucClientNumber = "ucClientNumber";
	private final String msgNum = "msgNum";

	/**
	 * Lint is silenced because the Editor is kept as a field and committed later in each setter,
	 * not in the constructor.
	 */
	@SuppressLint("CommitPrefEdits")
	public LoginData(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		sp = context.getSharedPreferences(SP_NAME, 0);
		editor = sp.edit();
	}

	/**
	 * Synchronized so two threads cannot both create the instance. Later calls ignore their
	 * Context and return the one built from the first caller's Context; the public constructor
	 * still allows separate instances.
	 */
	public synchronized static LoginData getInstance(Context context) {
		if (loginData == null) {
			loginData = new LoginData(context);
		}
		return loginData;
	}
	
	/**
	 * Every value except the password comes from the map, and each of these sixteen calls commits
	 * on its own. A missing map key is stored as whatever getStr returns for it.
	 */
	public void savaLoginData(JsonMap<String, Object> date, String password){
		set_user_account(date.getStr(USER_ACCOUNT));
		set_user_password(password);
		set_area(date.getStr(USER_AREA));
		set_bind_mail(date.getStr(USER_BIND_MAIL));
		set_bind_phone(date.getStr(USER_BIND_PHONE));
		set_birthday(date.getStr(USER_BIRTHDAY));
		set_gender(date.getStr(USER_GENDER));
		set_icon(date.getStr(USER_ICON));
		set_nickname(date.getStr(USER_NICKNAME));
		set_profession(date.getStr(USER_PROFESSION));
		set_qq_state(date.getStr(QQ_BAND_STATE));
		set_wx_state(date.getStr(WX_BAND_STATE));
		set_userId(date.getStr(USER_ID));
		// Reads the uppercase key "SLC" from the response but stores it under YZX_SLC, which is
		// "slc".
		set_yzx_slc(date.getStr("SLC"));
		set_yzx_ucClientNumber(date.getStr(YZX_ucClientNumber));
		// Unlike the string fields, the message count is read with getInt and 0 as the second
		// argument.
		set_msgNum(date.getInt(msgNum, 0));
	}

    //清除所有SP数据
    public void clear_sp(){
        // Removes every key in the file, password and message count included. Later getters then
        // return "" or 0.
        editor.clear();
        editor.commit();
    }

	//账号储存与提出
	public void set_user_account(String user_account) {
		editor.putString(USER_ACCOUNT, user_account);
		editor.commit();
	}

	public String get_user_account(){
		// Like the other string getters, returns "" when nothing has been saved.
		return sp.getString(USER_ACCOUNT, "");
	}

	//密码储存与提出
	public void set_user_password(String user_password) {
		editor.putString(USER_PASSWORD, user_password);
		editor.commit();
	}

	public String get_user_password(){
		return sp.getString(USER_PASSWORD, "");
	}

	//邮箱储存与提出
	public void set_bind_mail(String bind_mail) {
		editor.putString(USER_BIND_MAIL, bind_mail);
		editor.commit();
	}

	public String get_bind_mail(){
		return sp.getString(USER_BIND_MAIL, "");
	}

	//性别储存与提出
	public void set_gender(String gender) {
		editor.putString(USER_GENDER, gender);
		editor.commit();
	}

	public String get_gender(){
		// Only a stored "1" maps to "男". Any other value, including an empty or missing one,
		// returns "女".
		if(sp.getString(USER_GENDER,"").equals("1")){
			return "男";
		}else
			return "女";
	}

    //用户头像的存储与提出

    public void set_icon(String icon) {
        editor.putString(USER_ICON, icon);
        editor.commit();
    }

    public String get_icon(){
        return sp.getString(USER_ICON, "");
    }

	//用户职业的存与取
	public void set_profession(String profession) {
		editor.putString(USER_PROFESSION, profession);
		editor.commit();
	}

	public String get_profession(){
		return sp.getString(USER_PROFESSION, "");
	}
	
	//用户注册电话的存与取
	public void set_bind_phone(String bind_phone) {
		editor.putString(USER_BIND_PHONE, bind_phone);
		editor.commit();
	}

	public String get_bind_phone(){
		return sp.getString(USER_BIND_PHONE, "");
	}
	
	//用户昵称的存与取
	public void set_nickname(String nickname) {
		editor.putString(USER_NICKNAME, nickname);
		editor.commit();
	}

	public String get_nickname(){
		return sp.getString(USER_NICKNAME, "");
	}

    //用户生日的存与取
    public void set_birthday(String birthday) {
        editor.putString(USER_BIRTHDAY, birthday);
        editor.commit();
    }

    public String get_birthday(){
        return sp.getString(USER_BIRTHDAY, "");
    }

	//用户注册区域的存与取
	public void set_area(String area) {
		editor.putString(USER_AREA, area);
		editor.commit();
	}

	public String get_area(){
		return sp.getString(USER_AREA, "");
	}
	//用户账号ID的存与取
	public void set_userId(String userId) {
		editor.putString(USER_ID, userId);
		editor.commit();
	}

	public String get_userId(){
		return sp.getString(USER_ID, "");
	}
	//用户是否绑定QQ的存与取
	public void set_qq_state(String qq_state) {
		editor.putString(QQ_BAND_STATE, qq_state);
		editor.commit();
	}
	
	public String get_qq_state(){
		return sp.getString(QQ_BAND_STATE, "");
	}
    //用户是否绑定微信的存与取

    public void set_wx_state(String wx_state){
		editor.putString(WX_BAND_STATE,wx_state);
		editor.commit();
	}

    public String get_wx_state(){
        return sp.getString(WX_BAND_STATE,"");
    }

    //用户SLC的存与取
    public void set_yzx_slc(String yzx_slc){
        editor.putString(YZX_SLC,yzx_slc);
        editor.commit();
    }

    public String get_set_yzx_slc(){
        return sp.getString(YZX_SLC,"");
    }


	//用户的语音账号保存
	public void set_yzx_ucClientNumber(String ucClientNumber){
		editor.putString(YZX_ucClientNumber,ucClientNumber);
		editor.commit();
	}
	public String get_set_yzx_ucClientNumber(){
		return sp.getString(YZX_ucClientNumber,"");
	}
	//用户的未读消息数
	public void set_msgNum(int msgNum2){
		// The key constant is named msgNum, so the parameter is called msgNum2 to keep it from
		// hiding the field.
		editor.putInt(msgNum, msgNum2);
		editor.commit();
	}
	
	public int get_msgNum(){
		// Defaults to 0 when no count has been saved or after clear_sp.
		return sp.getInt(msgNum, 0);
	}

}
