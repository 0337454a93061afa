package com.pelvano.student;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.student.activity.ArticleDetailActivity;
import com.pelvano.student.activity.CouponWebActivity;
import com.pelvano.student.activity.HotActivity;
import com.pelvano.student.activity.LoginActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.ScreenActivity;
import com.pelvano.student.activity.ShowWebActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.pelvano.student.fragment.HotTeacherFragment;
import com.pelvano.student.fragment.ScheduleFragment;
import com.pelvano.student.fragment.SelectTeacherFragment;
import com.pelvano.student.fragment.TabTeacherFragment;
import com.pelvano.student.mine.view.MineDataActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens no other screen of the student app opens: the teacher tab host, the activity list, the teacher choice, the
 * Coupon and web pages, the profile stub and the filter. Each is opened, after the app's start, as its own code expects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** The teacher/lesson tab host: the hot teachers first; lessons need a log-in, then show the schedule. */
    @Test
    public void teacherTabHost() throws Exception {
        MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
        TabTeacherFragment host = new TabTeacherFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content, host).commitNow();
        StandIns.frame();
        final View frame = host.getView().findViewById(R.id.tab_teacher_frame);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_teacher_frame) instanceof HotTeacherFragment);
        StandIns.waitFor(() -> ((ListView) frame.findViewById(R.id.listview)).getCount() == 2);
        // not logged in: the lessons tab opens the log-in; logged in, it shows the schedule
        host.getView().findViewById(R.id.tv_course).performClick();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                StudentSteps.nextOf(main, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.txt_login_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        StandIns.waitFor(login::isFinishing);
        host.getView().findViewById(R.id.tv_course).performClick();
        StandIns.frame();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_teacher_frame) instanceof ScheduleFragment);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // (the home tab has its own, tagged)
            assertTrue(!(f instanceof HotTeacherFragment) || f.getTag() != null || f.isHidden());
        }
        StandIns.screenshot(main, "student-teacher-tab");
    }

    /** The activity list from the server; an article opens its page, a web link its web page; pulling up finds no more. */
    @Test
    public void hotActivities() throws Exception {
        Robolectric.setupActivity(MainFragmentActivity.class);
        final HotActivity hot = Robolectric.setupActivity(HotActivity.class);
        final PullToRefreshListView list = (PullToRefreshListView) hot.findViewById(R.id.pull_refresh_list);
        StandIns.waitFor(() -> list.getRefreshableView().getAdapter() != null);
        String shown = StandIns.screenshot(hot, "student-hot");
        assertTrue(shown, shown.contains("热门活动") && shown.contains("如何高效预习") && shown.contains("学霸笔记")
                && shown.contains("春季一对一开课啦") && !shown.contains("老师列表"));
        ListView rows = list.getRefreshableView();
        // row 1 (after the list's header) is an article, row 3 a web page
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(102, StudentSteps.nextOf(hot, ArticleDetailActivity.class).getIntExtra("tid", 0));
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        Intent web = StudentSteps.nextOf(hot, WebCommonActivity.class);
        assertEquals("http://h5.tutor.example/activity/spring", web.getStringExtra("url"));
        assertEquals("101", web.getStringExtra("tid"));
        rows.setSelection(rows.getCount() - 1);
        StandIns.frame();
        StudentSteps.drag(list, list.getHeight() - 20, 20);
        StandIns.waitFor(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, ((ListView) list.getRefreshableView()).getCount() - 2);
        hot.findViewById(R.id.id_back_linear).performClick();
        assertTrue(hot.isFinishing());
    }

    /** The teacher choice page; its page's share call goes to the share SDK, after checking the app is there. */
    @Test
    public void selectTeacherPage() throws Exception {
        MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
        SelectTeacherFragment page = new SelectTeacherFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content, page).commitNow();
        WebView web = (WebView) page.getView().findViewById(R.id.id_webview);
        assertEquals("http://m.eduapp.example/wap/teacher/select", shadowOf(web).getLastLoadedUrl());
        assertSame(page, shadowOf(web).getJavascriptInterface("mYiMiIndex"));
        // the page's script asks for a Weibo share: no Weibo app on the device
        page.share("找好老师", "海量名师", "http://h5.tutor.example/s.png", "http://h5.tutor.example/teacherlist", "SINA");
        assertEquals("未安装微博", ShadowToast.getTextOfLatestToast());
        // with Weibo installed the share goes to the share SDK, which answers cancelled
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(main.getPackageManager()).installPackage(weibo);
        // a page of another site has no share
        web.loadUrl("http://other.example/");
        page.share("找好老师", "海量名师", "http://h5.tutor.example/s.png", "http://h5.tutor.example/teacherlist", "SINA");
        StandIns.frame();
        assertEquals("未安装微博", ShadowToast.getTextOfLatestToast());
        web.loadUrl("http://m.eduapp.example/wap/teacher/select");
        page.share("找好老师", "海量名师", "http://h5.tutor.example/s.png", "http://h5.tutor.example/teacherlist", "SINA");
        StandIns.waitFor(() -> "分享取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The coupon page (its address when none is given) and the plain web screen with the app's script bridge. */
    @Test
    public void webPages() throws Exception {
        Robolectric.setupActivity(MainFragmentActivity.class);
        CouponWebActivity coupon = Robolectric.setupActivity(CouponWebActivity.class);
        WebView web = (WebView) coupon.findViewById(R.id.coupon_web);
        assertEquals("http://m.coupon-site.example/wap/person/coupon", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        coupon = Robolectric.buildActivity(CouponWebActivity.class,
                new Intent().putExtra("url", "http://m.coupon-site.example/wap/person/coupon?id=6001")).setup().get();
        assertEquals("http://m.coupon-site.example/wap/person/coupon?id=6001",
                shadowOf((WebView) coupon.findViewById(R.id.coupon_web)).getLastLoadedUrl());
        ShowWebActivity show = Robolectric.setupActivity(ShowWebActivity.class);
        assertSame(show, shadowOf((WebView) show.findViewById(R.id.webView1)).getJavascriptInterface("mYiMiIndex"));
    }

    /** The profile stub's avatar menu opens and cancels; the filter screen (fields only) opens. */
    @Test
    public void profileAndFilterScreens() throws Exception {
        Robolectric.setupActivity(MainFragmentActivity.class);
        MineDataActivity mine = Robolectric.setupActivity(MineDataActivity.class);
        mine.findViewById(R.id.get_picture).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        StandIns.screenshot(mine, "student-mine-data");
        menu.getContentView().findViewById(R.id.menu_cancel).performClick();
        assertFalse(menu.isShowing());
        ScreenActivity screen = Robolectric.setupActivity(ScreenActivity.class);
        assertFalse(screen.isFinishing());
    }
}
