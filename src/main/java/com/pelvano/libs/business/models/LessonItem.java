package com.pelvano.libs.business.models;

import com.pelvano.libs.business.models.teacherModel.TodayLessonInfo;

/**
 * 学生课表的一节课 (ScheduleFragment, lesson/getStuLesson). The reply gives the numbers as text,
 * so the String setters parse them into TodayLessonInfo's int fields.
 */
public class LessonItem extends TodayLessonInfo {
	private static final long serialVersionUID = 1L;

	public String teacherName;
	/** "1" when the lesson is shared (several students) */
	public String isShare;
	/** absent when the lesson has no homework */
	public String homeworkStatus;

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getHomeworkStatus() {
		return homeworkStatus;
	}

	public void setHomeworkStatus(String homeworkStatus) {
		this.homeworkStatus = homeworkStatus;
	}

	public void setLessonStatus(String lessonStatus) {
		setLessonStatus(toInt(lessonStatus));
	}

	public void setLessonId(String lessonId) {
		setLessonId(toInt(lessonId));
	}

	public void setHasDoc(String hasDoc) {
		setHasDoc(toInt(hasDoc));
	}

	public void setHasRecord(String hasRecord) {
		setHasRecord(toInt(hasRecord));
	}

	/** "" or "null" (a JSON null read as text) count as 0 */
	private static int toInt(String value) {
		if (value == null || value.length() == 0 || "null".equals(value)) {
			return 0;
		}
		return Integer.parseInt(value.trim());
	}
}
