package com.pelvano.libs.business.models;

/**
 * 老师今日课程
 */
public class TeacherTodayCourse {
	public int lessonId;
	public String studentRealName;
	public String subjectName;
	public String timespan;
	public int lessonStatus;
	public int lessonType;
	/** lesson type and status text, two lines */
	public String status;
	public int studentId;
	public String studentUcUserName;
	/** only a lesson not yet given (status 0) can be entered */
	public boolean enable;
}
