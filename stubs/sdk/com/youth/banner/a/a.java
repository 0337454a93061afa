// Stand-in for Banner 1.4.x: com.youth.banner.a.a is the ProGuard name of listener.OnBannerClickListener;
// a(int) = OnBannerClick(position), the position counted from 1.
package com.youth.banner.a;

public interface a {
    void a(int position);
}
