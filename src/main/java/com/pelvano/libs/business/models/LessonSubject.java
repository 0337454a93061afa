package com.pelvano.libs.business.models;

/**
 * 科目 (or a lesson state, StudentWebQuery.getLessonStatus): id and name.
 */
public class LessonSubject {
	public String subjectId;
	public String subjectName;

	@Override
	public String toString() {
		return subjectName;
	}
}
