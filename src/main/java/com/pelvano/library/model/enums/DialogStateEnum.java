package com.pelvano.library.model.enums;

/**
 * States of the classroom's RoomDialog (what it shows) and the results a button press reports.
 */
public enum DialogStateEnum {
    /** Entering the room: lesson number, "leave" / "enter". */
    test_room_enter_room,
    /** A tip with an icon on a translucent background, no buttons. */
    test_translucent_view,
    /** Someone left or came: title and content, two buttons. */
    test_room_people_state_hint,
    /** A message with a single confirm button. */
    test_room_inform_state,
    /** Asking the teacher for leave: an image tip with a close button. */
    test_leave_room,
    // results
    student_exit_b,
    teacher_exit,
    finish_class,
    reconnect_failure
}
