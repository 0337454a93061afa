/*
 * Edits alice's profile through ModifyDataActivity and checks what the server and LoginData keep.
 * Sex and identity are chosen from pop-up lists, the birthday from a date dialog, and the place by
 * tapping the wheels of a pop-up. The avatar comes from a gallery pick whose result is delivered
 * by hand together with PNG bytes behind a content URI. A malformed mail is refused with a toast.
 * A valid one is saved, after which the server's user record and the local LoginData are compared.
 * The helpers depend on StandIns.frame, because pop-ups are only attached and laid out when a
 * frame passes.
 */
package com.norlebex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlebex.activity.MainFragmentActivity;
import com.norlebex.activity.ModifyDataActivity;
import com.norlebex.datepicker.WheelView;
import com.norlebex.userdata.LoginData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ModifyDataActivity: sex, birthday, location, identity, mail and avatar, saved on the server and in LoginData. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifyDataTest {

    @After
    public void tearDown() {
        ClassroomSession.end();
    }

    private static PopupWindow popup() {
        // The application shadow keeps the most recent pop-up, so right after a row is clicked
        // this is the pop-up that click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** picks the n-th choice of the pop-up menu a row opened */
    private static void choose(ModifyDataActivity screen, int row, int n) throws Exception {
        // The first frame attaches the pop-up window after the click. The second, after the
        // lookup, lays out its rows so that getChildAt(n) is not null.
        ClassroomSession.click(screen.findViewById(row));
        StandIns.frame();
        ListView choices = (ListView) popup().getContentView().findViewById(R.id.pp_lv);
        StandIns.frame();
        choices.performItemClick(choices.getChildAt(n), n, n);
    }

    /** a tap on the wheel one item below its middle */
    private static void tapNext(WheelView wheel) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The x is the centre and the y is the centre plus a fifth of the height. For a wheel 200
        // tall that is y = 100 + 40 = 140.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
        // A down and an up at the same point 50 ms apart make a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A frame lets the wheel settle and its change reach the location text.
        StandIns.frame();
    }

    @Test
    public void editAndSaveProfile() throws Exception {
        StandIns.start(null);
        ClassroomSession.register("alice", "pw1234", "13800000001");
        MainFragmentActivity home = ClassroomSession.start("alice", "pw1234");
        ClassroomSession.click(home.findViewById(R.id.main_tab_me));
        StandIns.waitFor(() -> home.findViewById(R.id.me_modifying_data).isShown());
        ClassroomSession.click(home.findViewById(R.id.me_modifying_data));
        // Robolectric does not launch the started activity itself, so it is built here from the
        // intent home queued.
        ModifyDataActivity screen = Robolectric.buildActivity(ModifyDataActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("alice", ((TextView) screen.findViewById(R.id.md_nickname)).getText().toString());

        // Row 1 of the sex pop-up shows the label asserted next, while the server later stores
        // userGender "0" and LoginData keeps the label.
        choose(screen, R.id.md_sex_ll, 1);
        assertEquals("女", ((TextView) screen.findViewById(R.id.md_sex_tv)).getText().toString());
        choose(screen, R.id.md_identity_ll, 3);
        assertEquals("高中生", ((TextView) screen.findViewById(R.id.md_identity_tv)).getText().toString());

        ClassroomSession.click(screen.findViewById(R.id.md_birth_ll));
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.data_datePicker)).updateDate(2000, 4, 6);
        ClassroomSession.click(date.findViewById(R.id.date_sure_button));
        assertEquals("2000-5-6", ((TextView) screen.findViewById(R.id.md_date_of_birth_tv)).getText().toString());

        // the place: a tap moves the province wheel on by one item (上海市), the city and district follow
        ClassroomSession.click(screen.findViewById(R.id.md_location_ll));
        StandIns.frame();
        WheelView province = (WheelView) popup().getContentView().findViewById(R.id.pup_province);
        tapNext(province);
        // A single tap moves the province wheel from item 0 to item 1.
        assertEquals(1, province.getCurrentItem());
        assertEquals("上海市上海市黄浦区", ((TextView) screen.findViewById(R.id.md_location_tv)).getText().toString());
        // The pop-up is dismissed so that the next click opens a new one.
        popup().dismiss();
        // opened again, the wheels start at the first province with its own cities and districts
        ClassroomSession.click(screen.findViewById(R.id.md_location_ll));
        StandIns.frame();
        // A tap on the district wheel changes only the district and leaves the first province and
        // its city in place.
        tapNext((WheelView) popup().getContentView().findViewById(R.id.pup_area));
        assertEquals("北京市北京市西城区", ((TextView) screen.findViewById(R.id.md_location_tv)).getText().toString());
        tapNext((WheelView) popup().getContentView().findViewById(R.id.pup_province));
        assertEquals("上海市上海市黄浦区", ((TextView) screen.findViewById(R.id.md_location_tv)).getText().toString());
        popup().dismiss();

        // the avatar from the gallery
        choose(screen, R.id.md_photo, 1);
        // The gallery pick is recorded as a start for result and is answered by hand below.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.intent.action.PICK", pick.intent.getAction());
        // Builds a 64 by 64 single-colour PNG and registers it as the stream behind a media URI,
        // so the screen reads real image bytes from the content resolver.
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2A8CE8);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the URI as data, answering the recorded pick intent.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // a wrong mail is refused before anything is sent
        EditText mail = (EditText) screen.findViewById(R.id.md_email_ed);
        mail.setText("alice");
        ClassroomSession.click(screen.findViewById(R.id.all_tv_right));
        // The toast text is checked to show that the mail check caught the bad address.
        assertEquals("请输入正确的邮箱！", String.valueOf(ShadowToast.getTextOfLatestToast()));

        mail.setText("alice@example.com");
        StandIns.waitFor(() -> !screen.isDestroyed());
        Thread.sleep(500); // the picture is turned into Base64 on its own thread
        // A frame runs whatever the encoding thread posted back to the main looper.
        StandIns.frame();
        ClassroomSession.click(screen.findViewById(R.id.all_tv_right));
        // Saving goes over HTTP, so the looper runs until the success toast appears.
        StandIns.waitFor(() -> "保存成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Map<String, String> stored = StandIns.classroomApi.getUser("alice");
        assertEquals("0", stored.get("userGender"));
        assertEquals("2000-5-6", stored.get("userBirthday"));
        assertEquals("高中生", stored.get("userProfession"));
        assertEquals("上海市上海市黄浦区", stored.get("userArea"));
        assertEquals("alice@example.com", stored.get("userBindMail"));
        // The avatar is stored as a path under the server's files area with an icon_ prefix, not
        // as the Base64 that was sent.
        assertTrue(stored.get("userIcon"), stored.get("userIcon").startsWith("http://www.classroom-api.example/uuroom/files/icon_"));
        LoginData data = LoginData.getInstance(screen);
        // LoginData keeps the gender label, while the server keeps the code checked above.
        assertEquals("女", data.get_gender());
        assertEquals("上海市上海市黄浦区", data.get_area());
        // The local icon is the same address the server stored.
        assertEquals(stored.get("userIcon"), data.get_icon());
    }
}
