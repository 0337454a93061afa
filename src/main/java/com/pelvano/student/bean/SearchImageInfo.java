/*
 * Describes one subject choice of a filter: its id, its name, and two icon addresses, one for the
 * normal look and one for the selected look.
 */
package com.pelvano.student.bean;

import java.io.Serializable;

/**
 * A subject of the schedule filter, with its normal and selected icon URLs.
 */
public class SearchImageInfo implements Serializable {
    private String id;
    private String subjectName;
    /**
     * Both icon addresses are stored together, with no selection flag kept here, so which icon is
     * shown is decided by the code displaying the subject.
     */
    private String norImage;
    private String selectImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getNorImage() {
        return norImage;
    }

    public void setNorImage(String norImage) {
        this.norImage = norImage;
    }

    public String getSelectImage() {
        return selectImage;
    }

    public void setSelectImage(String selectImage) {
        this.selectImage = selectImage;
    }
}
