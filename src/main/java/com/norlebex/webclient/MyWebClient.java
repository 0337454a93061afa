/*
 * Wraps one shared AsyncHttpClient that sends form-encoded GET and POST calls to a classroom
 * backend and hands each reply to a WebClientCallBack. Endpoint URLs are static strings built once
 * from Base_url plus a module path and an action name. The submitPost and submitGet variants
 * append the stored login credentials, then delegate to the NoPsw variants. Those variants check
 * connectivity first and either dispatch the request or report a synthetic error map at once.
 * Replies from both paths are parsed by MyAsyncHttpResponseHandler into a JsonMap, and the
 * caller's type string is echoed back so one callback can serve many requests.
 */
package com.norlebex.webclient;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norlebex.userdata.LoginData;
import com.norlebex.view.utils.MyLog;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.common.JsonParseHelper;
import com.pelvano.libs.ucpaas.utils.HttpUtils;

import java.util.HashMap;

import org.apache.http.Header;

public class MyWebClient {

	private static final String TAG = "MyAsyncHttpClient";
	/**
	 * Every derived URL below is concatenated during class initialisation, so reassigning Base_url
	 * at runtime does not change them.
	 */
	public static String Base_url = "http://www.classroom-api.example/uuroom/";
	private static String web_client_url = Base_url + "user/";
	private static String relation_url = Base_url + "relation/";
	private static String headerAd_url = Base_url + "headerAd/";
	private static String version_updata_url = Base_url + "version/";
	private static String third_party_url = Base_url + "thirdParty/";
	private static String courseware_url = Base_url + "course/";
	private static String inroom_url = Base_url + "classInfo/";  // 进入房间		
	/**
	 * The bare base URL is used here, so LOTTERY_DRAW resolves to Base_url + "lottery" with no
	 * module segment.
	 */
	private static String lottery_draw = Base_url;	 // 抽奖
	private static String port_of_room = Base_url + "Server/"; // 获取端口号
	public static String upload_image_url = Base_url + "course/uploadCourseWare";
	/**
	 * Action names sent as the last path segment; each one is also the type string echoed back to
	 * the callback.
	 */
	public static String LOGIN_TYPE = "login",
			REGISTER_TYPE = "register",
			SEND_VERIFYCODE_TYPE="registerCode",
			FORGET_PASSWORD_TYPE = "forgetPassword",
			NEW_USER_PASSWORD_TYPE = "confirmAuthCode",
			IS_USER_AND_PHONE_TYPE = "isUserAndPhone",
			UPDATE_PHONE_CODE_TYPE = "updatePhoneCode",
			UPDATE_PHONE_TYPE = "updatePhone",
			UPDATE_PASSWORD_TYPE = "updatePassword",
			UPDATE_USER_INFO_TYPE = "updateUserInfo",
	        FIND_LATEST_VERSION_TYPE = "hasLatestVersion",
	        THIRD_SHARE_TYPE = "thirdShare",
	        BIND_TYPE = "bind",
	        UN_BIND_TYPE = "unbind",
	        IS_OPENID_BIND_TYPE = "isOpenIdBind",
	        GET_COURSE_WARE_LIST_TYPE = "getCourseWareList",
	        DELETE_COURSE_WARE_TYPE = "deleteCourseWare",
	        UPLOAD_COURSE_WARE_TYPE = "uploadCourseWare",
	        IS_INTO_ROOM ="enterClass", // 是否能进入房间
	        OUT_OF_ROOM = "leaveClass",   //退出房间
	        UPDATE_LINE_TIME = "updateEndTime", // 在线时长
	        LOTTERY_DRAW_TAG = "lottery", // 抽奖
			query_by_user_account_type= "queryByUserAccount",   //搜索好友
			IS_USER_ACCOUNT_TYPE = "isUserAccount",   //验证账号
			get_friend_list_type = "getFriendList",  //获取用户列表
			friend_relation_type = "friendRelation",
			accept_friends_type = "acceptFriends",
			PORT_PARAMETER = "queryServerSocketStatus"; //获取端口号
	/**
	 * For example, LOGIN_ACTION is Base_url + "user/" + "login", which ends in
	 * "uuroom/user/login".
	 */
	public static String LOGIN_ACTION = web_client_url + LOGIN_TYPE,
			REGISTER_ACTION = web_client_url + REGISTER_TYPE,
			SEND_VERIFYCODE_ACTION = web_client_url + SEND_VERIFYCODE_TYPE,
			FORGET_PASSWORD_ACTION = web_client_url + FORGET_PASSWORD_TYPE,
			NEW_USER_PASSWORD_ACTION = web_client_url + NEW_USER_PASSWORD_TYPE,
			is_User_And_Phone_ACTION = web_client_url + IS_USER_AND_PHONE_TYPE,
			IS_USER_ACCOUNT_ACTION = web_client_url + IS_USER_ACCOUNT_TYPE,
			UPDATE_PHONE_CODE_ACTION = web_client_url + UPDATE_PHONE_CODE_TYPE,
			UPDATE_PHONE_ACTION = web_client_url + UPDATE_PHONE_TYPE,
			UPDATE_PASSWORD_ACTION = web_client_url + UPDATE_PASSWORD_TYPE,
			UPDATE_USER_INFO_ACTION = web_client_url + UPDATE_USER_INFO_TYPE,
			FIND_LATEST_VERSION_ACTION = version_updata_url + FIND_LATEST_VERSION_TYPE, 
			THIRD_SHARE_ACTION = headerAd_url + THIRD_SHARE_TYPE,
	        BIND_ACTION = third_party_url + BIND_TYPE,
	        UN_BIND_ACTION = third_party_url + UN_BIND_TYPE,
	        IS_OPENID_BIND_ACTION = third_party_url + IS_OPENID_BIND_TYPE,
	        GET_INTO_ROOM = inroom_url + IS_INTO_ROOM,	// 判断是否可以进入房间
	        GET_INTO_PORT = port_of_room + PORT_PARAMETER,	// 获取端口号
	        QUIT_OUT_ROOM = inroom_url + OUT_OF_ROOM,		// 退出房间
	        ON_LINE_ROOM = inroom_url + UPDATE_LINE_TIME,		// 在线时长
	        LOTTERY_DRAW = lottery_draw + LOTTERY_DRAW_TAG,	//抽奖
			GET_COURSE_WARE_LIST_ACTION = courseware_url + GET_COURSE_WARE_LIST_TYPE,
			DELETE_COURSE_WARE__ACTION = courseware_url + DELETE_COURSE_WARE_TYPE,
			UPLOAD_COURSE_WARE__ACTION = courseware_url + UPLOAD_COURSE_WARE_TYPE,
	        query_by_user_account_action = relation_url + query_by_user_account_type,
			get_friend_list_action = relation_url + get_friend_list_type,
			friend_relation_action = relation_url + friend_relation_type,
			accept_friends_action = relation_url + accept_friends_type;
	//互动消息
	public static String friend_message_type = "friendMessage",
			friend_message_action = relation_url + friend_message_type;
	//系统消息
	public static String system_message_type = "systemMessage",
			system_message_action = relation_url + system_message_type;
	//好友验证消息处理
	public static String message_change_type = "messageChange",
		    message_change_action = relation_url + message_change_type;
	//删除好友消息
	public static String delete_message_type = "deleteMessage",
			delete_message_action = relation_url + delete_message_type;
	//删除全部消息
	public static String delete_all_message_type = "deleteAllMessage" ,
			delete_all_message_action = relation_url + delete_all_message_type;
	//上传屏幕共享参数
	public static String sendUcpaas_type = "sendUcpaas",
			sendUcpaas_action = relation_url + sendUcpaas_type;
	//下载屏幕共享参数
	public static String updateUcpaas_type = "updateUcpaas" ,
			updateUcpaas_action = relation_url + updateUcpaas_type;
	//获取banner列表 
	public static String header_list_type = "getHeaderAdList";
	/**
	 * The banner list is served from the headerAd module, not relation.
	 */
	public static String header_list_action = headerAd_url + header_list_type;
	
