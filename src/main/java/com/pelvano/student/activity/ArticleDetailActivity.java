/*
 * Displays one article chosen by the integer "tid" intent extra and lets the user share it.
 * onCreate first binds views and reads the id. It then requests the article body, whose response
 * fills the header texts and renders HTML into the WebView. Last, it requests share metadata,
 * whose response fills the share fields and can hide the share button. The header's right button
 * opens a ShareDialog, which reports a numeric platform through onPlatformSelected; that method
 * maps it to a platform name and calls share on the UI thread to send a Umeng ShareAction. Until
 * the share-info response succeeds, the share title, image, URL and description are null.
 */
package com.pelvano.student.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.app.AppContext;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.norlebex.R;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.util.Logger;
import com.pelvano.student.config.umeng.ConfigLoader;
import com.pelvano.student.widget.ShareDialog;
import com.pelvano.student.mobile.BaseActivity;
import com.pelvano.student.mobile.MainApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener, ShareDialog.OnShareListener {

    LinearLayout fatherLayout;
	LinearLayout leftLayout;
	LinearLayout rightLayout;
	TextView titleText;
	ImageView topImage;
	TextView rightText;
	TextView authorText;
	TextView dateText;

	TextView articleTitle;
	Context context2;
	/**
	 * The initial 2 never survives onCreate: initViews overwrites it with the "tid" extra, or with
	 * 0 when the extra is missing.
	 */
	int articleId = 2;
	/**
	 * Created in initViews and reused by loadShareInfo, so initViews must run first; loadArticle
	 * builds its own local map instead.
	 */
	private HashMap<String, String> params;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_content);
		initViews();
		loadArticle();
		this.setStatusBarTint(this, getResources().getColor(R.color.orange_ff6700));
		loadShareInfo();
	
	}


    private ShareDialog shareDialog;

	/**
	 * Must run before loadArticle and loadShareInfo, since it sets articleId and creates params
	 * and the ShareDialog that onClick and the callbacks use.
	 */
	private void initViews() {
		context2 = this;
		params = new HashMap<String, String>();
		articleId = this.getIntent().getIntExtra("tid", 0);
		Logger.debug("ArticleDetail", "tid=" + articleId);

        shareDialog = new ShareDialog(this);
        shareDialog.setOnShareListener(this);

		fatherLayout = (LinearLayout) this.findViewById(R.id.linear_father);
		leftLayout = (LinearLayout) findViewById(R.id.id_left_linear);
		rightLayout = (LinearLayout) findViewById(R.id.id_right_linear);
		rightText = (TextView) findViewById(R.id.right_text);
		topImage = (ImageView) this.findViewById(R.id.iv_top);
		titleText = (TextView) findViewById(R.id.text_title);
		authorText = (TextView) findViewById(R.id.tv_author);
		dateText = (TextView) findViewById(R.id.tv_date);
		articleTitle = (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.id_webview);
		webView.setScrollContainer(false);

		titleText.setText("资讯");
		// The share button starts visible; loadShareInfo may later hide it when the server reports
		// canShare as false.
		rightLayout.setVisibility(View.VISIBLE);
		fatherLayout.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// A tap on the page's root layout closes the share dialog if it is showing.
		case R.id.linear_father:
            shareDialog.dismiss();
			break;
		case R.id.id_left_linear:
			this.finish();
			break;
		case R.id.id_right_linear:
            shareDialog.showAtLocation(fatherLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	private void loadArticle() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The id is sent as a decimal string, e.g. tid 15 becomes "15".
		params.put("tid", "" + articleId);
		ApiClient commonApi = new ApiClient(AppContextHolder.context);
		commonApi.loadArticleDetail(params, new ResponseCallback<String>() {
			@Override
			public void onError(String errorEvent, String message) {
			}

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					authorText.setText(obj.getString("author"));
					authorText.setText(obj.getString("author"));
					dateText.setText(obj.getString("createOn"));
					articleTitle.setText(obj.getString("title"));

					// Builds one HTML page from three parts. First comes an 18px line with the
					// author, five non-breaking spaces and createOn. Next is the title at 24px,
					// pulled up by 5px. Last is the raw content HTML, appended unchanged.
					webView.loadDataWithBaseURL(null, "<p style='color:#333333;font-size:18px'>" + obj.getString("author")
							+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + obj.getString("createOn")
							+ "<p><p style='color:#333333;font-size:24px; margin-top:-5px'>" + obj.getString("title")
							+ "</p>" + obj.getString("content"), "text/html; charset=utf-8", "utf-8", null);
				} catch (Exception e) {
					// Any missing key or non-JSON body lands here, so a partial response can leave
					// some header texts filled while the WebView stays empty.
					Logger.info("ArticleDetail", "detail parse error: " + e);
					Toast.makeText(ArticleDetailActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

    private String shareDesc;     //分享介绍
    private String shareTitle;
    private String shareImage;
    private String shareUrl;
    private String shareTid;
    private String platform;
	/**
	 * Reuses the shared params map after clearing it, so only tid is sent. The response must have
	 * result "success" and a data object; otherwise the share fields keep their previous values
	 * (null on first load) and the button stays as it was.
	 */
	private void loadShareInfo() {
        params.clear();
		params.put("tid","" + articleId);
		ApiClient commonApi = new ApiClient(this);
		commonApi.loadShareInfo( params, new ResponseCallback<String>() {

			@Override
			public void onError(String errorEvent, String message) {
				Logger.info("SSSS", "errorEvent==" + errorEvent);
				Logger.info("SSSS", "message==" + message);

			}

			@Override
			public void onSuccess(String data) {
				Logger.info("SSSS", "data==" + data);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					if (jsonObject.getString("result").equals("success")) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						shareDesc = jsonData.getString("shareDesc");
						shareImage = jsonData.getString("shareImage");
						shareUrl = jsonData.getString("shareUrl");
						shareTitle = jsonData.getString("shareTitle");
						shareTid = jsonData.getString("tid");
						// canShare is read with getString, so both the string "false" and a JSON
						// boolean false match; INVISIBLE keeps the button's space in the header.
						if(jsonData.getString("canShare").equals("false"))
						{
							rightLayout.setVisibility(View.INVISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * type selects the platform by name. For the two WEIXIN names the method first checks that the
	 * package com.tencent.mm is installed; if it is not, it shows a toast and returns, so nothing
	 * is shared. The image URL is attached twice, as extra and as media, and share results go to
	 * ConfigLoader.shareListener.
	 */
	private void share(String title, String imageurl, String targetUrl, String content, String type) {
		ShareAction shareAction = new ShareAction(this);
		SHARE_MEDIA platform = null;
		if (type.equals("QQ")) {
			platform = SHARE_MEDIA.QQ;
		} else if (type.equals("WEIXIN")) {
			if (!MainApplication.isAppInstalled(this, "com.tencent.mm")) {
				Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
				return;
			}
			platform = SHARE_MEDIA.WEIXIN;
		} else if (type.equals("SINA")) {
			platform = SHARE_MEDIA.SINA;
		} else if (type.equals("QZONE")) {
			platform = SHARE_MEDIA.QZONE;
		} else if (type.equals("WEIXIN_CIRCLE")) {
			if (!MainApplication.isAppInstalled(this, "com.tencent.mm")) {
				Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
				return;
			}
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
		}

		shareAction.setPlatform(platform);
		shareAction.withTitle(title);
		shareAction.withText(content);
		shareAction.withTargetUrl(targetUrl);
		shareAction.withExtra(new UMImage(context2, imageurl));

		shareAction.withMedia(new UMImage(AppContext.context, imageurl));
		shareAction.setCallback(ConfigLoader.shareListener);
		shareAction.share();
	}

    /**
     * Maps the dialog's id to the name that share expects: 1 WEIXIN_CIRCLE, 2 WEIXIN, 3 QQ, 4
     * QZONE, 5 SINA. For example, id 3 stores "QQ", which share turns into SHARE_MEDIA.QQ. An id
     * outside 1 to 5 keeps the previously stored name.
     */
    @Override
    public void onPlatformSelected(int platformId) {
        switch (platformId){
            case 1:
                platform = "WEIXIN_CIRCLE";
                break;
            case 2:
                platform = "WEIXIN";
                break;
            case 3:
                platform = "QQ";
                break;
            case 4:
                platform = "QZONE";
                break;
            case 5:
                platform = "SINA";
                break;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only the SINA path checks for its client app here; the WEIXIN checks happen
                // inside share.
                if (platform.equals("SINA")) {
                    if (!MainApplication.isAppInstalled(ArticleDetailActivity.this, "com.sina.weibo")) {
                        Toast.makeText(ArticleDetailActivity.this, "未安装微博", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                share(shareTitle, shareImage, shareUrl, shareDesc, platform);
            }
        });
    }

}
