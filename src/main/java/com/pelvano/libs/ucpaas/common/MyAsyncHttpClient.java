/*
 * Wraps one shared loopj AsyncHttpClient behind a lazily created singleton and sends form POSTs
 * and query-string GETs through it. Callers get the instance, call an init overload to add default
 * headers, and then issue requests. Headers added by init stay on the client for every later
 * request. Only the two-argument init stores the Context that the action POST and the GET pass to
 * the client. The signature and authorization helpers build credentials from the account id and
 * the current time.
 */
package com.pelvano.libs.ucpaas.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.pelvano.libs.ucpaas.utils.AndroidUtil;
import com.pelvano.libs.ucpaas.utils.DataUtil;
import com.pelvano.libs.ucpaas.utils.Md5Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class MyAsyncHttpClient {
	private final static String TAG = "MyAsyncHttpClient";
	/**
	 * Owned by the singleton, so headers added to it are shared by every caller of getInstance.
	 */
	private AsyncHttpClient mHttpc = new AsyncHttpClient();
	private static MyAsyncHttpClient myAsyncHttpClient = null;
	private MyAsyncHttpClient(){
	}
	private Context mContext ;

	/**
	 * singleton mode
	 */

	public synchronized static MyAsyncHttpClient getInstance() {
		if (myAsyncHttpClient == null) {
			myAsyncHttpClient = new MyAsyncHttpClient();
		}
		return myAsyncHttpClient;
	}

	/**
	 * Copies every entry of headers onto the shared client and keeps the Context for the action
	 * POST and the GET; headers must not be null, since its entry set is read at once.
	 */
	public void init(Context context,HashMap<String,String> headers){
		mContext = context;
		Set<Entry<String, String>> keyValues = headers.entrySet();
		Iterator<Entry<String, String>> iter = keyValues.iterator();
		while(iter.hasNext()){
			Entry<String, String> entry = iter.next();
			mHttpc.addHeader(entry.getKey(),entry.getValue());
		}
	}
	
	/**
	 * Adds fixed Host and Accept headers plus a terminalNo taken from the device id. It does not
	 * store the Context, so mContext stays unset unless the other init is called.
	 */
	public void init(Context context){
		
		mHttpc.addHeader("Host", "api.ucpaas.com");
		mHttpc.addHeader("Accept", "application/json");
		mHttpc.addHeader("terminalNo",AndroidUtil.getDeviceId(context));
	}
	
	
	@SuppressLint("DefaultLocale")
	public String getSigParameter(String accountId,String accountKey){
		
		StringBuilder sb = new StringBuilder();		
		// The text is accountId, accountKey and a yyyyMMddHHmmss stamp joined with no separators,
		// and the digest string is then uppercased. getAuthorization reads the clock separately,
		// so the two stamps agree only when both calls fall in the same second.
		String text = sb.append(accountId).append(accountKey).append(DataUtil.getCurTime("yyyyMMddHHmmss")).toString();
		return Md5Util.makeMd5Sum(text.getBytes()).toUpperCase();
	}
	
	public String getAuthorization(String accountId){
		
		// Base64 of "accountId:timestamp"; NO_WRAP keeps the result on one line so that it can be
		// sent as a single header value.
		return Base64.encodeToString(new StringBuilder().append(accountId).append(":").append(DataUtil.getCurTime("yyyyMMddHHmmss")).toString().getBytes(),Base64.NO_WRAP);
	}
	
	/**
	 * Posts
	 *
	 * @param pathUrl
	 * @param params
	 * @param responseHandler
	 */
	public void asyHttp_POST(String pathUrl,HashMap<String,Object> params,ResponseHandlerInterface responseHandler){
		
		RequestParams _params = new RequestParams();
		if (params != null) {
			Set<Entry<String, Object>> keyValues = params.entrySet();
			Iterator<Entry<String, Object>> iter = keyValues.iterator();
			while(iter.hasNext()){
				Entry<String, Object> entry = iter.next();
				// Every value is sent as its toString() text, so nested objects reach the server
				// in their string form.
				_params.put(entry.getKey(), entry.getValue().toString());
			}			
		}
		Log.d(TAG, _params.toString());
		mHttpc.post(pathUrl, _params, responseHandler);
	}
	
	public void asyHttp_POST(String pathUrl,String action,HashMap<String,Object> params, ResponseHandlerInterface handler){
		
		RequestParams _params = new RequestParams();
		if (action != null) {
			_params.put("action", action);
		}
		
		if (params != null) {
			Set<Entry<String, Object>> keyValues = params.entrySet();
			Iterator<Entry<String, Object>> iter = keyValues.iterator();
			while(iter.hasNext()){
				Entry<String, Object> entry = iter.next();
				_params.put(entry.getKey(), entry.getValue().toString());
			}			
		}
		Log.d(TAG, _params.toString());		
		// Without an action, the request goes out with no Context; with one, it carries the
		// mContext set by init.
		if(action == null ){
			mHttpc.post(pathUrl, _params, handler);
		}else{
			mHttpc.post(mContext,pathUrl,_params,handler);
		}			
	}

	/**
	 * Gets
	 *
	 * @param pathUrl
	 * @param params
	 * @param responseHandler
	 */	
	public void asyHttp_GET(String pathUrl,HashMap<String,Object> params, ResponseHandlerInterface responseHandler){
		
		StringBuffer sBuffer = new StringBuffer(pathUrl);
		if (params != null) {
			Set<Entry<String, Object>> keyValues = params.entrySet();
			Iterator<Entry<String, Object>> iter = keyValues.iterator();
			while(iter.hasNext()){
				Entry<String, Object> entry = iter.next();
				// Pairs are appended directly to pathUrl with URL-encoded values, so pathUrl must
				// already end in "?". For example, "/p?" with {a=1,b=2} becomes "/p?a=1&b=2", in
				// HashMap order.
				sBuffer.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue().toString())).append('&');
			}		
			// Removes the trailing '&'. With an empty but non-null map, it instead removes the
			// last character of pathUrl, such as its '?'.
			sBuffer.deleteCharAt(sBuffer.length()-1);
		}
		
		Log.d(TAG, sBuffer.toString());
		mHttpc.get(mContext,sBuffer.toString(), responseHandler);
	}

}
