/*
 * Declares six client kind constants; T, A and B sit beside teacher, student_A and student_B.
 */
package com.pelvano.library.model.enums;

public enum ClientTypeEnum {
    teacher,T,
    student,
    student_A,A,
    student_B,B
}
