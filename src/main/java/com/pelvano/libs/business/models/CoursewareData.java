/*
 * Serializable holder for one courseware entry: an upload time and a name as strings, and the
 * content as a list of strings, reachable through public fields and through plain getters and
 * setters.
 */
package com.pelvano.libs.business.models;

import java.io.Serializable;
import java.util.List;

public class CoursewareData implements Serializable{
	/*
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;
	
	public String courseUploadTime;
	
	public String coursewareName;
	
	public List<String> coursewareContent;

	public String getCourseUploadTime() {
		return courseUploadTime;
	}

	public void setCourseUploadTime(String courseUploadTime) {
		this.courseUploadTime = courseUploadTime;
	}

	public String getCoursewareName() {
		return coursewareName;
	}

	public void setCoursewareName(String coursewareName) {
		this.coursewareName = coursewareName;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this object.
	 */
	public List<String> getCoursewareContent() {
		return coursewareContent;
	}

	public void setCoursewareContent(List<String> coursewareContent) {
		this.coursewareContent = coursewareContent;
	}

    
}
