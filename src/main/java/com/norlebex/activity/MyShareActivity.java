/*
 * Lets the user share a link to WeChat, WeChat Moments, Sina Weibo, QQ, Qzone or SMS, picked from
 * grid positions 0 to 5. A tap first checks that the target can be used on this device, then asks
 * the server for the share title, description, image URL and link. The tapped position waits in
 * index_type until the reply comes back. The reply callback turns that position into a type key,
 * and share_type builds the matching Umeng content, sets it on mController and posts it to the
 * SHARE_MEDIA looked up in shareType. initShareType must run before any share so that lookup finds
 * its entries.
 */
package com.norlebex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.norlebex.MyActivity;
import com.norlebex.R;
import com.norlebex.adapter.MyShareAdapter;
import com.pelvano.student.mobile.view.MyGridView;
import com.norlebex.webclient.MyWebClient;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.utils.AndroidUtil;

import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_myshare)
public class MyShareActivity extends MyActivity {

	@ViewInject(R.id.myshare_gridview)
	private MyGridView mGridView;

	private MyShareAdapter myShareAdapter;

	/**
	 * Package checked before a QQ share; position 3 also accepts com.tencent.mobileqq, so either
	 * installed package lets the share through.
	 */
	String qq = "com.tencent.mqq";
	/**
	 * Package that must be installed before position 0 may share; position 1, which shares to
	 * WEIXIN_CIRCLE, is not checked against it.
	 */
	String wx = "com.tencent.mm";

