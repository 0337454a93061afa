/*
 * Robolectric tests of the profile screens opened from the "me" tab's avatar: name, sex, grade,
 * subjects, place, avatar and invite code. openProfile builds the profile screen from the intent
 * that the avatar click starts, then waits until its name item is filled. Each sub-screen opened
 * for a result is built from its intent, and its result is handed back with receiveResult. Changes
 * are checked against the user record that StandIns.studentApi keeps for StudentUser.PHONE.
 * Pickers shown as popup windows are found through WindowManagerGlobal by taking the last root
 * view and searching it for a ListView.
 */
package com.norlebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.student.activity.MainFragmentActivity;
import com.pelvano.student.activity.personal.PersonAddressActivity;
import com.pelvano.student.activity.personal.PersonSubjectActivity;
import com.pelvano.student.activity.personal.PersonalInviteActivity;
import com.pelvano.student.activity.personal.PersonalManageActivity;
import com.pelvano.student.activity.personal.SetNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screens behind the "me" tab's header. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentProfileTest {

    @Before
    public void setUp() throws Exception {
        StudentApp.start("versionCode", "1");
    }

    @After
    public void tearDown() {
        StudentApp.stop();
    }

    /**
     * The avatar click is read as a plain start, and waiting for a non-empty name means the items
     * are filled before the caller touches them.
     */
    private static PersonalManageActivity openProfile(MainFragmentActivity main) throws Exception {
        main.findViewById(R.id.iv_user_head).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final PersonalManageActivity profile = Robolectric.buildActivity(PersonalManageActivity.class, intent).setup().get();
        StandIns.waitFor(() -> text(profile, R.id.name_item).length() > 0);
        return profile;
    }

    /**
     * Each profile item is a row whose value sits in a child TextView with id
     * id_item_content_text; this reads that value for the item with the given id inside screen.
     */
    private static String text(View screen, int item) {
        return ((TextView) screen.findViewById(item).findViewById(R.id.id_item_content_text)).getText().toString();
    }

    /**
     * Looks the item up only under the profile's linear_father container, then reads it as above.
     */
    private static String text(PersonalManageActivity profile, int item) {
        return text(profile.findViewById(R.id.linear_father), item);
    }

    /** The list of the window shown last (a picker popup), once it shows rows. */
    private static ListView shownList() {
        // getViewRootNames lists the windows in the order they were added, so the last name is the
        // newest window, the popup just opened.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView list = findList(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]));
        // A list with no child views counts as not shown, so waitFor keeps polling until its rows
        // are laid out.
        return list != null && list.getChildCount() > 0 ? list : null;
    }

    private static void pick(int position) throws Exception {
        StandIns.waitFor(() -> shownList() != null);
        ListView list = shownList();
        // position also serves as the row id passed to the click listener.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static ListView findList(View view) {
        // Searches depth-first in child order and returns the first ListView it meets, or null
        // when the tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The name, the sex and the grade are changed, saved on the server and shown again on the next visit. */
    @Test
    public void profileChangesAreSaved() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        final PersonalManageActivity profile = openProfile(main);

        profile.findViewById(R.id.name_item).performClick();
        ShadowActivity.IntentForResult toName = StudentUser.nextForResult(profile);
        SetNameActivity setName = Robolectric.buildActivity(SetNameActivity.class, toName.intent).setup().get();
        EditText nameEdit = (EditText) setName.findViewById(R.id.id_name_edit);
        // a name pasted into the empty field over the 16-unit limit is not taken
        nameEdit.setText("");
        nameEdit.setText("abcdefghijklmnopqrs");
        assertEquals("", nameEdit.getText().toString());
        nameEdit.setText("王小明");
        setName.findViewById(R.id.id_save_button).performClick();
        // After the save result is handed to the profile, the server's realName is polled until it
        // shows the new name.
        shadowOf(profile).receiveResult(toName.intent, shadowOf(setName).getResultCode(), shadowOf(setName).getResultIntent());
        StandIns.waitFor(() -> "王小明".equals(StandIns.studentApi.getUser(StudentUser.PHONE).get("realName").getAsString()));

        profile.findViewById(R.id.sex_item).performClick();
        // Picking row 1 of the sex picker is stored on the server as sex "1".
        pick(1);
        StandIns.waitFor(() -> "女".equals(text(profile, R.id.sex_item)));
        assertEquals("1", StandIns.studentApi.getUser(StudentUser.PHONE).get("sex").getAsString());

        // The grade id from before the pick is kept, so the wait below ends once the server holds
        // a different one.
        final String gradeBefore = StandIns.studentApi.getUser(StudentUser.PHONE).get("gradeId").getAsString();
        profile.findViewById(R.id.grade_item).performClick();
        pick(0);   // the seed's first grade
        StandIns.waitFor(() -> !gradeBefore.equals(StandIns.studentApi.getUser(StudentUser.PHONE).get("gradeId").getAsString()));

        // A second visit builds a new profile screen, so these checks read what that new screen
        // shows.
        PersonalManageActivity again = openProfile(main);
        assertEquals("王小明", text(again, R.id.name_item));
        assertEquals("女", text(again, R.id.sex_item));
        assertEquals("一年级", text(again, R.id.grade_item));
        StandIns.screenshot(again, "student-profile");
    }

    /** The subjects and the province, city and district are chosen and saved on the server. */
    @Test
    public void subjectsAndPlace() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        PersonalManageActivity profile = openProfile(main);

        profile.findViewById(R.id.subjects_item).performClick();
        ShadowActivity.IntentForResult toSubjects = StudentUser.nextForResult(profile);
        PersonSubjectActivity subjects = Robolectric.buildActivity(PersonSubjectActivity.class, toSubjects.intent).setup().get();
        final ListView list = (ListView) subjects.findViewById(R.id.id_listview);
        // The wait needs at least two subject rows, because rows 0 and 1 are both clicked.
        StandIns.waitFor(() -> list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Leaving through the left button sets the result, whose "name" extra joins the chosen
        // subjects with commas: two parts here.
        subjects.findViewById(R.id.id_left_linear).performClick();
        final String chosen = shadowOf(subjects).getResultIntent().getStringExtra("name");
        assertEquals(2, chosen.split(",").length);
        shadowOf(profile).receiveResult(toSubjects.intent, shadowOf(subjects).getResultCode(), shadowOf(subjects).getResultIntent());
        // The server's hopeCurriculum must equal that same comma-joined string.
        StandIns.waitFor(() -> chosen.equals(StandIns.studentApi.getUser(StudentUser.PHONE).get("hopeCurriculum").getAsString()));

        profile.findViewById(R.id.address_item).performClick();
        ShadowActivity.IntentForResult toPlace = StudentUser.nextForResult(profile);
        PersonAddressActivity place = Robolectric.buildActivity(PersonAddressActivity.class, toPlace.intent).setup().get();
        View items = place.findViewById(R.id.linear_father);
        // Province, city and county are picked in that order, each from the first row of its
        // popup, and each item's text is awaited before the next popup is opened.
        for (int item : new int[]{R.id.id_provinces_item, R.id.id_city_item, R.id.id_county_item}) {
            place.findViewById(item).performClick();
            pick(0);
            final int shown = item;
            StandIns.waitFor(() -> text(items, shown).length() > 0);
        }
        ((EditText) place.findViewById(R.id.id_details_edit)).setText("人民路1号");
        place.findViewById(R.id.id_left_linear).performClick();
        shadowOf(profile).receiveResult(toPlace.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        StandIns.waitFor(() -> "人民路1号".equals(StandIns.studentApi.getUser(StudentUser.PHONE).get("address").getAsString()));
        assertTrue(StandIns.studentApi.getUser(StudentUser.PHONE).get("districtId").getAsString().length() > 0);
    }

    /** A picture on the device is picked from the gallery, cropped (the crop app writes its output) and uploaded. */
    @Test
    public void avatarUpload() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        PersonalManageActivity profile = openProfile(main);
        // A 64 by 64 PNG is written under DCIM on external storage to serve as the picture the
        // gallery returns.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        profile.findViewById(R.id.head_pic_item).performClick();
        StandIns.frame();
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        // The avatar item opens a menu in its own window, and the newest root view holds its
        // gallery button.
        WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]).findViewById(R.id.menu_gallery).performClick();
        ShadowActivity.IntentForResult gallery = StudentUser.nextForResult(profile);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery's reply is given as RESULT_OK with the picture's file Uri as data, and the
        // profile follows it with a crop request.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = StudentUser.nextForResult(profile);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent names the file it expects in its output extra; the test writes the
        // picture there, then reports RESULT_OK with an empty intent.
        Uri output = crop.intent.getParcelableExtra("output");
        Files.copy(picture.toPath(), new File(output.getPath()).toPath());
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload ends with a head picture on the cached user, which must equal the headPicture
        // the server stores.
        StandIns.waitFor(() -> UserInfo.getUser().getHeadPicture().length() > 0);
        assertEquals(StandIns.studentApi.getUser(StudentUser.PHONE).get("headPicture").getAsString(), UserInfo.getUser().getHeadPicture());
    }

    /** A wrong invite code is refused; a good one is bound and shown. */
    @Test
    public void inviteCode() throws Exception {
        MainFragmentActivity main = StudentUser.startLoggedIn();
        PersonalManageActivity profile = openProfile(main);
        profile.findViewById(R.id.invite_item).performClick();
        ShadowActivity.IntentForResult toInvite = StudentUser.nextForResult(profile);
        final PersonalInviteActivity invite = Robolectric.buildActivity(PersonalInviteActivity.class, toInvite.intent).setup().get();
        final EditText code = (EditText) invite.findViewById(R.id.id_name_edit);
        code.setText("NOSUCHCODE");
        invite.findViewById(R.id.id_save_button).performClick();
        StandIns.waitFor(() -> code.length() == 0);   // refused: the field is emptied
        assertFalse(invite.isFinishing());
        code.setText("YM2016");   // one of the seed's invite codes
        invite.findViewById(R.id.id_save_button).performClick();
        StandIns.waitFor(invite::isFinishing);
        shadowOf(profile).receiveResult(toInvite.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        // Once the invite screen's result is handed back, the profile's invite item shows the
        // bound code.
        assertEquals("YM2016", text(profile, R.id.invite_item));
    }
}
