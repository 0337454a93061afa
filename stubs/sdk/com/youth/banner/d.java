// Stand-in for Banner 1.4.x: com.youth.banner.d is the ProGuard name of Transformer; a = Transformer.Default.
package com.youth.banner;

import android.support.v4.view.ViewPager;

import com.youth.banner.transformer.DefaultTransformer;

public class d {
    public static Class<? extends ViewPager.PageTransformer> a = DefaultTransformer.class;
}
