// Stand-in for Umeng social 4.x (com.umeng.socialize.media.QZoneShareContent).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
    public QZoneShareContent() {
    }
}
