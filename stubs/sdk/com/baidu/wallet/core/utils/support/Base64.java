// Stand-in for the Baidu wallet SDK's Base64 (com.baidu.wallet.core.utils.support.Base64), on android.util.Base64.
package com.baidu.wallet.core.utils.support;

public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] source) {
        return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
    }
}
