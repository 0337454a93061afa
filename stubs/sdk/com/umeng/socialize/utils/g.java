// Stand-in for Umeng social: com.umeng.socialize.utils.g is the SDK's debug switch class (ProGuard name);
// b = the log-enabled flag.
package com.umeng.socialize.utils;

public class g {
    public static boolean b = false;
}
