package com.pelvano.libs.business.models;

/**
 * 学生课程
 */
public class StudentTodayCourse {
	public int lessonId;
	public String teacherNickName;
	public String subjectName;
	public String timespan;
	public String title;
	public int lessonStatus;
	public int lessonType;
	/** lesson type and status text, two lines */
	public String status;
	public int teacherId;
	public String teacherUcUserName;
	/** only a lesson not yet given (status 0) can be entered */
	public boolean enable;
}
