package com.norlebex;

import com.pelvano.libs.business.StudentWebQuery;
import com.pelvano.libs.business.TeacherWebQuery;
import com.pelvano.libs.business.WebQueryError;
import com.pelvano.libs.business.models.StudentTodayCourse;
import com.pelvano.libs.business.models.TeacherTodayCourse;
import com.pelvano.libs.business.models.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The old MIS servlet calls of the whiteboard lesson, against the classroom API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebQueryTest {

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** The teacher logs in, gets today's lessons, enters one, and gets the lesson docs from the LAN host. */
    @Test
    public void teacherLessonAndDocs() throws Exception {
        // the LAN host that TeacherWebQuery.urldd names is this machine (the pom sets it for every test too)
        System.setProperty("teacherWebQuery.urldd", "http://127.0.0.1:8080/");
        StandIns.start(null);
        CompletableFuture<Object> login = new CompletableFuture<>();
        TeacherWebQuery.login(login::complete, login::complete, "teacher01", "123456");
        UserData user = (UserData) login.get(10, TimeUnit.SECONDS);
        assertEquals(2001, user.userId);

        CompletableFuture<Object> wrong = new CompletableFuture<>();
        TeacherWebQuery.login(wrong::complete, wrong::complete, "teacher01", "654321");
        assertTrue(wrong.get(10, TimeUnit.SECONDS) instanceof WebQueryError);

        CompletableFuture<Object> today = new CompletableFuture<>();
        TeacherWebQuery.getTodayCourse(today::complete, today::complete, user.userId);
        @SuppressWarnings("unchecked")
        ArrayList<TeacherTodayCourse> lessons = (ArrayList<TeacherTodayCourse>) today.get(10, TimeUnit.SECONDS);
        assertEquals(5001, lessons.get(0).lessonId);

        CompletableFuture<Object> enter = new CompletableFuture<>();
        TeacherWebQuery.go_to_class(enter::complete, enter::complete, String.valueOf(lessons.get(0).lessonId));
        assertTrue(enter.get(10, TimeUnit.SECONDS) instanceof String);

        // the lesson docs of a classroom account are its courseware: none yet
        ClassroomPeers.register("teacherwang", "13800000001");
        assertEquals(0, TeacherWebQuery.getLessonDocs("teacherwang").length);
    }

    /** The student's lessons of today, each shown with its own lesson type. */
    @Test
    public void studentTodayLessons() throws Exception {
        StandIns.start(null);
        CompletableFuture<Object> today = new CompletableFuture<>();
        StudentWebQuery.getTodayCourse(today::complete, today::complete, 3001);
        @SuppressWarnings("unchecked")
        ArrayList<StudentTodayCourse> lessons = (ArrayList<StudentTodayCourse>) today.get(10, TimeUnit.SECONDS);
        assertEquals(2, lessons.size());
        for (StudentTodayCourse lesson : lessons) {
            assertTrue(lesson.status, lesson.status.startsWith(lesson.lessonId == 5001 ? "常规" : "试听"));
        }
    }
}
