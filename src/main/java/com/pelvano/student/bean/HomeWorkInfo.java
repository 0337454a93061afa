/*
 * Carries one homework record between the server data and the screens as twenty-one string fields
 * with plain getters and setters. No field is parsed, converted or checked here, so ids, times,
 * flags and attachments stay exactly as set and read back as null until set. The fields fall into
 * identity, subject and grade, the student and teacher, times, state, and the teacher's and
 * student's attachment and message.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A homework as the homework list and detail screens read it; every field is the server's string.
 */
public class HomeWorkInfo implements Serializable {
    /**
     * The id is a string, so two homeworks are matched with equals, not ==.
     */
    private String homeworkId;
    private String homeworkName;
    /**
     * The type is kept as a raw string, and no mapping to a label or enum happens in this class.
     */
    private String homeworkType;
    /**
     * Subject and grade each arrive as an id plus a display name set by separate setters, so
     * changing one does not change the other.
     */
    private String subjectId;
    private String subjectName;
    private String gradeId;
    private String gradeName;
    private String studentId;
    private String studentName;
    private String teacherName;
    private String lessonId;
    /**
     * The three time fields are plain strings with no date parsing here, so any sorting or
     * formatting is left to the code that reads them.
     */
    private String requestTime;
    private String createdOn;
    private String doneOn;
    /**
     * Status and the read flag stay strings rather than enums or booleans, so a check on them
     * compares text with equals.
     */
    private String status;
    private String isRead;
    /**
     * Teacher and student each have an attachment string and a message string, and this class
     * neither splits nor decodes the attachment value.
     */
    private String teacherAttachment;
    private String teacherMessage;
    private String studentAttachment;
    private String studentMessage;
    /**
     * The comment is a separate field from studentMessage, and each setter writes only its own
     * field.
     */
    private String studentComment;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public String getHomeworkType() {
        return homeworkType;
    }

    public void setHomeworkType(String homeworkType) {
        this.homeworkType = homeworkType;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getDoneOn() {
        return doneOn;
    }

    public void setDoneOn(String doneOn) {
        this.doneOn = doneOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getTeacherAttachment() {
        return teacherAttachment;
    }

    public void setTeacherAttachment(String teacherAttachment) {
        this.teacherAttachment = teacherAttachment;
    }

    public String getTeacherMessage() {
        return teacherMessage;
    }

    public void setTeacherMessage(String teacherMessage) {
        this.teacherMessage = teacherMessage;
    }

    public String getStudentAttachment() {
        return studentAttachment;
    }

    public void setStudentAttachment(String studentAttachment) {
        this.studentAttachment = studentAttachment;
    }

    public String getStudentMessage() {
        return studentMessage;
    }

    public void setStudentMessage(String studentMessage) {
        this.studentMessage = studentMessage;
    }

    public String getStudentComment() {
        return studentComment;
    }

    public void setStudentComment(String studentComment) {
        this.studentComment = studentComment;
    }
}
