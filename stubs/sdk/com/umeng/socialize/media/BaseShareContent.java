// Stand-in for Umeng social 4.x (com.umeng.socialize.media.BaseShareContent): text, title, image and link of a share.
package com.umeng.socialize.media;

public class BaseShareContent {
    protected String shareContent;
    protected String title;
    protected UMImage shareImage;
    protected String targetUrl;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