	/** 是否能进入房间 */
	public static int isGetInRoom = 1;
	/**
	 * Used for the connectivity check; in the shared instance it stays the context from the first
	 * getInstance call.
	 */
	Context mContext;
	/**
	 * The default headers added in the constructors go on every request this client sends.
	 */
	private AsyncHttpClient mHttpc = new AsyncHttpClient();
	/**
	 * Static and refreshed on each getInstance call; the credential-adding methods read it, so
	 * getInstance must have run at least once before they are used.
	 */
	private static LoginData loginData;
	
	
	private static MyWebClient myWebClient;

	/**
	 * LoginData is re-fetched with the given context on every call, but the shared client is built
	 * only on the first call, and later contexts are not stored in it.
	 */
	public static synchronized MyWebClient getInstance(Context context){
		loginData = LoginData.getInstance(context);
		if (myWebClient == null) {
			myWebClient = new MyWebClient(context);
		}
		return myWebClient;
	}
	
	public MyWebClient(Context context){
		mContext = context ;
		// The same fixed Host and JSON Content-Type headers are set whatever URL is requested.
		mHttpc.addHeader("Host", "api.ucpaas.com");
		mHttpc.addHeader("Accept", "*/*");
		mHttpc.addHeader("Content-Type", "application/json;charset=utf-8");
	}
	
