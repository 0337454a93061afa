/*
 * Empty subclass that takes all share-callback behaviour from WBShareCallBackActivity.
 */
package com.pelvano.student.mobile;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
