/*
 * Holds a subject id and name together with a chosen flag, so a list of these can track which
 * subjects the student has picked.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A subject the student can pick; select marks it as chosen.
 */
public class Subject implements Serializable {
    private String subjectId;
    private String subjectName;
    /**
     * select is a primitive boolean, so a new Subject starts unpicked (false), and because it is
     * not transient it is kept when the object is serialized.
     */
    private boolean select;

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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
