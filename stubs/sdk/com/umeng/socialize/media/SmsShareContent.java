// Stand-in for Umeng social 4.x (com.umeng.socialize.media.SmsShareContent).
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
    public SmsShareContent() {
    }
}
