// Stand-in for Umeng social: com.umeng.socialize.media.j is the ProGuard name of UMImage in the SDK build.
package com.umeng.socialize.media;

import android.content.Context;

public class j extends UMImage {
    public j(Context context, String imageUrl) {
        super(context, imageUrl);
    }
}
