/*
 * Checks BandActivity, opened from the third entry of the "me" tab's menu, after a QQ binding is
 * posted straight to the server. Each click shown first checks that the matching app is installed
 * and shows an error dialog when it is not. Once the QQ package is registered with Robolectric's
 * package manager, unbinding clears the server's qqOpenId and the saved LoginData. Binding again
 * then fails at sign-in and leaves the account unbound.
 */
package com.norlebex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.activity.BandActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.userdata.LoginData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** BandActivity: bind and unbind QQ / WeChat; the sign-in stand-in answers "not signed in". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandTest {

    /**
     * Runs after every test, even a failing one, to end the signed-in session.
     */
    @After
    public void tearDown() {
        ClassroomSession.end();
    }

    @Test
    public void unbindAndBind() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        // QQ was bound to the account earlier
        ClassroomSession.post("thirdParty/bind", "userAccount", "alice", "openId", "qq-openid-1", "thirdType", "0");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        ClassroomSession.click(home.findViewById(R.id.main_tab_me));
        final ListView menu = (ListView) home.findViewById(R.id.me_date_lv);
        StandIns.waitFor(menu::isShown);
        // Menu child 2 opens BandActivity.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        Intent open = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        BandActivity band = Robolectric.buildActivity(BandActivity.class, open).setup().get();
        TextView qq = (TextView) band.findViewById(R.id.band_qq);
        TextView wx = (TextView) band.findViewById(R.id.band_wx);
        // The labels come from the server: qq shows the unbind text and wx the bind text.
        assertEquals("取消绑定", qq.getText().toString());
        assertEquals("立刻绑定", wx.getText().toString());

        // neither app on the device
        ClassroomSession.click(qq);
        // Even unbinding is refused while the app is missing.
        assertEquals("您没有安装QQ", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_message)).getText().toString());
        ClassroomSession.click(wx);
        assertEquals("您没有安装微信", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_message)).getText().toString());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.tencent.mobileqq";
        // Only the QQ package is registered, so WeChat stays missing.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        // unbind
        ClassroomSession.click(qq);
        StandIns.waitFor(() -> "立刻绑定".equals(qq.getText().toString()));
        assertEquals("解绑成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Unbinding empties qqOpenId on the server and sets the saved QQ state to "0". The saved
        // nickname is kept.
        assertEquals("", StandIns.classroomApi.getUser("alice").get("qqOpenId"));
        assertEquals("0", LoginData.getInstance(band).get_qq_state());
        assertEquals("alice", LoginData.getInstance(band).get_nickname());

        // bind: QQ sign-in is not given here, so nothing is bound
        ClassroomSession.click(qq);
        // Sign-in ends in a cancel toast, and neither the label nor the server's value changes.
        StandIns.waitFor(() -> "授权取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("立刻绑定", qq.getText().toString());
        assertEquals("", StandIns.classroomApi.getUser("alice").get("qqOpenId"));
    }
}
