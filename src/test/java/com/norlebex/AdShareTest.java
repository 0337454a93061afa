/*
 * Drives the ad page and the share screen through the app's own UI under Robolectric. Each test
 * calls StandIns.start(null), registers alice, signs in to reach MainFragmentActivity, and then
 * follows the intent that screen starts into the next activity built from it. What the server
 * recorded is read back from StandIns.classroomApi. What was handed to the share SDK is read by
 * reflection on its service object, through sharedMedia() and field().
 */
package com.norlebex;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlebex.activity.AdvertisementInfoActivity;
import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.activity.MyShareActivity;
import com.norlebex.view.MyGallery;
import com.norlebex.view.utils.MD5;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.SinaShareContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdvertisementInfoActivity (the ad page and its JavaScript calls) and MyShareActivity (share the app). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdShareTest {

    /**
     * Runs after every test, pass or fail, so whatever ClassroomSession.end() tears down is not
     * carried into the next test.
     */
    @After
    public void tearDown() {
        ClassroomSession.end();
    }

    /** The banner's ad opens its page with the user's account; the page's invite() and share() and the title's share. */
    @Test
    public void advertisementPage() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        final MyGallery banner = (MyGallery) home.findViewById(R.id.address_book_mygallery);
        // The adapter is awaited rather than read at once, because clicking an item before it is
        // set would find no ad to open.
        StandIns.waitFor(() -> banner.getAdapter() != null);
        // Rounds the selected position down to an even one; for example, a selection of 7 gives 7
        // - 7 % 2 = 6. The banner scrolls by itself, so any position can be selected, and the test
        // relies on even positions landing on the first ad, the one with a page.
        int first = banner.getSelectedItemPosition() - banner.getSelectedItemPosition() % 2;
        banner.performItemClick(banner.getSelectedView(), first, first);
        // getNextStartedActivity removes the intent from Robolectric's queue, so it is kept in
        // open to build the ad page again below.
        Intent open = shadowOf(home).getNextStartedActivity();

        // setup() runs the create, start, resume and visible steps, so anything the page loads in
        // those callbacks is done before the URL is checked.
        AdvertisementInfoActivity ad = Robolectric.buildActivity(AdvertisementInfoActivity.class, open).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) ad.findViewById(R.id.advertisement_info_webview));
        // The expected userInfo JSON holds the account and the MD5 of the plain password, computed
        // with the app's own MD5 class so the digest format matches.
        assertEquals("http://www.classroom-api.example/uuroom/files/ad_invite.html?userInfo={\"userAccount\":\"alice\",\"userPassword\":\""
                + new MD5().getMD5("pw1234") + "\"}", web.getLastLoadedUrl());
        // An identity check: the activity object itself is the JavaScript interface named UURoom,
        // which is why invite() and share() are called on it directly below.
        assertTrue(web.getJavascriptInterface("UURoom") == ad);
        assertEquals("活动", ((TextView) ad.findViewById(R.id.all_tv_title)).getText().toString());

        // the page's "invite a friend" goes home, its "share" to the share screen
        ad.invite();
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        // invite() must both start the home screen and finish the ad page.
        assertTrue(ad.isFinishing());
        // A fresh page is built from the same intent, since the previous one is finishing and its
        // started intent has already been taken.
        ad = Robolectric.buildActivity(AdvertisementInfoActivity.class, open).setup().get();
        ad.share();
        assertEquals(MyShareActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        ad = Robolectric.buildActivity(AdvertisementInfoActivity.class, open).setup().get();
        // The title bar's right-hand text leads to the same share screen as the page's share().
        ClassroomSession.click(ad.findViewById(R.id.all_tv_right));
        assertEquals(MyShareActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sharing from the "me" tab: WeChat missing is said so; a Weibo share fetches the share text and posts it. */
    @Test
    public void shareTheApp() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        ClassroomSession.click(home.findViewById(R.id.main_tab_me));
        final ListView menu = (ListView) home.findViewById(R.id.me_date_lv);
        StandIns.waitFor(menu::isShown);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        // Menu child 3 is the share entry, and the intent it starts is used straight away to build
        // MyShareActivity.
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The returned string is also the assertion message, so a failure prints what was on
        // screen.
        String shown = StandIns.screenshot(share, "share");
        assertTrue(shown, shown.contains("新浪微博"));
        GridView grid = (GridView) share.findViewById(R.id.myshare_gridview);

        // no WeChat on this device
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("您没有安装微信", ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        // The count stays 0, so the missing-app path sends nothing to the server.
        assertEquals(0, StandIns.classroomApi.getShareCount());

        // Weibo: the share is recorded on the server, and its text goes to the share SDK
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // The two conditions are awaited separately, because neither one being met implies the
        // other.
        StandIns.waitFor(() -> StandIns.classroomApi.getShareCount() == 1);
        StandIns.waitFor(() -> sharedMedia() instanceof SinaShareContent);
        BaseShareContent content = sharedMedia();
        // title and targetUrl are private fields declared on BaseShareContent, so they are read
        // through field().
        assertEquals("啊哦教室", field(content, "title"));
        assertEquals("http://www.classroom-api.example/uuroom/files/ad_invite.html", field(content, "targetUrl"));

        // with QQ installed the QQ share goes on
        PackageInfo qq = new PackageInfo();
        // Registering this package name with Robolectric's package manager is what lets the app
        // find it installed.
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        StandIns.waitFor(() -> StandIns.classroomApi.getShareCount() == 2);
    }

    /** what the share SDK stand-in was given to post */
    private static BaseShareContent sharedMedia() throws Exception {
        // Looks up the social service under the descriptor com.umeng.share and reads its private
        // shareMedia field. instanceof is false on null, so the wait above tolerates the field
        // being unset.
        Object service = UMServiceFactory.getUMSocialService("com.umeng.share");
        Field f = service.getClass().getDeclaredField("shareMedia");
        f.setAccessible(true);
        return (BaseShareContent) f.get(service);
    }

    /**
     * Reads a field declared on BaseShareContent itself, so it works on a subclass instance such
     * as SinaShareContent. A field declared only on the subclass would throw NoSuchFieldException
     * here.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = BaseShareContent.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
