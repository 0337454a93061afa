/*
 * Carries one grade as a string id and a display name through plain getters and setters; nothing
 * is validated or defaulted, so an unset field reads as null.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A grade of the profile grade list.
 */
public class GradeInfo implements Serializable {
    private String gradeId;
    private String gradeName;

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
}
