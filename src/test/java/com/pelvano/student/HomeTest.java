/*
 * Tests the home tab of the main activity and an article opened from it. home logs in, switches to
 * the home tab and waits until the teacher list has rows. After that, banners, ads, tiles, "more"
 * and a teacher row are clicked, and each captured intent is checked with assertOpens or by its
 * article id. homePage also stops the server and starts a new main activity to show the kept copy
 * of the last answer. article checks that sharing is allowed for one article and not another, and
 * runs the QQ share up to its cancelled toast.
 */
package com.pelvano.student;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlebex.R;
import com.norlebex.StandIns;
import com.pelvano.student.activity.ArticleDetailActivity;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.WebCommonActivity;
import com.youth.banner.Banner;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page and an article from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start(null);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    private static MainFragmentActivity home() throws Exception {
        final MainFragmentActivity main = StudentSteps.startLoggedIn("13800138000", "123456");
        // The home page is not shown right after login, so its tab is clicked first.
        main.findViewById(R.id.homepage_linear).performClick();
        StandIns.frame();
        // The teacher list has rows only after the server's answer, so a non-zero count marks the
        // page as loaded.
        StandIns.waitFor(() -> ((ListView) main.findViewById(R.id.listview)).getCount() > 0);
        return main;
    }

    private static void assertOpens(MainFragmentActivity main, String url, String title) {
        // nextOf returns the next started intent for that activity class. Each click that opens a
        // web page must be checked before the next one, so url and title are matched to the right
        // click.
        Intent web = StudentSteps.nextOf(main, WebCommonActivity.class);
        assertEquals(url, web.getStringExtra("url"));
        assertEquals(title, web.getStringExtra("title"));
    }

    /** Banners, ads and the hot teachers from the server; each opens its page; the last copy shows while the server is away. */
    @Test
    public void homePage() throws Exception {
        MainFragmentActivity main = home();
        String shown = StandIns.screenshot(main, "student-home");
        // The screenshot must show two teacher names and must not show a third, so the list holds
        // only the server's hot teachers.
        assertTrue(shown, shown.contains("李老师") && shown.contains("张老师") && !shown.contains("陈老师"));
        Banner banner = (Banner) main.findViewById(R.id.id_homepage_banner);
        // The banner's first child is its ViewPager, and its adapter count is the number of
        // banners, here 2.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_ad1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_ad2).getVisibility());
        // The single wide ad is hidden when the two small ads are shown.
        assertEquals(View.GONE, main.findViewById(R.id.iv_ad).getVisibility());

        // the first banner is a web page, the second ad an article
        pages.setCurrentItem(0);
        StandIns.frame();
        // After moving to page 0, child 0 is taken as the page shown and clicked.
        pages.getChildAt(0).performClick();
        assertOpens(main, "http://h5.tutor.example/activity/spring", "春季一对一开课啦");
        main.findViewById(R.id.iv_ad1).performClick();
        assertOpens(main, "http://h5.tutoring.example/audition", "免费试听");
        main.findViewById(R.id.iv_ad2).performClick();
        // Ad 2 opens an article rather than a web page, and the article is named by the int extra
        // "tid".
        assertEquals(104, StudentSteps.nextOf(main, ArticleDetailActivity.class).getIntExtra("tid", 0));
        // the tiles, "more" and a teacher
        main.findViewById(R.id.wrap_middle_school).performClick();
        assertOpens(main, "http://h5.tutor.example/teacherlist?gradeType=2", "初中名师");
        main.findViewById(R.id.tv_more_teacher).performClick();
        assertOpens(main, "http://h5.tutor.example/teacherlist", "全部老师");
        ListView teachers = (ListView) main.findViewById(R.id.listview);
        teachers.performItemClick(teachers.getChildAt(1), 1, 1);
        // A teacher row opens the teacher's page with an empty title; position 1 is that row's
        // place in the list.
        assertOpens(main, "http://h5.tutor.example/teacherinfo/502", "");

        // the server is away: the next start shows the copy kept from the last answer
        StandIns.studentApi.stop();
        // A new main activity built after the server stops can only fill its lists from what was
        // kept from the earlier answer: 2 teachers and 2 banners.
        final MainFragmentActivity again = Robolectric.setupActivity(MainFragmentActivity.class);
        StandIns.waitFor(() -> ((ListView) again.findViewById(R.id.listview)).getCount() == 2);
        assertEquals(2, ((ViewPager) ((Banner) again.findViewById(R.id.id_homepage_banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(View.GONE, again.findViewById(R.id.iv_ad).getVisibility());
    }

    /** An article from the home page's ad: its text from the server; sharing it runs to the share SDK. */
    @Test
    public void article() throws Exception {
        MainFragmentActivity main = home();
        // Ad 1's web page intent is not checked here; only the article intent from ad 2 is looked
        // up by class below.
        main.findViewById(R.id.iv_ad1).performClick(); // (a web page)
        main.findViewById(R.id.iv_ad2).performClick();
        final ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class,
                StudentSteps.nextOf(main, ArticleDetailActivity.class)).setup().get();
        final TextView title = (TextView) article.findViewById(R.id.tv_title);
        StandIns.waitFor(() -> title.getText().length() > 0);
        String shown = StandIns.screenshot(article, "student-article");
        assertTrue(shown, shown.contains("学霸笔记") && shown.contains("李老师") && shown.contains("2016-03-05"));
        // this article may not be shared: the share button goes
        StandIns.waitFor(() -> article.findViewById(R.id.id_right_linear).getVisibility() == View.INVISIBLE);
        article.findViewById(R.id.id_left_linear).performClick();
        assertTrue(article.isFinishing());

        // the second banner's article (tid 102) may be shared: to QQ, which the share stand-in answers cancelled
        ViewPager pages = (ViewPager) ((Banner) main.findViewById(R.id.id_homepage_banner)).getChildAt(0);
        // Moves to the second banner without animation, so one frame is enough.
        pages.setCurrentItem(1, false);
        StandIns.frame();
        for (int i = 0; i < pages.getChildCount(); i++) {
            // The pager's children are not kept in page order, so the page on screen is the child
            // whose left edge equals the pager's scroll position.
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                pages.getChildAt(i).performClick();
            }
        }
        Intent toArticle = StudentSteps.nextOf(main, ArticleDetailActivity.class);
        assertEquals(102, toArticle.getIntExtra("tid", 0));
        final ArticleDetailActivity shared = Robolectric.buildActivity(ArticleDetailActivity.class, toArticle).setup().get();
        StandIns.waitFor(() -> ((TextView) shared.findViewById(R.id.tv_title)).getText().toString().equals("如何高效预习"));
        StandIns.frame();
        assertEquals(View.VISIBLE, shared.findViewById(R.id.id_right_linear).getVisibility());
        shared.findViewById(R.id.id_right_linear).performClick();
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        // Picking QQ in the share popup; the cancelled toast is waited for because the answer
        // comes back asynchronously.
        dialog.getContentView().findViewById(R.id.share_qq).performClick();
        StandIns.waitFor(() -> "分享取消".equals(ShadowToast.getTextOfLatestToast()));
    }
}
