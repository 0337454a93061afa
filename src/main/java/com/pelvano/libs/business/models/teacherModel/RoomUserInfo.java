/*
 * A serializable bean used in two roles. As a lesson it fills lessonId, title, startTime, endTime,
 * qqSign, teacher and student. As a room user it fills id, realName, mobileNo, headPicture, type
 * and online. Because the teacher and students are themselves RoomUserInfo objects, a whole room
 * is one object graph that serializes together.
 */
package com.pelvano.libs.business.models.teacherModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课堂信息: the lesson a student enters (lessonId, time, Tencent sign, teacher and students), and
 * each of the room's users (id, names, avatar, type as ClientTypeEnum name, online).
 * UserInfo.getRoomUserInfo() holds the lesson; getTeacher()/getStudent() its users.
 */
public class RoomUserInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	// user
	private int id;
	private String realName;
	private String mobileNo;
	private String headPicture;
	private String type;
	private boolean online;

	// lesson
	private int lessonId;
	private String title;
	private String startTime;
	private String endTime;
	private String qqSign;
	private RoomUserInfo teacher;
	/**
	 * Starts as an empty list, so getStudent returns null only after setStudent(null); setStudent
	 * stores the caller's list itself, not a copy.
	 */
	private List<RoomUserInfo> student = new ArrayList<RoomUserInfo>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getHeadPicture() {
		return headPicture;
	}

	public void setHeadPicture(String headPicture) {
		this.headPicture = headPicture;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getLessonId() {
		return lessonId;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getQqSign() {
		return qqSign;
	}

	public void setQqSign(String qqSign) {
		this.qqSign = qqSign;
	}

	public RoomUserInfo getTeacher() {
		return teacher;
	}

	public void setTeacher(RoomUserInfo teacher) {
		this.teacher = teacher;
	}

	public List<RoomUserInfo> getStudent() {
		return student;
	}

	public void setStudent(List<RoomUserInfo> student) {
		this.student = student;
	}
}