	/**
	 * Builds a separate, non-shared client that also sends a roomtag header; getInstance never
	 * uses this constructor.
	 */
	public MyWebClient(Context context,String roomtag){
		mContext = context ;
		mHttpc.addHeader("Host", "api.ucpaas.com");
		mHttpc.addHeader("Accept", "*/*");
		mHttpc.addHeader("Content-Type", "application/json;charset=utf-8");
		mHttpc.addHeader("roomtag", roomtag );
	}

	
	/**
	 * Writes into the caller's map, so any userAccount or userPassword keys already there are
	 * overwritten.
	 */
	public void submitPost(String url, HashMap<String,Object> params,WebClientCallBack callback,
			String type) {
		if (params == null) {
			params = new HashMap<String,Object>();
		}
		// Concatenating with an empty string turns a null account or password into the text "null"
		// instead of failing.
		params.put("userAccount", loginData.get_user_account()+"");
		params.put("userPassword", loginData.get_user_password()+"");
		submitPostNoPsw(url,params,callback,type);
		
		
	}
	
	public void submitPostNoPsw(String url, HashMap<String,Object> params,WebClientCallBack callback,
			String type) {
		if (params==null) {
			params = new HashMap<String, Object>();
		}
		// With no network the callback runs synchronously on the calling thread, before this
		// method returns.
		if (HttpUtils.isNetworkAvailable(mContext)) {
			RequestParams _params = new RequestParams();
			// Each map entry becomes one request parameter; values are passed through as objects
			// for RequestParams to encode.
			for(String string:params.keySet()){
				_params.put(string, params.get(string));
			}
			mHttpc.post(url, _params, new MyAsyncHttpResponseHandler(type,callback));
		}else{
			// Data is an empty string here, so callers cannot tell this case from a server failure
			// except by the reason text.
			callback.callBack(getErrorMsg("网络未连接"), "",type);

		}
	}
	
	
	
	
	public void submitGet(String url, HashMap<String,Object> params,WebClientCallBack callback,String type){
		if (params == null) {
			params = new HashMap<String,Object>();
		}
		// As in submitPost, the stored credentials replace any the caller supplied.
		params.put("userAccount", loginData.get_user_account()+"");
		params.put("userPassword", loginData.get_user_password()+"");
		submitGetNoPsw(url,params,callback,type);
	}
	
	/**
	 * Unlike submitPostNoPsw, a null map is allowed here and leads to a GET with no query
	 * parameters.
	 */
	public void submitGetNoPsw(String url, HashMap<String,Object> params,WebClientCallBack callback,String type){
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			callback.callBack(getErrorMsg("网络未连接"), "",type);

		}else{
			if (params!=null) {
				RequestParams _params = new RequestParams();
				for(String string:params.keySet()){
					_params.put(string, params.get(string));
				}
				mHttpc.get(url, _params,new MyAsyncHttpResponseHandler(type,callback));
			}else{
				mHttpc.get(url, new MyAsyncHttpResponseHandler(type,callback));
			}
		}
	}
	
	/**
	 * Binds the request's type and callback to one reply, so concurrent requests that share the
	 * client keep their results apart.
	 */
	class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler{
		private String type; 
		private WebClientCallBack callBack;
		public MyAsyncHttpResponseHandler(String type,WebClientCallBack callBack) {
			this.type=type;
			this.callBack=callBack;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// An empty body still counts as success and yields an empty map, which has no state
			// key.
			if (responseBody==null) {
				callBack.callBack(new JsonMap<String, Object>(), "", type);
			}else{
				// Decodes with the platform default charset, then logs the action name and raw
				// text before parsing.
				String data = new String(responseBody);
				MyLog.d(TAG, "该次请求的方法名："+type+"\n该次请求返回数据："+data);
				JsonMap<String, Object> params = JsonParseHelper.getJsonMap(data);
				callBack.callBack(params, data, type);
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			//responseBody 是服务器端返回的数据
			String data = responseBody == null ? "" : new String(responseBody);
			// Any body the server sent is appended to the error reason, so a failing reply's text
			// reaches the user message.
			callBack.callBack(getErrorMsg("服务器访问异常，请重新加载..."+data), "", type);
		}
		
	}
	
	/**
	 * Called once per request with the parsed map, the raw text (empty on errors) and the action
	 * type the caller gave.
	 */
	public interface  WebClientCallBack{
		public void callBack(JsonMap<String, Object> result, String data, String type);

	}
	
	/**
	 * Builds the error map that the network-check and failure paths pass to callbacks; state "0"
	 * marks it, reason carries the message, and yimiCode is empty.
	 */
	private JsonMap<String, Object> getErrorMsg(String msg){
		JsonMap<String, Object> params = new JsonMap<String, Object>();
		params.put("reason", msg);
		params.put("state", "0");
		params.put("yimiCode", "");
		return params;
	}

}