	// Umeng share service of this screen (the 4.x SDK controller).
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("分享好友");
		// Fills shareType before any tap can reach Share, which looks the platform up there.
		initShareType();
		myShareAdapter = new MyShareAdapter(this);
		mGridView.setAdapter(myShareAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only positions 5, 0 and 3 are gated; positions 1, 2 and 4 go straight to
				// share_url. A failed check returns early, so no server request or progress dialog
				// starts.
				if (5 == position) {
					if (!checkSendSMS()) {
						showToast("该设备没有SIM卡");
						return;
					}
				} else if (position == 0) {
					if (!isAvilible(wx)) {
						my_show_error_dialog("您没有安装微信", MyShareActivity.this);
						return;
					}
				} else if (3 == position) {// QQ
					if (!isAvilible(qq) && !isAvilible("com.tencent.mobileqq")) {
						my_show_error_dialog("您没有安装QQ", MyShareActivity.this);
						return;
					}
				}
				share_url(position);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Umeng SSO logins return through this result; the handler registered for the request code
		// finishes the authorization, and results with no matching handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Maps a grid position to the key used by shareType and shareContext, e.g. 3 gives "QQ". Any
	 * index outside 0 to 5 yields an empty string, which matches no key put in initShareType.
	 */
	private String get_share_type(int index) {
		String types = "";
		switch (index) {
		case 0:// 微信
			types = "WEIXIN";
			break;
		case 1:// 微信圈
			types = "WEIXIN_CIRCLE";
			break;
		case 2:// 新浪
			types = "SINA";
			break;
		case 3:// QQ
			types = "QQ";
			break;
		case 4:// QQ空间
			types = "QZONE";
			break;
		case 5:// 短信
			types = "SMS";
			break;

		default:
			break;
		}
		return types;
	}
	/**
	 * Position of the last tapped item, written by share_url and read when the server reply
	 * arrives; a second tap before that reply replaces it, so the reply is shared to the newer
	 * target.
	 */
	private int index_type;

	/**
	 * 检查设备是否没有SIM卡
	 */
	private boolean is_not_sim() {
		// Returns true only for SIM_STATE_ABSENT; ready, unknown, locked and every other state
		// count as having a SIM. It also shows a toast itself for the ready and absent states.
		boolean not_sim = false;
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int state = mTelephonyManager.getSimState();
		if (state == TelephonyManager.SIM_STATE_READY) { // 读取值为SIM卡ready
			showToast("良好");
		} else if (state == TelephonyManager.SIM_STATE_ABSENT) {
			showToast("该设备没有SIM卡");
			not_sim = true;
		}
		return not_sim;
	}

	/**
	 * 检查是否支持短信
	 */
	private boolean checkSendSMS() {
		boolean isSendSMS = true;
		// The || short-circuits, so on a tablet is_not_sim is never called and none of its toasts
		// appear.
		if (AndroidUtil.isTablet(this)||is_not_sim()) {// 平板或没有SIM卡时不能发短信
			isSendSMS = false;
		}
		return isSendSMS;
	}

	private void share_url(int index) {
		this.index_type = index;
		// The dialog stays up until MyWebClientCallBack dismisses it.
		mdDialogFactory.showProgressDialog("正在分享，请稍后...");
		// The request carries no parameters; the reply alone supplies the title, text, image and
		// link to share.
		HashMap<String, Object> params = new HashMap<String, Object>();
		myWebClient.submitPostNoPsw(MyWebClient.THIRD_SHARE_ACTION, params,
				new MyWebClientCallBack(), MyWebClient.THIRD_SHARE_TYPE);
	}

	// 分享结果
	class MyWebClientCallBack implements MyWebClient.WebClientCallBack {
		@Override
		public void callBack(JsonMap<String, Object> params, String msg,
				String type) {
			// Replies of any other type skip sharing but still reach the dismiss below.
			if (type.equals(MyWebClient.THIRD_SHARE_TYPE)) {
				// A state of "0" marks a server-side failure whose reason is shown instead of
				// sharing.
				if ("0".equals(params.getStr("state"))) {
					my_show_error_dialog(params.getStr("reason"),
							MyShareActivity.this);
				} else {
					JsonMap<String, Object> date = params.getJsonMap("data");
					String shareTitle = date.getStr("shareTitle");
					String shareContext = date.getStr("shareDescribe");
					String shareImageUrl = date.getStr("imageUrl");
					String shareUrl = date.getStr("shareUrl");
					// index_type is read here, at reply time, rather than being passed along with
					// the request.
					share_type(shareTitle, shareContext, shareImageUrl,
							shareUrl, get_share_type(index_type));
				}
			}
			mdDialogFactory.dismissProgressDialog();
		}
	}

//////////////////////////////////分享功能/////////////////////////////// 
	private void initShareType() {
		shareType.put("QQ", SHARE_MEDIA.QQ);
		shareType.put("QZONE", SHARE_MEDIA.QZONE);
		shareType.put("WEIXIN", SHARE_MEDIA.WEIXIN);
		shareType.put("WEIXIN_CIRCLE", SHARE_MEDIA.WEIXIN_CIRCLE);
		shareType.put("SINA", SHARE_MEDIA.SINA);
		shareType.put("SMS", SHARE_MEDIA.SMS);
	}

	private JsonMap<String, SHARE_MEDIA> shareType = new JsonMap<String, SHARE_MEDIA>();
	private JsonMap<String, BaseShareContent> shareContext = new JsonMap<String, BaseShareContent>();

	/**
	 * Builds fresh content objects on every call and overwrites the map entries, so nothing from
	 * an earlier share carries over. There is no "SMS" entry; share_type handles SMS itself and
	 * never calls this for it.
	 */
	private BaseShareContent getShareContent(String type) {

		QQShareContent qqShareContent = new QQShareContent();
		QZoneShareContent qzone = new QZoneShareContent();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		CircleShareContent circleMedia = new CircleShareContent();
		SinaShareContent sinaShareContent = new SinaShareContent();

		shareContext.put("QQ", qqShareContent);
		shareContext.put("QZONE", qzone);
		shareContext.put("WEIXIN", weixinContent);
		shareContext.put("WEIXIN_CIRCLE", circleMedia);
		shareContext.put("SINA", sinaShareContent);
		return shareContext.get(type);

	}

	/**
	 * Inside this method shareContext is the description string parameter, which hides the map
	 * field of the same name. SMS content gets only text and image, with no title or link; every
	 * other type gets all four through SetShareContent. Either way the content is set on
	 * mController before Share posts it.
	 */
	public void share_type(String shareTitle, String shareContext,String shareImageUrl, String shareUrl, String type) {
		if (type.equals("SMS")) {
			SmsShareContent smsContent = new SmsShareContent();
			smsContent.setShareContent(shareContext);
			smsContent.setShareImage(new UMImage(MyShareActivity.this,shareImageUrl));
			mController.setShareMedia(smsContent);
		} else {
			// The argument order differs from this method's own: SetShareContent takes title,
			// image URL, link, then text.
			SetShareContent(shareTitle, shareImageUrl, shareUrl, shareContext,
					getShareContent(type));
		}

		// The SHARE_MEDIA comes from the same type key as the content, so content and target
		// platform stay matched.
		Share(shareType.get(type));
	}

	// 设置分享内容
	private void SetShareContent(String shareTitle, String shareImageUrl,String shareUrl, String shareContext, BaseShareContent sharecontent) {
		sharecontent.setShareContent(shareContext);
		sharecontent.setTitle(shareTitle);
		sharecontent.setShareImage(new UMImage(MyShareActivity.this,shareImageUrl));
		sharecontent.setTargetUrl(shareUrl);
		mController.setShareMedia(sharecontent);
	}

	/** 分享 */
	public void Share(SHARE_MEDIA type) {
		// Both listener callbacks are empty, so the outcome of the post is not reported to the
		// user.
		mController.postShare(MyShareActivity.this, type,new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int statusCode, SocializeEntity entity) {
			}
		});
	}

	   private boolean isAvilible(String packageName) {
		   Log.i("thirdpartylogin", "packageName:"+packageName);
	        final PackageManager packageManager = getPackageManager();// 获取packagemanager
	        // Flags 0 returns basic info for each installed package; the loop compares names
	        // ignoring case and stops at the first match.
	        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
	        for (int i = 0; i < pinfo.size(); i++) {
	            if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
	                return true;
	        }
	        return false;
	    }
	   
}
